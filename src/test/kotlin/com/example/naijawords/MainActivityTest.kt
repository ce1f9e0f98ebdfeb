/*
 * Checks that the first screen follows the saved preferences: a fresh install opens onboarding,
 * and a finished onboarding with the Pidgin locale opens the shell with Pidgin labels.
 */
package com.example.naijawords

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun firstLaunchShowsOnboarding() {
        freshInstall()
        runApp {
            onNodeWithText("Welcome to Naija Words").assertIsDisplayed()
        }
    }

    @Test
    fun laterLaunchShowsTheShellInTheSavedLanguage() {
        freshInstall().apply {
            onboardingDone = true
            localeName = "PIDGIN"
        }
        runApp {
            // Both labels are the Pidgin ones; in English the shell shows "Welcome Back!" and
            // "Friends".
            onNodeWithText("Welcome Back O!").assertIsDisplayed()
            onNodeWithText("Padi Dem").assertIsDisplayed()
        }
    }
}
