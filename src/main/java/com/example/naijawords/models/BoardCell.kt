package com.example.naijawords.models

/** One board square: its row-major index (row * 15 + col), its multiplier and the tile on it, if any. */
data class BoardCell(val index: Int, val multiplier: CellMultiplier, val tile: LetterTile? = null)
