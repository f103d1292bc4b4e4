package com.solnovan.app.ui.common

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.input.key.KeyEvent

/**
 * The window-level key hook: screens add their handlers, and the window hands each key event to them.
 */
class DesktopInput {
    /** Each answers true when it consumed the event. */
    val handlers: MutableList<(KeyEvent) -> Boolean> = mutableListOf()

    /** Hands [event] to the handlers until one consumes it; false when none does. */
    fun onKey(event: KeyEvent): Boolean = handlers.toList().any { it(event) }
}

/** The window's [DesktopInput]. */
val LocalDesktopInput = staticCompositionLocalOf { DesktopInput() }
