/*
 * Draws the first-run wizard from OnboardingViewModel's state flow. The step value picks a block
 * of UI, and each tap calls a view-model method; the state it emits drives recomposition. Moving
 * between steps is done by the view model through next, back and skipToProfile. This screen only
 * decides when to hand the collected choices to onFinish. Small private helpers give the steps a
 * shared title, selectable card and mode text.
 */
package com.example.naijawords.ui.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.naijawords.localization.GameLocale
import com.example.naijawords.localization.LocalizationManager

// The avatars offered on the profile step; the state's default avatar is the first one.
private val AVATARS = listOf("🧑🏾", "👩🏾", "👨🏿", "🧕🏾", "👲🏾", "🦁")

/**
 * First-run flow, one step at a time: welcome, language, play mode, profile. Nothing is stored
 * here; [onFinish] receives the choices once the profile step is confirmed.
 */
@Composable
fun OnboardingScreen(
    onFinish: (name: String, emoji: String, locale: GameLocale, heritage: Boolean) -> Unit,
    viewModel: OnboardingViewModel = viewModel { OnboardingViewModel() },
) {
    // Reading s through the delegate means each recomposition works with the latest state the flow
    // emitted.
    val s by viewModel.uiState.collectAsState()
    // The choice on step 1 does not change the app locale; Navigation.kt applies it in onFinish.
    // Continue and Start share this: next() returns true only on the last step.
    val advance = { if (viewModel.next()) onFinish(s.name, s.avatar, s.locale, s.heritage) }

    // The surface gives the steps the theme's background and text colour.
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // The 24dp padding and 12dp gaps apply to every step. The weighted spacers below need this
        // Column to fill the height.
        Column(
            Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Any step above 2 falls to else, so a step past lastStep still shows the profile
            // page.
            when (s.step) {
                0 -> {
                    // Together with the spacer at the bottom, these two equal weights centre the
                    // welcome texts between the top edge and the buttons.
                    Spacer(Modifier.weight(1f))
                    Text(
                        LocalizationManager.translate("ob_welcome_title"),
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text(
                        LocalizationManager.translate("ob_welcome_sub"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.weight(1f))
                    // Ignores next()'s result; with the default lastStep of 3, step 0 is never the
                    // last step.
                    Button(onClick = { viewModel.next() }, modifier = Modifier.fillMaxWidth()) {
                        Text(LocalizationManager.translate("ob_oya_start"))
                    }
                    // Goes through skipToProfile instead of advance, so onFinish still waits for
                    // the shared Start button.
                    TextButton(onClick = { viewModel.skipToProfile() }, modifier = Modifier.fillMaxWidth()) {
                        Text(LocalizationManager.translate("ob_played_before"))
                    }
                }
                1 -> {
                    // Title adds a 16dp gap above the heading.
                    Title(LocalizationManager.translate("ob_choose_language"))
                    // One card per enum entry in declaration order; a new GameLocale entry gets a
                    // card with no change here.
                    GameLocale.entries.forEach { l ->
                        // "ENGLISH" -> "English"; the enum has no separate display name.
                        val label = l.name.lowercase().replaceFirstChar { it.uppercase() }
                        // Selection is equality with s.locale, so exactly one language card is
                        // highlighted.
                        Choice(s.locale == l, { viewModel.selectLocale(l) }) {
                            Text("${l.flag}  $label", style = MaterialTheme.typography.titleMedium)
                        }
                    }
                }
                2 -> {
                    Title(LocalizationManager.translate("ob_how_play"))
                    Text(LocalizationManager.translate("ob_how_play_sub"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // One heritage flag backs both cards, so they are mutually exclusive: false
                    // highlights standard, true highlights heritage.
                    Choice(!s.heritage, { viewModel.selectMode(false) }) {
                        ModeText(LocalizationManager.translate("ob_standard_mode"), LocalizationManager.translate("ob_standard_desc"))
                    }
                    Choice(s.heritage, { viewModel.selectMode(true) }) {
                        ModeText(LocalizationManager.translate("ob_heritage_mode"), LocalizationManager.translate("ob_heritage_desc"))
                    }
                }
                else -> {
                    Title(LocalizationManager.translate("ob_enter_name"))
                    // The text flows one way: each keystroke goes to setName and comes back
                    // through s.name. A blank name keeps Start disabled through canAdvance.
                    OutlinedTextField(
                        value = s.name,
                        onValueChange = viewModel::setName,
                        singleLine = true,
                        label = { Text(LocalizationManager.translate("ob_name_hint")) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The avatar picker sits under the name field on the same step.
                    Text(LocalizationManager.translate("ob_pick_avatar"), style = MaterialTheme.typography.titleMedium)
                    // The Row neither wraps nor scrolls, so all six must fit across: 6 × 46 + 5 ×
                    // 6 = 306dp.
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        AVATARS.forEach { a ->
                            val selected = s.avatar == a
                            // The selected avatar gets a 2dp primary ring and the primary
                            // container; the others have no border.
                            Card(
                                shape = CircleShape,
                                border = if (selected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
                                colors = CardDefaults.cardColors(
                                    containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer
                                    else MaterialTheme.colorScheme.surfaceVariant,
                                ),
                                modifier = Modifier.size(46.dp).clickable { viewModel.selectAvatar(a) },
                            ) {
                                // Fills the 46dp circle so the emoji is centred in it.
                                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                    Text(a, fontSize = 24.sp)
                                }
                            }
                        }
                    }
                }
            }
            // The welcome step has its own buttons; the others share Back and Continue/Start.
            if (s.step > 0) {
                // Pushes Back and Continue to the bottom of the screen.
                Spacer(Modifier.weight(1f))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // On every step from 1 up, Back is always enabled.
                    OutlinedButton(onClick = { viewModel.back() }, modifier = Modifier.weight(1f)) {
                        Text(LocalizationManager.translate("ob_back"))
                    }
                    // Disabled only on the profile step while the name is blank; on the other
                    // steps Continue is always enabled.
                    Button(onClick = advance, enabled = s.canAdvance, modifier = Modifier.weight(1f)) {
                        // >= also labels Start when the step is past lastStep.
                        Text(LocalizationManager.translate(if (s.step >= s.lastStep) "ob_start" else "ob_continue"))
                    }
                }
            }
        }
    }
}

/**
 * Heading used on steps 1 to 3; the spacer adds its own 16dp above the Column's 12dp gap.
 */
@Composable
private fun Title(text: String) {
    Spacer(Modifier.height(16.dp))
    Text(text, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
}

/**
 * Stacks a mode's name over its description inside a Choice card.
 */
@Composable
private fun ModeText(title: String, desc: String) {
    Column {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(desc, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A full-width selectable card; the selected one gets a primary border and container. */
@Composable
private fun Choice(selected: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    // Selection changes the border width from 1dp to 2dp and the colour from outlineVariant to
    // primary. The whole card is the click target.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        border = BorderStroke(
            if (selected) 2.dp else 1.dp,
            if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
        ),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer
            else MaterialTheme.colorScheme.surface,
        ),
    ) {
        // The padding sits inside the card, so the content never touches the border.
        Box(Modifier.padding(16.dp)) { content() }
    }
}
