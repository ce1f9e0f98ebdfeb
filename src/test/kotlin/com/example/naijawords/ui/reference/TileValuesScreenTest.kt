/*
 * Opens Tile Values from the House tab, reads the points shown next to E and, after scrolling,
 * next to Q, and checks that back returns to the House tab.
 */
package com.example.naijawords.ui.reference

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.example.naijawords.freshInstall
import com.example.naijawords.runApp
import com.example.naijawords.textAfter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class TileValuesScreenTest {

    @Test
    fun houseOpensTileValuesWithEachLetterPointsAndBackReturns() {
        freshInstall().onboardingDone = true
        runApp {
            onNodeWithText("Tile Values").performClick()
            assertEquals("1 pts", textAfter("E"))
            // Q's row is off-screen at first, so the scrollable list is scrolled until a node with
            // text Q exists.
            onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Q"))
            assertEquals("10 pts", textAfter("Q"))
            onNodeWithContentDescription("back").performClick()
            onNodeWithText("Welcome Back!").assertIsDisplayed()
        }
    }
}
