/*
 * Checks that key events stop at the first handler that consumes them.
 */
package com.solnovan.app.ui.common

import androidx.compose.ui.input.key.KeyEvent
import java.awt.Label
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DesktopInputTest {

    @Test
    fun aKeyEventGoesToTheHandlersUntilOneConsumesIt() {
        val input = DesktopInput()
        // The Compose event wraps an AWT press of A; the Label is only its source.
        val event = KeyEvent(java.awt.event.KeyEvent(Label(), java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_A, 'a'))
        assertFalse(input.onKey(event))

        val seen = mutableListOf<String>()
        input.handlers += { seen += "first"; false }
        input.handlers += { seen += "second"; true }
        input.handlers += { seen += "third"; true }
        assertTrue(input.onKey(event))
        // any stops at the second handler's true, so the third never runs.
        assertEquals(listOf("first", "second"), seen)
    }
}
