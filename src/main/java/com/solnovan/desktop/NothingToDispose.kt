package com.solnovan.desktop

import androidx.compose.runtime.DisposableEffectResult

/**
 * A dispose step that does nothing.
 */
class NothingToDispose : DisposableEffectResult {
    /**
     * DisposableEffect needs a result even when there is nothing to undo.
     */
    override fun dispose() = Unit
}
