package com.solnovan.desktop

import com.solnovan.app.core.desktopAppDataDir
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Records uncaught exceptions as crash files in the `logs` directory under the desktop app-data dir.
 */
object CrashLog {

    fun install() {
        // Captured before replacing it, so the new handler can pass crashes on; null when no
        // handler was installed.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            write(thread.name, error)
            // Hand on to the previously installed handler.
            previous?.uncaughtException(thread, error)
        }
    }

    /**
     * Writes one file per crash and returns it, or `null` if writing failed.
     *
     * Only the [KEEP] most recent crash files are kept.
     */
    fun write(where: String, error: Throwable): File? {
        return try {
            val stack = StringWriter().also { error.printStackTrace(PrintWriter(it)) }.toString()
            val dir = File(desktopAppDataDir(), "logs").apply { mkdirs() }
            val file = File(dir, "crash-${System.currentTimeMillis()}.log")
            file.writeText("thread=$where\n\n$stack")
            // Pruning runs after the new file exists, so it is always one of the KEEP newest that
            // survive.
            prune(dir)
            file
        } catch (t: Throwable) {
            // The handler runs while the process is dying. It cannot take it down with it.
            null
        }
    }

    private fun prune(dir: File) {
        try {
            // listFiles gives null when the directory cannot be read, and the chain then does
            // nothing. Seven crash files leave five: the two oldest by modification time are
            // deleted.
            dir.listFiles { f -> f.name.startsWith("crash-") && f.name.endsWith(".log") }
                ?.sortedByDescending { it.lastModified() }
                ?.drop(KEEP)
                ?.forEach { file ->
                    try {
                        file.delete()
                    } catch (t: Throwable) {
                        // Not being able to delete an old report is not worth crashing a dying process.
                    }
                }
        } catch (_: Throwable) {
            // Ditto.
        }
    }

    private const val KEEP = 5
}
