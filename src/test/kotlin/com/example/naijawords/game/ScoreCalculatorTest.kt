/*
 * Tests ScoreCalculator.evaluate on a full board whose squares come from BoardLayout. evaluate
 * gets the board and the indices laid this turn, and returns null for a refused turn, otherwise
 * the word and its score.
 */
package com.example.naijawords.game

import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.models.LetterTile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** ScoreCalculator's rules, one test per rule. Letter points: S T R A N E L = 1, G = 2, B C = 3. */
class ScoreCalculatorTest {

    /**
     * Cells are indexed row * 15 + col. JUnit builds a new test instance for each test, so every
     * test starts from an empty board.
     */
    private val board = MutableList(225) { BoardCell(it, BoardLayout.multiplierAt(it / 15, it % 15)) }

    /** Lays word rightwards from (row, col) and returns the indices it covers. */
    private fun lay(word: String, row: Int, col: Int): Set<Int> = word.indices.map { i ->
        val idx = row * 15 + col + i
        board[idx] = board[idx].copy(tile = LetterTile(word[i], LetterDistribution.pointsFor(word[i])))
        idx
    }.toSet()

    @Test
    fun squaresCountOnlyWhenCoveredThisTurn() {
        lay("ABLE", 7, 4) // E sits on the centre double word, committed earlier
        val result = ScoreCalculator.evaluate(board, lay("C", 7, 3)) // C on a double letter now
        assertEquals("CABLE", result!!.word)
        // C scores 3 × 2 on its double letter, and A, B, L and E count once each. E's centre
        // square was covered earlier, so the word is not doubled: 12.
        assertEquals(3 * 2 + 1 + 3 + 1 + 1, result.score)
    }

    @Test
    fun twoWordSquaresMultiply() {
        lay("TRANG", 4, 5)
        val placed = lay("S", 4, 4) + lay("E", 4, 10) // (4,4) and (4,10) are double words
        // S, T, R, A, N, G and E make 8 points, and both double words were covered this turn, so
        // the score is 8 × 2 × 2 = 32.
        assertEquals(8 * 4, ScoreCalculator.evaluate(board, placed)!!.score)
    }

    @Test
    fun bingoBonusComesAfterTheMultiplier() {
        val placed = lay("STRANGE", 7, 4) // covers the centre double word
        assertEquals(8 * 2 + ScoreCalculator.BINGO_BONUS, ScoreCalculator.evaluate(board, placed)!!.score)
    }

    @Test
    fun firstTurnMustCoverTheCentre() {
        assertNull(ScoreCalculator.evaluate(board, lay("AT", 0, 5)))
    }

    @Test
    fun laterTurnMustTouchTheBoard() {
        lay("AT", 7, 7)
        assertNull(ScoreCalculator.evaluate(board, lay("AT", 0, 5)))
    }

    @Test
    fun oneLetterWordIsRefused() {
        assertNull(ScoreCalculator.evaluate(board, lay("A", 7, 7)))
    }
}
