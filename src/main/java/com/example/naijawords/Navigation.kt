/*
 * Builds the app's navigation: a saveable back stack of navigation keys drives NavDisplay, which
 * maps each key type to its screen. The first entry is Onboarding until the onboarding flag in
 * UserPreferences is set, and Main after that. Screens get onBack to pop the top entry, and
 * MainShell gets onNavigate to push new keys. Finishing onboarding saves the player's choices,
 * then replaces the whole stack with Main.
 */
package com.example.naijawords

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.ui.daily.DailyChallengeScreen
import com.example.naijawords.ui.game.GameScreen
import com.example.naijawords.ui.onboarding.OnboardingScreen
import com.example.naijawords.ui.online.OnlineGameScreen
import com.example.naijawords.ui.reference.TileValuesScreen
import com.example.naijawords.ui.shell.MainShell

@Composable
fun MainNavigation() {
    // The stack is remembered, so only the first value chosen here seeds it; later recompositions
    // don't reset it.
    val startDestination = if (UserPreferences.onboardingDone) Main else Onboarding
    val backStack = rememberNavBackStack(startDestination)
    // removeLastOrNull leaves an empty stack unchanged instead of throwing.
    val onBack: () -> Unit = { backStack.removeLastOrNull() }
    val onNavigate: (NavKey) -> Unit = { backStack.add(it) }

    NavDisplay(
        backStack = backStack,
        onBack = onBack,
        entryDecorators = listOf(rememberSaveableStateHolderNavEntryDecorator(), rememberViewModelStoreNavEntryDecorator()),
        entryProvider = entryProvider {
            entry<Onboarding> {
                OnboardingScreen({ name, emoji, locale, heritage ->
                    UserPreferences.playerName = name
                    UserPreferences.avatarEmoji = emoji
                    UserPreferences.heritageMode = heritage
                    UserPreferences.onboardingDone = true
                    LocalizationManager.setLocale(locale)
                    // Clear the stack so Onboarding can't be returned to via back.
                    backStack.clear()
                    backStack.add(Main)
                })
            }
            entry<Main> { MainShell(onNavigate) }
            entry<Game> { GameScreen(onBack = onBack) }
            entry<TileValues> { TileValuesScreen(onBack = onBack) }
            // The OnlineGame key carries the mode and join code, which are passed straight to the
            // screen.
            entry<OnlineGame> { key -> OnlineGameScreen(key.mode, key.joinCode, onBack) }
            entry<DailyChallenge> {
                // The bot game is pushed on top of the challenge, so backing out of it returns
                // here.
                DailyChallengeScreen(
                    onBack = onBack,
                    onPlayVsBot = { backStack.add(OnlineGame(mode = "bot")) },
                )
            }
        },
    )
}
