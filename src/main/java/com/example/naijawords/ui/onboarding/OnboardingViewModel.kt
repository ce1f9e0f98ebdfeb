package com.example.naijawords.ui.onboarding

import androidx.lifecycle.ViewModel
import com.example.naijawords.localization.GameLocale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Holds the in-progress onboarding choices until the player confirms at the end. */
class OnboardingViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(OnboardingUiState())
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    // Step 1 — pick the interface language.
    fun selectLocale(locale: GameLocale) = _uiState.update { it.copy(locale = locale) }

    // Step 2 — choose the play style.
    fun selectMode(heritage: Boolean) = _uiState.update { it.copy(heritage = heritage) }

    // Step 3 — display name (capped) and avatar.
    fun setName(name: String) = _uiState.update { it.copy(name = name.take(20)) }
    fun selectAvatar(avatar: String) = _uiState.update { it.copy(avatar = avatar) }

    /**
     * Advance one step. Returns true when the player is already on the final step (profile), where the
     * caller should confirm and enter the home screen.
     */
    fun next(): Boolean {
        val state = _uiState.value
        // When canAdvance is false the step stays put and false is returned, so the caller never
        // confirms an incomplete step.
        if (!state.canAdvance) return false
        // Uses >= so a step already past lastStep also returns true rather than advancing further.
        return if (state.step >= state.lastStep) {
            // On the last step — the caller confirms.
            true
        } else {
            // Increments from the latest state inside update, not from the snapshot read above.
            _uiState.update { it.copy(step = it.step + 1) }
            false
        }
    }

    /**
     * Never goes below step 0; on the first step the state is returned unchanged.
     */
    fun back() = _uiState.update { if (it.step > 0) it.copy(step = it.step - 1) else it }

    /** Skip directly to the profile step. */
    fun skipToProfile() = _uiState.update { it.copy(step = it.lastStep) }
}
