/*
 * Builds one fixed dark Material 3 color scheme from the Naija color constants and applies it,
 * with the shared Typography, to composable content. Green is primary, gold is secondary and
 * orange is tertiary, with matching surface, error and outline roles; scrim is plain black.
 */
package com.example.naijawords.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Naija palette — green primary, gold secondary and orange tertiary,
 * always on a dark scheme.
 */
private val NaijaColorScheme = darkColorScheme(
    // Primary — green
    primary = NaijaGreen,
    onPrimary = NaijaGreenOn,
    primaryContainer = NaijaGreenContainer,
    onPrimaryContainer = NaijaGreenOnContainer,
    // Secondary — gold
    secondary = NaijaGoldDim,
    onSecondary = NaijaGoldOn,
    secondaryContainer = NaijaGold,
    onSecondaryContainer = NaijaGoldOnContainer,
    // Tertiary — orange
    tertiary = NaijaOrange,
    onTertiary = NaijaOrangeOn,
    tertiaryContainer = NaijaOrangeContainer,
    // Surfaces
    background = NaijaBg,
    onBackground = NaijaOnSurface,
    surface = NaijaSurface,
    onSurface = NaijaOnSurface,
    surfaceVariant = NaijaSurfaceVariant,
    onSurfaceVariant = NaijaOnSurfaceVariant,
    // Error
    error = NaijaError,
    onError = NaijaErrorOn,
    // Outline
    outline = NaijaOutline,
    outlineVariant = NaijaOutlineVariant,
    scrim = Color.Black,
)

/**
 * Wrap screen content at the root so that every descendant reads the Naija colors and type styles.
 */
@Composable
fun NaijaWordsTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit,
) {
    // MaterialTheme exposes these values through composition locals, so MaterialTheme.colorScheme
    // and MaterialTheme.typography inside content resolve to them.
    MaterialTheme(
        colorScheme = NaijaColorScheme,
        typography = Typography,
        content = content
    )
}
