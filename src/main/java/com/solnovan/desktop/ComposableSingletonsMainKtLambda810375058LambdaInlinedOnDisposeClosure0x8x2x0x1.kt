package com.solnovan.desktop

import androidx.compose.runtime.DisposableEffectResult
import com.solnovan.app.kiosk.DesktopKioskLock

/**
 * Detaches the kiosk lock when the window leaves composition.
 */
class ComposableSingletonsMainKtLambda810375058LambdaInlinedOnDisposeClosure0x8x2x0x1(
    private val kioskLock: DesktopKioskLock,
) : DisposableEffectResult {
    override fun dispose() {
        kioskLock.detach()
    }
}
