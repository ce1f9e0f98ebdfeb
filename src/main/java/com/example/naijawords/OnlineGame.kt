package com.example.naijawords

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for an online game; [joinCode] is optional. */
@Serializable
data class OnlineGame(
    val mode: String,
    val joinCode: String? = null,
) : NavKey
