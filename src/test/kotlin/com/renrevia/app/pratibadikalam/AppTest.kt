package com.renrevia.app.pratibadikalam

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.renrevia.app.pratibadikalam.database.NewsDatabase
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.NewsServer

/** The news server stand-in on this machine, started once for the test run. */
object Papers {
    val root: File = Files.createTempDirectory("papers").toFile()
    val server = NewsServer(root)
    /**
     * The server starts on first use of Papers; its port is kept so a restart uses the same
     * address.
     */
    private val url = server.start()
    /**
     * For a URL ending in :5000/ the port is 5000.
     */
    val port = url.substringAfterLast(":").trimEnd('/').toInt()

    init {
        // Set before NewsApi first builds its service, which reads the property only once.
        System.setProperty("pratibadikalam.newsServer", url)
    }

    /**
     * daysAgo(0) is now; daysAgo(1) is the same time yesterday.
     */
    fun daysAgo(days: Int): Date = Calendar.getInstance().apply { add(Calendar.DATE, -days) }.time

    /** Publishes the sample pages (stubs/papers) as the paper of that date. */
    fun publish(date: Date, pages: Int = 3) {
        val folder = server.folder("PratibadiKalam", date).apply { mkdirs() }
        // Existing copies are overwritten; stubs/papers is resolved from the working directory.
        for (n in 1..pages) File("stubs/papers/page-$n.pdf").copyTo(File(folder, "page-$n.pdf"), true)
    }

    /**
     * root must exist: listFiles returns null otherwise and !! throws.
     */
    fun withdrawAll() = root.listFiles()!!.forEach { it.deleteRecursively() }

    /** Runs the block while the server is down. */
    fun down(block: () -> Unit) {
        server.stop()
        try {
            block()
        } finally {
            // Restarted on the same port so the URL given to the app stays valid.
            server.start(port)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val context: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        // Every test starts with no papers, nobody signed in and an empty page cache.
        Papers.withdrawAll()
        AuthUI.getInstance().signOut(context)
        io { NewsDatabase.getInstance(context).newsDao.deleteAll() }
    }

    /** Room refuses the main thread, as on a device. */
    fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    fun signIn(name: String, email: String) = FirebaseAuth.getInstance().signIn(name, email)

    /** Lets the main looper and the app's background work run until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // At most ten seconds; each round sleeps 5 ms for background threads and advances the main
        // looper by 20 ms.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** The button with that text in the newest dialog. */
    fun dialogButton(text: String): Button = findButton(ShadowDialog.getLatestDialog().window!!.decorView, text)!!

    private fun findButton(view: View, text: String): Button? {
        if (view is Button && view.text.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findButton(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    /** Waits for the next activity start and checks its target. */
    fun assertStarts(target: Class<*>): Intent {
        var intent: Intent? = null
        // nextStartedActivity consumes the intent, so each call checks the next start.
        waitFor("${target.simpleName} to start") { intent = shadowOf(context).nextStartedActivity; intent != null }
        assertEquals(target.name, intent!!.component!!.className)
        return intent!!
    }
}
