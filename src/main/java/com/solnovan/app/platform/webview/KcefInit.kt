/*
 * Starts the embedded browser at most once per process, on an IO coroutine, and reports every
 * outcome through Log rather than throwing.
 */
package com.solnovan.app.platform.webview

import com.solnovan.app.core.Log
import com.solnovan.app.core.desktopAppDataDir
import dev.datlag.kcef.KCEF
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Starts the embedded Chromium (KCEF) that web content runs in.
 */
object KcefInit {
    private const val TAG = "KcefInit"
    private const val FAILED = "the embedded browser did not start; the app runs on without it"
    /**
     * Set by the first ensureStarted call and never cleared, so a start that failed is not
     * retried.
     */
    private val started = AtomicBoolean(false)

    /** Starts KCEF once, in the background, installing its bundle under the app-data dir when it is missing. */
    fun ensureStarted() {
        if (!started.compareAndSet(false, true)) return
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                // Failures can reach the log by two routes, through onError or through onFailure
                // when init throws; both use FAILED, so one prefix matches either.
                KCEF.init(
                    builder = {
                        installDir(File(desktopAppDataDir(), "kcef-bundle"))
                        progress {
                            // The progress value is truncated, so 42.7 logs as 42%.
                            onDownloading { Log.i(TAG, "downloading the browser bundle: ${it.toInt()}%") }
                            onInitialized { Log.i(TAG, "embedded browser ready") }
                        }
                    },
                    onError = { error -> if (error != null) Log.w(TAG, FAILED, error) else Log.w(TAG, FAILED) },
                    onRestartRequired = { Log.w(TAG, "the embedded browser needs an app restart") },
                )
            }.onFailure { Log.w(TAG, FAILED, it) }
        }
    }
}
