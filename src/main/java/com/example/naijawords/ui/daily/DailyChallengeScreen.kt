/*
 * Draws a static daily challenge page: a top bar with back, two label-and-text cards, and one
 * button. All visible text comes from LocalizationManager by key, so the task shown depends only
 * on the current language and not on the day. It holds no state and records nothing; the caller
 * owns navigation through onBack and onPlayVsBot.
 */
package com.example.naijawords.ui.daily

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.naijawords.localization.LocalizationManager

/** Today's task and its reward; PLAY NOW starts a bot game. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DailyChallengeScreen(onBack: () -> Unit, onPlayVsBot: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(LocalizationManager.translate("home_daily")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The content description is a fixed string, not a translation key.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "back")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Both cards get already translated strings, so InfoCard needs no knowledge of the
            // language.
            InfoCard(LocalizationManager.translate("dc_today_task"), LocalizationManager.translate("dc_task_sample"))
            InfoCard(LocalizationManager.translate("dc_reward"), LocalizationManager.translate("dc_win_gems"))
            // The click only calls onPlayVsBot; nothing here marks the challenge as started or
            // done.
            Button(onClick = onPlayVsBot, modifier = Modifier.fillMaxWidth()) {
                Text(LocalizationManager.translate("dc_play_now"), fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * A full-width card with a small bold tertiary label above a larger semibold text. Colours come
 * from surfaceVariant and onSurfaceVariant instead of the default card colours.
 */
@Composable
private fun InfoCard(label: String, text: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    ) {
        // The 20dp inner padding applies to both texts; the two texts are stacked with no gap
        // between them.
        Column(Modifier.padding(20.dp)) {
            Text(label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.tertiary, fontWeight = FontWeight.Bold)
            Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        }
    }
}
