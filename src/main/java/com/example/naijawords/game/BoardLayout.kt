/*
 * Maps any square to its premium kind by folding it into the top-left 8x8 quarter and looking it
 * up in four small coordinate sets; a square in no set is plain.
 */
package com.example.naijawords.game

import com.example.naijawords.models.CellMultiplier

/** The standard 15x15 layout of premium squares, symmetric in both axes; the centre is a double word. */
object BoardLayout {

    private val TW = setOf(0 to 0, 0 to 7, 7 to 0)
    private val DW = setOf(1 to 1, 2 to 2, 3 to 3, 4 to 4, 7 to 7)
    private val TL = setOf(1 to 5, 5 to 1, 5 to 5)
    private val DL = setOf(0 to 3, 3 to 0, 2 to 6, 6 to 2, 3 to 7, 7 to 3, 6 to 6)

    fun multiplierAt(row: Int, col: Int): CellMultiplier {
        // Fold every square onto the top-left quarter.
        val r = if (row > 7) 14 - row else row
        val c = if (col > 7) 14 - col else col
        val p = r to c
        return when (p) {
            in TW -> CellMultiplier.TRIPLE_WORD
            in DW -> CellMultiplier.DOUBLE_WORD
            in TL -> CellMultiplier.TRIPLE_LETTER
            in DL -> CellMultiplier.DOUBLE_LETTER
            else -> CellMultiplier.NONE
        }
    }
}
