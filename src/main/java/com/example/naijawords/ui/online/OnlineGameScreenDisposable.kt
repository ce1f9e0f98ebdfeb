package com.example.naijawords.ui.online

import androidx.compose.runtime.DisposableEffectResult

/** Stops polling when the online game screen leaves composition. */
class OnlineGameScreenDisposable(private val viewModel: OnlineGameViewModel) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        viewModel.stopPolling()
    }
}
