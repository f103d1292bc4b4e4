package com.solnovan.app.kiosk

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import com.solnovan.app.core.Log
import java.awt.Frame

/**
 * Kiosk mode for the desktop window: while locked, the attached window stays on top and maximised, and the shell
 * ignores requests to close it.
 */
class DesktopKioskLock {
    private val lockedState = mutableStateOf(false)
    private var window: Frame? = null

    /** Whether the lock is on; off at start. */
    val locked: State<Boolean> = lockedState

    /** Takes charge of [window], applying the current state to it. */
    fun attach(window: Frame) {
        // A lock set before attaching takes effect here.
        this.window = window
        apply()
    }

    /** Forgets the window. */
    fun detach() {
        // The window keeps its on-top and maximised state.
        window = null
    }

    fun lock() {
        lockedState.value = true
        apply()
    }

    fun unlock() {
        lockedState.value = false
        apply()
    }

    private fun apply() {
        // With no window, only the state changes; attach applies it later.
        val window = window ?: return
        val locked = lockedState.value
        window.isAlwaysOnTop = locked
        // Unlocking sets NORMAL, which also drops a maximise the user made before locking.
        window.extendedState = if (locked) Frame.MAXIMIZED_BOTH else Frame.NORMAL
        Log.i(TAG, if (locked) "locked" else "unlocked")
    }

    private companion object {
        const val TAG = "KioskLock"
    }
}

/** What screens call to enter and leave kiosk mode. */
class DesktopKioskHost(private val lock: DesktopKioskLock) {
    fun enter() = lock.lock()

    fun exit() = lock.unlock()
}

/** The window's kiosk lock; null where none is provided. */
val LocalKioskLock = staticCompositionLocalOf<DesktopKioskLock?> { null }
