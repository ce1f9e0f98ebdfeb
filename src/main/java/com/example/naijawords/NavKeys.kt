/*
 * Argument-free screen keys; @Serializable lets a back stack holding them be saved and restored as
 * state.
 */
package com.example.naijawords

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation keys of the app's screens; [OnlineGame] stands beside them. */
@Serializable
data object Main : NavKey

@Serializable
data object Onboarding : NavKey

@Serializable
data object Game : NavKey

@Serializable
data object TileValues : NavKey

@Serializable
data object DailyChallenge : NavKey
