package com.solnovan.desktop

import androidx.compose.runtime.DisposableEffectResult

/**
 * A dispose step that does nothing.
 */
class ComposableSingletonsMainKtLambda810375058LambdaInlinedOnDisposeClosure0x8x1x0x1 : DisposableEffectResult {
    override fun dispose() = Unit
}
