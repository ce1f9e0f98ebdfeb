package com.example.naijawords.ui.onboarding

import com.example.naijawords.data.UserPreferences
import com.example.naijawords.localization.GameLocale

/** Onboarding choices so far; steps are 0 welcome, 1 language, 2 play mode, 3 profile. */
data class OnboardingUiState(
    val locale: GameLocale = GameLocale.ENGLISH,
    val heritage: Boolean = false,
    val name: String = "",
    val avatar: String = UserPreferences.avatarEmoji,
    val step: Int = 0,
    val lastStep: Int = 3,
) {
    /** Only the profile step needs a name before it can finish. */
    val canAdvance: Boolean get() = step != lastStep || name.isNotBlank()
}
