/*
 * Drives a real Swing frame through kiosk enter and exit, checking the frame's state and the close
 * rule at each stage; it needs a display.
 */
package com.solnovan.app.kiosk

import com.solnovan.app.ui.window.CloseAction
import com.solnovan.app.ui.window.CloseConfirm
import java.awt.Frame
import javax.swing.JFrame
import javax.swing.SwingUtilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DesktopKioskLockTest {

    @Test
    fun enterKeepsTheWindowOnTopAndMaximisedAndRefusesClosingUntilExit() {
        val lock = DesktopKioskLock()
        val host = DesktopKioskHost(lock)
        val frame = JFrame("kiosk")
        // Attaching and entering run on the event dispatch thread, and the sleeps give the window
        // manager time to apply the state.
        SwingUtilities.invokeAndWait {
            frame.setSize(400, 300)
            frame.isVisible = true
            lock.attach(frame)
            host.enter()
        }
        Thread.sleep(500)
        assertTrue(frame.isAlwaysOnTop)
        // Masked with MAXIMIZED_BOTH because extendedState can carry other bits.
        assertEquals(Frame.MAXIMIZED_BOTH, frame.extendedState and Frame.MAXIMIZED_BOTH)
        // smoke = true still gives IGNORE, showing the lock outranks a smoke run.
        assertEquals(CloseAction.IGNORE, CloseConfirm.onCloseRequest(lock.locked.value, smoke = true))

        SwingUtilities.invokeAndWait { host.exit() }
        Thread.sleep(500)
        assertFalse(frame.isAlwaysOnTop)
        assertEquals(0, frame.extendedState and Frame.MAXIMIZED_BOTH)
        assertEquals(CloseAction.ASK, CloseConfirm.onCloseRequest(lock.locked.value, smoke = false))
        assertEquals(CloseAction.QUIT, CloseConfirm.onCloseRequest(lock.locked.value, smoke = true))
        SwingUtilities.invokeAndWait { frame.dispose() }
    }
}
