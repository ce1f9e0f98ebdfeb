/*
 * Starts the app. Prefs are bound first because the saved language is read from them. The language
 * is set before setContent, so the first composition already has it.
 */
package com.example.naijawords

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.localization.GameLocale
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.theme.NaijaWordsTheme

/** The launcher activity: loads the saved prefs and language, then shows the app. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserPreferences.init(this)
        // Enum valueOf throws IllegalArgumentException when the stored name matches no GameLocale
        // entry, for example after an entry is renamed.
        LocalizationManager.setLocale(GameLocale.valueOf(UserPreferences.localeName))
        setContent { NaijaWordsTheme { MainNavigation() } }
    }
}
