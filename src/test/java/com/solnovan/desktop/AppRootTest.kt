/*
 * Composes the desktop root under the test harness and checks its window: title, icons,
 * registration in desktopWindows, and asking before quitting.
 */
package com.solnovan.desktop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.solnovan.app.desktopWindows
import java.awt.Frame
import java.awt.event.WindowEvent
import javax.swing.SwingUtilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Waits until [text] shows or, with [shown] false, is gone: the window composes on its own clock. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitForText(text: String, shown: Boolean = true) =
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() == shown }

@OptIn(ExperimentalTestApi::class)
class AppRootTest {

    /**
     * Fails unless exactly one frame is showing, so each test must leave no other window open.
     */
    private fun window() = Frame.getFrames().single { it.isShowing }

    @Test
    fun opensOneWindowAtHomeRegisteredWhileShown() = runComposeUiTest {
        var shown by mutableStateOf(true)
        // Flipping shown to false removes the root from composition, which should drop its window
        // from desktopWindows.
        setContent { if (shown) AppRoot {} }
        // home is AppNavigator's starting route; its text showing means the window has composed.
        waitForText("home")
        val window = window()
        assertEquals("SolnoVan", window.title)
        assertEquals(7, window.iconImages.size)
        assertEquals(setOf(window), desktopWindows.toSet())

        shown = false
        waitUntil { desktopWindows.isEmpty() }
    }

    @Test
    fun closingAsksFirstAndQuitsOnlyOnQuit() = runComposeUiTest {
        var exited = false
        // The lambda given to AppRoot is what the test treats as quitting; it must run only after
        // Quit.
        setContent { AppRoot { exited = true } }
        waitForText("home")
        // WINDOW_CLOSING is dispatched on the event dispatch thread, as a click on the title-bar
        // close would arrive.
        val close = { SwingUtilities.invokeAndWait { window().dispatchEvent(WindowEvent(window(), WindowEvent.WINDOW_CLOSING)) } }

        close()
        waitForText("Cancel")
        onNodeWithText("Cancel", useUnmergedTree = true).performClick()
        waitForText("Cancel", shown = false)
        assertFalse(exited)

        close()
        waitForText("Quit")
        onNodeWithText("Quit", useUnmergedTree = true).performClick()
        waitUntil { exited }
    }
}
