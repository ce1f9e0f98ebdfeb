/*
 * Fixed dark palette as full-alpha ARGB hex. Each hue has a base colour and an On colour for
 * content drawn over it, and some add a Container pair. The surface, outline and error groups
 * follow the same base and On pattern.
 */
package com.example.naijawords.theme

import androidx.compose.ui.graphics.Color

// Green
val NaijaGreen = Color(0xFF2ECC71)
val NaijaGreenOn = Color(0xFF00391C)
val NaijaGreenContainer = Color(0xFF00753A)
val NaijaGreenOnContainer = Color(0xFFC8F7D8)

// Gold
val NaijaGold = Color(0xFFFFC83D)
val NaijaGoldDim = Color(0xFFE0A800)
val NaijaGoldOn = Color(0xFF3A2A00)
val NaijaGoldOnContainer = Color(0xFF2A1E00)

// Orange
val NaijaOrange = Color(0xFFFF8A3D)
val NaijaOrangeOn = Color(0xFF3D1600)
val NaijaOrangeContainer = Color(0xFF8A3A00)

// Surfaces
val NaijaBg = Color(0xFF0E1512)
val NaijaSurface = Color(0xFF16201B)
val NaijaSurfaceVariant = Color(0xFF24332B)
val NaijaOnSurface = Color(0xFFE6EFE9)
val NaijaOnSurfaceVariant = Color(0xFFB7C7BD)

// Error
val NaijaError = Color(0xFFFFB4AB)
val NaijaErrorOn = Color(0xFF690005)

// Outline
val NaijaOutline = Color(0xFF7E8F85)
val NaijaOutlineVariant = Color(0xFF3C4A42)
