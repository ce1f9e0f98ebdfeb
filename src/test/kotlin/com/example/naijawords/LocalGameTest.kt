/*
 * Plays the single-device game against the bot, reached through the Play tab as a player would. It
 * checks a scoring word and the bot's reply, a refused diagonal placement, and Recall. Every test
 * runs inside playLocal, which saves a finished onboarding and the name Ada before launch, so the
 * shell opens directly and Ada's score sits beside her name.
 */
package com.example.naijawords

import androidx.compose.ui.test.DesktopComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local game as the app reaches it: Main shell -> Play tab -> "Play on this Device". */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LocalGameTest {

    private fun playLocal(block: suspend DesktopComposeUiTest.() -> Unit) {
        freshInstall().apply { onboardingDone = true; playerName = "Ada" }
        runApp {
            onNodeWithText("Play").performClick()
            onNodeWithText("Play on this Device").performClick()
            block()
        }
    }

    @Test
    fun wordAcrossTheCentreScoresAndTheBotAnswers() = playLocal {
        val points = rack().take(3).sumOf { it.second }
        // Cells are numbered row * 15 + col, so 111, 112 and 113 are row 7, columns 6 to 8, and
        // the middle one is the centre.
        listOf(111, 112, 113).forEach { placeFirstTile(it) }
        onNodeWithText("Play Word").performClick()
        waitForIdle()
        assertEquals("${2 * points}", textAfter("Ada")) // (7,6), (7,8) plain, the centre doubles
        assertTrue(textAfter("Naija Bot").toInt() > 0)
        // Exactly four: Ada's three tiles plus the single tile that the bot's scoring reply is
        // expected to lay.
        assertEquals(4, tilesOnBoard())
        assertEquals(7, rack().size)
        onNodeWithText("Pass").assertIsEnabled()
    }

    @Test
    fun placementOffOneLineIsRefused() = playLocal {
        // 112 is (7,7) and 128 is (8,8), so the two tiles share neither a row nor a column.
        listOf(112, 128).forEach { placeFirstTile(it) }
        onNodeWithText("Play Word").performClick()
        onNodeWithText("Invalid word placement").assertExists()
        assertEquals(2, tilesOnBoard())
        assertEquals("0", textAfter("Ada"))
    }

    @Test
    fun recallEmptiesTheBoard() = playLocal {
        listOf(112, 113).forEach { placeFirstTile(it) }
        assertEquals(2, tilesOnBoard())
        onNodeWithText("Recall").performClick()
        waitForIdle()
        assertEquals(0, tilesOnBoard())
        assertEquals(7, rack().size)
        onNodeWithText("Recall").assertIsNotEnabled()
    }
}
