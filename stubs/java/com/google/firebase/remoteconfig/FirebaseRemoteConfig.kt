// Stand-in for Firebase Remote Config and its server. The server's values (serverValues) start
// from the classpath resource /remote_config.properties; fetchAndActivate copies them into the
// values that getString reads.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor() {

    private val active = ConcurrentHashMap<String, String>()

    @Volatile
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        val source = TaskCompletionSource<Void>()
        source.setResult(null)
        return source.task
    }

    /** Copies the server's values into the active ones; the result tells whether they changed. */
    fun fetchAndActivate(): Task<Boolean> {
        // The stored settings are never read here. Remote Config throttles fetches by
        // minimumFetchIntervalInSeconds, but this copies on every call.
        val fetched = HashMap(serverValues)
        val changed: Boolean
        synchronized(active) {
            changed = active != fetched
            active.clear()
            active.putAll(fetched)
        }
        val source = TaskCompletionSource<Boolean>()
        source.setResult(changed)
        return source.task
    }

    /** The active value, or "" when the key has none. */
    fun getString(key: String): String = active[key] ?: ""

    companion object {
        /** The server side: what the next fetchAndActivate() will activate. Tests may change it. */
        @JvmField
        val serverValues: MutableMap<String, String> = ConcurrentHashMap<String, String>().also { values ->
            FirebaseRemoteConfig::class.java.getResourceAsStream("/remote_config.properties")?.use { stream ->
                val properties = Properties()
                properties.load(stream.reader(Charsets.UTF_8))
                properties.stringPropertyNames().forEach { values[it] = properties.getProperty(it) }
            }
        }

        internal val instance = FirebaseRemoteConfig()
    }
}
