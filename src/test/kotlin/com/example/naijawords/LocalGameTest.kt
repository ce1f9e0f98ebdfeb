package com.example.naijawords

import androidx.compose.ui.test.DesktopComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.example.naijawords.game.ScoreCalculator
import com.example.naijawords.ui.game.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local game as the app reaches it: Main shell -> Play tab -> "Play on this Device". */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LocalGameTest {

    private fun playLocal(block: suspend DesktopComposeUiTest.(GameViewModel) -> Unit) {
        freshInstall().apply { onboardingDone = true; playerName = "Ada" }
        runApp { activity ->
            onNodeWithText("Play").performClick()
            onNodeWithText("Play on this Device").performClick()
            block(ViewModelProvider.create(activity)[GameViewModel::class])
        }
    }

    /** Taps the first rack tile, then the board cell with this index. */
    private fun DesktopComposeUiTest.place(vm: GameViewModel, vararg cells: Int) = cells.forEach { cell ->
        val t = vm.uiState.value.playerRack[0]
        tapRackTile(if (t.letter == '*') '★' else t.letter, t.score)
        tapCell(cell)
    }

    @Test
    fun wordAcrossTheCentreScoresAndTheBotAnswers() = playLocal { vm ->
        val tiles = vm.uiState.value.playerRack.take(3)
        place(vm, 111, 112, 113)
        val expected = ScoreCalculator.evaluate(vm.uiState.value.board, setOf(111, 112, 113))!!.score
        assertEquals(2 * tiles.sumOf { it.score }, expected) // (7,6), (7,8) plain, the centre doubles
        onNodeWithText("Play Word").performClick()
        waitForIdle()
        assertEquals(expected.toString(), textAfter("Ada"))
        val s = vm.uiState.value
        assertTrue(s.opponentScore > 0)
        assertEquals(s.opponentScore.toString(), textAfter("Naija Bot"))
        assertEquals(4, s.board.count { it.tile != null })
        assertEquals(7, s.playerRack.size)
        onNodeWithText("Pass").assertIsEnabled()
    }

    @Test
    fun placementOffOneLineIsRefused() = playLocal { vm ->
        place(vm, 112, 128)
        onNodeWithText("Play Word").performClick()
        onNodeWithText("Invalid word placement").assertExists()
        val s = vm.uiState.value
        assertNotNull(s.board[112].tile)
        assertNotNull(s.board[128].tile)
        assertEquals("0", textAfter("Ada"))
    }

    @Test
    fun recallEmptiesTheBoard() = playLocal { vm ->
        place(vm, 112, 113)
        assertEquals(2, vm.uiState.value.board.count { it.tile != null })
        onNodeWithText("Recall").performClick()
        waitForIdle()
        assertTrue(vm.uiState.value.board.all { it.tile == null })
        assertEquals(7, vm.uiState.value.playerRack.size)
        onNodeWithText("Recall").assertIsNotEnabled()
    }
}
