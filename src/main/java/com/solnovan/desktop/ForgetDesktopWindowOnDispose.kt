package com.solnovan.desktop

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.window.FrameWindowScope
import com.solnovan.app.forgetDesktopWindow

/**
 * Drops this window from the desktop window registry when it leaves composition. See [forgetDesktopWindow].
 */
class ForgetDesktopWindowOnDispose(
    private val windowScope: FrameWindowScope,
) : DisposableEffectResult {
    override fun dispose() {
        // Keeps desktopWindows from holding a disposed window; AppRootTest waits for the set to
        // empty.
        forgetDesktopWindow(windowScope.window)
    }
}
