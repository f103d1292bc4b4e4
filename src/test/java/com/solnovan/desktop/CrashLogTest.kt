/*
 * Checks that a thread crash writes a new crash file and prunes the oldest, leaving five.
 */
package com.solnovan.desktop

import com.solnovan.app.core.desktopAppDataDir
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CrashLogTest {

    @Test
    fun anUncaughtExceptionLeavesACrashFileAndOnlyTheFiveNewestStay() {
        val dir = File(desktopAppDataDir(), "logs").apply { mkdirs() }
        // Modification times of 1 to 5 seconds after the epoch make crash-1 the oldest.
        val older = (1..5).map { File(dir, "crash-$it.log").apply { writeText("old"); setLastModified(it * 1_000L) } }

        CrashLog.install()
        // The uncaught handler runs on the dying thread before join returns, so the file exists by
        // the next line.
        Thread({ throw IllegalStateException("boom") }, "worker").apply { start(); join() }

        val kept = dir.listFiles()!!.filter { it.name.startsWith("crash-") }
        assertEquals(5, kept.size)
        assertFalse(older.first().exists())
        val crash = kept.single { it.readText() != "old" }.readText()
        assertTrue(crash.startsWith("thread=worker\n"))
        assertTrue(crash.contains("IllegalStateException: boom"))
    }
}
