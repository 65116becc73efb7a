// Stand-in for the device that hosts the app: starts the news server stand-in with today's paper
// (the sample PDFs of stubs/papers), then runs the manifest's launcher activity under Robolectric,
// which does the device's part (here: creating Picasso's provider), and prints what the first
// screen shows.
package standin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.nio.file.Files
import java.util.Date
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

object AppHost {
    @JvmStatic
    fun main(args: Array<String>) {
        val papers = File(args.firstOrNull() ?: "stubs/papers")
        val server = NewsServer(Files.createTempDirectory("papers").toFile())
        val samples = papers.listFiles { file -> file.name.endsWith(".pdf") }!!
        val today = server.folder("PratibadiKalam", Date()).apply { mkdirs() }
        samples.forEach { it.copyTo(File(today, it.name)) }
        System.setProperty("pratibadikalam.newsServer", server.start())
        val result = JUnitCore.runClasses(FirstScreen::class.java)
        result.failures.forEach { println(it.trace) }
        server.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class FirstScreen {
        @Test
        fun show() {
            Robolectric.setupContentProvider(PicassoProvider::class.java)
            val context = RuntimeEnvironment.getApplication()
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
            ShadowLooper.idleMainLooper()
            println("== ${activityClass.simpleName}")
            printTexts(activity.window.decorView)
        }

        private fun printTexts(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) {
                println((if (view is android.widget.Button) "[button] " else "") + view.text)
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
            }
        }
    }
}
