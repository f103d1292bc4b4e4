/*
 * Runs the notice once on the real host, expecting no dialog, then again with the OS properties
 * faked as Windows 7.
 */
package com.solnovan.app.ui.update

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class WindowsVersionNoticeTest {

    @Test
    fun onlyWindowsOlderThan10GetsTheNoticeAndOkDismissesIt() {
        runComposeUiTest {
            setContent { WindowsVersionNotice() }
            // This check holds only on hosts that are not Windows below 10.
            onNodeWithText("Windows version not supported").assertDoesNotExist()
        }
        val name = System.getProperty("os.name")
        val version = System.getProperty("os.version")
        try {
            // The notice reads these properties when first composed, so they must be set before
            // setContent.
            System.setProperty("os.name", "Windows 7")
            System.setProperty("os.version", "6.1")
            runComposeUiTest {
                setContent { WindowsVersionNotice() }
                onNodeWithText("Windows version not supported").assertExists()
                onNodeWithText("OK", useUnmergedTree = true).performClick()
                onNodeWithText("Windows version not supported").assertDoesNotExist()
            }
        } finally {
            // Restored in finally so later tests in the JVM see the real OS.
            System.setProperty("os.name", name)
            System.setProperty("os.version", version)
        }
    }
}
