/*
 * Starts the embedded browser with stderr captured and waits, up to the timeout, for the failure
 * warning line to appear.
 */
package com.solnovan.app.platform.webview

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Test

class KcefInitTest {

    @Test(timeout = 120_000)
    fun startingLogsTheFailedDownloadAndTheAppRunsOn() {
        val log = ByteArrayOutputStream()
        System.setErr(PrintStream(log, true))
        KcefInit.ensureStarted()
        while (!log.toString().contains("W/KcefInit: the embedded browser did not start")) Thread.sleep(100)
    }
}
