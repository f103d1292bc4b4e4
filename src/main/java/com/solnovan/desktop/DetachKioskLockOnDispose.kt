package com.solnovan.desktop

import androidx.compose.runtime.DisposableEffectResult
import com.solnovan.app.kiosk.DesktopKioskLock

/**
 * Detaches the kiosk lock when the window leaves composition.
 */
class DetachKioskLockOnDispose(
    private val kioskLock: DesktopKioskLock,
) : DisposableEffectResult {
    override fun dispose() {
        // Only the link goes; the window keeps its on-top and maximised state.
        kioskLock.detach()
    }
}
