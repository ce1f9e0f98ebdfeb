/*
 * Drives onboarding and the main shell through the launched app and checks what reaches the saved
 * preferences. That covers the language, mode, name and avatar chosen in onboarding, the language
 * button switching both ways, and the blank-name guard. onboardAsAda walks every onboarding step
 * in order. The tests read the preferences object returned by freshInstall while the app runs, so
 * each stored value can be checked right after the click that saves it.
 */
package com.example.naijawords

import androidx.compose.ui.test.DesktopComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.naijawords.data.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Onboarding and the main shell, driven through MainActivity as a player would. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class OnboardingShellTest {

    /**
     * substring = true lets a short label such as "Pidgin" match a longer button text.
     */
    private fun DesktopComposeUiTest.click(text: String, substring: Boolean = false) =
        onNodeWithText(text, substring = substring).performClick()

    /** Walks every step: Pidgin, heritage mode, name "Ada", the lion avatar. */
    private fun DesktopComposeUiTest.onboardAsAda() {
        click("Let's Start!")
        click("Pidgin", substring = true)
        click("Continue")
        click("Heritage Mode")
        click("Continue")
        // The name field is found as the node with a set-text action; onNode fails when more than
        // one node matches, so this step needs exactly one text field on the name screen.
        onNode(hasSetTextAction()).performTextInput("Ada")
        click("🦁")
        click("Start Playing")
    }

    @Test
    fun onboardingStoresChoicesAndOpensThePidginShell() {
        val prefs = freshInstall()
        runApp {
            onboardAsAda()
            assertTrue(prefs.onboardingDone)
            assertEquals("Ada", prefs.playerName)
            assertEquals("🦁", prefs.avatarEmoji)
            assertTrue(prefs.heritageMode)
            assertEquals("PIDGIN", prefs.localeName)
            // "House" and "Padi Dem" are the Pidgin labels for Home and Friends, as the
            // language-switch test shows.
            onNodeWithText("House").assertIsDisplayed()
            onNodeWithText("Padi Dem").assertIsDisplayed()
            // Back must not bring onboarding back.
            pressBack()
            onNodeWithText("House").assertIsDisplayed()
            onNodeWithText("Welcome to Naija Words").assertDoesNotExist()
            // The profile tab shows what onboarding saved.
            click("My Profile")
            onNodeWithText("Ada").assertIsDisplayed()
            onNodeWithText("🦁").assertIsDisplayed()
            onNodeWithText("Heritage Mode").assertIsDisplayed()
        }
    }

    @Test
    fun playedBeforeSkipsToProfileAndABlankNameCannotStart() {
        freshInstall()
        runApp {
            click("I've played before")
            onNodeWithText("What's your name?").assertIsDisplayed()
            onNodeWithText("Start Playing").assertIsNotEnabled()
            // A name made only of spaces must still count as blank.
            onNode(hasSetTextAction()).performTextInput("   ")
            onNodeWithText("Start Playing").assertIsNotEnabled()
            // Clicking the disabled button must neither save onboarding nor leave the name step.
            click("Start Playing")
            assertFalse(UserPreferences.onboardingDone)
            onNodeWithText("What's your name?").assertIsDisplayed()
            onNode(hasSetTextAction()).performTextInput("Tolu")
            onNodeWithText("Start Playing").assertIsEnabled()
        }
    }

    @Test
    fun languageButtonSwitchesLabelsBothWaysAndStoresTheChoice() {
        val prefs = freshInstall().apply { onboardingDone = true }
        runApp {
            onNodeWithText("Home").assertIsDisplayed()
            onNodeWithContentDescription("switch language").performClick()
            onNodeWithText("House").assertIsDisplayed()
            onNodeWithText("Padi Dem").assertIsDisplayed()
            // The choice is already saved by the time the labels have changed.
            assertEquals("PIDGIN", prefs.localeName)
            onNodeWithContentDescription("switch language").performClick()
            onNodeWithText("Home").assertIsDisplayed()
            onNodeWithText("Friends").assertIsDisplayed()
            assertEquals("ENGLISH", prefs.localeName)
        }
    }

    @Test
    fun playTabFriendsButtonOpensThePadiTab() {
        freshInstall().apply { onboardingDone = true }
        runApp {
            click("Play")
            // The Friends tab is recognised by its "Open Games" heading.
            click("Play with Friends")
            onNodeWithText("Open Games").assertIsDisplayed()
        }
    }
}
