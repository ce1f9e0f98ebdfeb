package com.example.naijawords.game

import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.CellMultiplier
import com.example.naijawords.models.LetterTile

/**
 * Calculates the score of the main word formed by the tiles placed in the current
 * turn, using the row / column the tiles were laid along. Letter/word multipliers
 * are applied on the squares the current turn's tiles covered (standard Scrabble
 * rules), and a bingo bonus is added when all 7 rack tiles are played at once.
 */
object ScoreCalculator {

    /** Extra points awarded for using every tile in the rack in one turn. */
    const val BINGO_BONUS = 50

    private const val SIZE = 15
    private const val CENTER = 112 // row 7, col 7 — the first word must cover it.

    data class Result(val score: Int, val word: String)

    /**
     * placed holds this turn's board indices in row-major order (idx = row * 15 + col), with their
     * tiles already on board. Any invalid turn returns null.
     */
    fun evaluate(board: List<BoardCell>, placed: Set<Int>): Result? {
        if (placed.isEmpty()) return null

        val placedList = placed.toList()
        val rows = placedList.map { it / SIZE }.toSet()
        val cols = placedList.map { it % SIZE }.toSet()
        val singleRow = rows.size == 1
        val singleCol = cols.size == 1
        if (!singleRow && !singleCol) return null // off-axis tiles -> invalid turn

        fun tileAt(idx: Int): LetterTile? = board[idx].tile

        /**
         * A single tile gives one row and one column, so both flags are true and the else branch
         * picks the direction.
         */
        val horizontal = when {
            singleRow && !singleCol -> true
            singleCol && !singleRow -> false
            else -> {
                // Single new tile: pick the direction that actually extends a word,
                // preferring horizontal. A lone tile with nothing adjacent is stranded.
                val i = placedList.first()
                val c = i % SIZE
                val hAdj = (c > 0 && tileAt(i - 1) != null) || (c < 14 && tileAt(i + 1) != null)
                // With no horizontal neighbour the word is read vertically. A tile with no
                // neighbours at all then makes a one-letter word, which is rejected below.
                hAdj
            }
        }

        var letterSum = 0
        /**
         * Word multipliers multiply together, so two DOUBLE_WORD squares give x4.
         */
        var wordMult = 1
        var committedAdjacent = false
        var touchesCenter = false
        val word = StringBuilder()

        if (horizontal) {
            val r = placedList.first() / SIZE
            var c1 = cols.min()
            var c2 = cols.max()
            // Extend both ends over existing tiles so the word includes letters already on the
            // board next to the new ones.
            while (c1 - 1 >= 0 && tileAt(r * SIZE + (c1 - 1)) != null) c1--
            while (c2 + 1 < SIZE && tileAt(r * SIZE + (c2 + 1)) != null) c2++
            for (c in c1..c2) {
                val idx = r * SIZE + c
                val tile = tileAt(idx) ?: return null // gap -> invalid
                word.append(tile.letter)
                // Multipliers count only on squares covered this turn. Example: 1 + 3 + 1 with the
                // 3 on DOUBLE_LETTER and a DOUBLE_WORD elsewhere gives (1 + 6 + 1) * 2 = 16.
                letterSum += letterScore(tile.score, idx, r, c, placed) { wordMult *= it }
                if (idx in placed) {
                    if (idx == CENTER) touchesCenter = true
                } else committedAdjacent = true
            }
        } else {
            val c = placedList.first() % SIZE
            var r1 = rows.min()
            var r2 = rows.max()
            while (r1 - 1 >= 0 && tileAt((r1 - 1) * SIZE + c) != null) r1--
            while (r2 + 1 < SIZE && tileAt((r2 + 1) * SIZE + c) != null) r2++
            for (r in r1..r2) {
                val idx = r * SIZE + c
                val tile = tileAt(idx) ?: return null
                word.append(tile.letter)
                letterSum += letterScore(tile.score, idx, r, c, placed) { wordMult *= it }
                if (idx in placed) {
                    if (idx == CENTER) touchesCenter = true
                } else committedAdjacent = true
            }
        }

        // A real word needs at least two letters.
        if (word.length < 2) return null

        // Must connect to the existing board (after the first move) / hit the center (first move).
        val isFirstMove = board.indices.none { board[it].tile != null && it !in placed }
        /**
         * It is the first move when no tile lies outside placed. Later moves count as connected
         * only if the scored word includes an existing tile.
         */
        if (isFirstMove) {
            if (!touchesCenter) return null
        } else {
            if (!committedAdjacent) return null
        }

        var score = letterSum * wordMult
        /**
         * The bingo bonus is added after the word multiplier, so it is never doubled or tripled.
         */
        if (placed.size == 7) score += BINGO_BONUS
        return Result(score, word.toString())
    }

    private inline fun letterScore(
        base: Int,
        idx: Int,
        row: Int,
        col: Int,
        placed: Set<Int>,
        onWord: (Int) -> Unit
    ): Int {
        // A committed tile scores its base value, so a square's bonus is used only on the turn it
        // is covered.
        if (idx !in placed) return base
        return when (BoardLayout.multiplierAt(row, col)) {
            CellMultiplier.DOUBLE_LETTER -> base * 2
            CellMultiplier.TRIPLE_LETTER -> base * 3
            CellMultiplier.DOUBLE_WORD -> {
                onWord(2)
                base
            }
            CellMultiplier.TRIPLE_WORD -> {
                onWord(3)
                base
            }
            CellMultiplier.NONE -> base
        }
    }
}
