/*
 * Each tab carries a Material icon and a label key to translate, not display text. The enum names
 * themselves, such as PADI, are not labels.
 */
package com.example.naijawords.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.ui.graphics.vector.ImageVector

/** The Main shell's bottom tabs, in bar order. */
enum class Tab(val icon: ImageVector, val labelKey: String) {
    HOUSE(Icons.Default.Home, "nav_home"),
    PLAY(Icons.Default.SportsEsports, "nav_play"),
    PADI(Icons.Default.Group, "nav_friends"),
    SHOP(Icons.Default.Storefront, "nav_store"),
    PROFILE(Icons.Default.Person, "nav_profile"),
}
