/*
 * Builds the app's main screen: a scaffold with a language switch in the top bar, a bottom
 * navigation bar, and a content area that shows one tab at a time. MainShell holds the selected
 * tab and passes its own onNavigate callback down to the tab composables. Each tab turns button
 * and card clicks into NavKey destinations for that callback, so none of them navigates by itself.
 * All visible wording comes from LocalizationManager.translate, and the whole tree is rebuilt when
 * the locale changes. The Padi tab fetches open rooms from ApiClient when it appears and also lets
 * the player join a room by typing its code.
 */
package com.example.naijawords.ui.shell

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation3.runtime.NavKey
import com.example.naijawords.DailyChallenge
import com.example.naijawords.Game
import com.example.naijawords.OnlineGame
import com.example.naijawords.TileValues
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.LobbyRoom

/**
 * Entry composable for the shell; it owns only the tab selection and the collected locale, and
 * leaves every screen change to the caller's onNavigate.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainShell(onNavigate: (NavKey) -> Unit) {
    // rememberSaveable keeps the chosen tab across configuration changes and saved-state restores;
    // the shell starts on HOUSE.
    var tab by rememberSaveable { mutableStateOf(Tab.HOUSE) }
    // Collecting the locale here makes MainShell recompose when it changes, and that new value is
    // what re-keys the block below.
    val locale by LocalizationManager.locale.collectAsState()

    // translate() reads the locale without Compose seeing it, so the texts below would keep the
    // old language; keying on the locale rebuilds them when it changes.
    key(locale) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Naija Words", fontWeight = FontWeight.Bold) },
                    actions = {
                        Row(modifier = Modifier.padding(end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The current locale's flag sits beside the switch button, so the
                            // active language is visible in the top bar.
                            Text(locale.flag, fontSize = 20.sp)
                            // The click only calls toggleLocale; any resulting change to
                            // LocalizationManager.locale comes back through the collected state
                            // above and rebuilds the key block.
                            IconButton(onClick = { LocalizationManager.toggleLocale() }) {
                                Icon(Icons.Default.Language, contentDescription = "switch language")
                            }
                        }
                    },
                )
            },
            bottomBar = {
                NavigationBar {
                    // One bar item per Tab entry, in declaration order; each click just writes the
                    // saveable tab state, and no NavKey is sent.
                    Tab.entries.forEach { t ->
                        NavigationBarItem(
                            selected = tab == t,
                            onClick = { tab = t },
                            icon = { Icon(t.icon, contentDescription = null) },
                            label = { Text(LocalizationManager.translate(t.labelKey), fontSize = 11.sp) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = MaterialTheme.colorScheme.onPrimary,
                                selectedTextColor = MaterialTheme.colorScheme.primary,
                                indicatorColor = MaterialTheme.colorScheme.primary,
                            ),
                        )
                    }
                }
            },
        ) { padding ->
            Box(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // This when must cover every Tab entry, so a new entry needs a branch here as well
                // as its icon and labelKey.
                when (tab) {
                    Tab.HOUSE -> HouseTab(onNavigate)
                    // goPadi lets PlayTab switch the shell to the Padi tab in place, rather than
                    // pushing a destination through onNavigate.
                    Tab.PLAY -> PlayTab(onNavigate, goPadi = { tab = Tab.PADI })
                    Tab.PADI -> PadiTab(onNavigate)
                    // The shop tab has no content of its own yet and shows the shared placeholder,
                    // titled with the nav_store text.
                    Tab.SHOP -> ComingSoon(Icons.Default.Storefront, LocalizationManager.translate("nav_store"))
                    Tab.PROFILE -> ProfileTab()
                }
            }
        }
    }
}

// ── House ───────────────────────────────────────────────────────────────────
@Composable
private fun HouseTab(onNavigate: (NavKey) -> Unit) {
    // Landing tab: a welcome line and three shortcut cards, each of which sends one fixed
    // destination.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(
            LocalizationManager.translate("welcome"),
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )
        // Quick play sends the same OnlineGame(mode = "bot") key as the bot button on the Play
        // tab.
        MenuCard(LocalizationManager.translate("home_quick"), Icons.Default.PlayArrow) { onNavigate(OnlineGame(mode = "bot")) }
        MenuCard(LocalizationManager.translate("home_daily"), Icons.Default.Today) { onNavigate(DailyChallenge) }
        MenuCard(LocalizationManager.translate("home_tile_values"), Icons.Default.Apps) { onNavigate(TileValues) }
    }
}

// ── Play ────────────────────────────────────────────────────────────────────
@Composable
private fun PlayTab(onNavigate: (NavKey) -> Unit, goPadi: () -> Unit) {
    // Lists the ways to start a game; three buttons navigate away, and the friends button only
    // changes the tab.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(LocalizationManager.translate("nav_play"), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Button(
            onClick = { onNavigate(OnlineGame(mode = "bot")) },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(LocalizationManager.translate("play_vs_bot")) }
        // Same text as the Padi tab's main button, but this one calls goPadi, so it opens the
        // lobby tab instead of a new screen.
        OutlinedButton(onClick = goPadi, modifier = Modifier.fillMaxWidth()) {
            Text(LocalizationManager.translate("home_friends"))
        }
        OutlinedButton(onClick = { onNavigate(DailyChallenge) }, modifier = Modifier.fillMaxWidth()) {
            Text(LocalizationManager.translate("home_daily"))
        }
        // Local play goes to the plain Game key, with no mode or room code.
        OutlinedButton(onClick = { onNavigate(Game) }, modifier = Modifier.fillMaxWidth()) {
            Text(LocalizationManager.translate("play_local"))
        }
    }
}

// ── Padi lobby ──────────────────────────────────────────────────────────────
@Composable
private fun PadiTab(onNavigate: (NavKey) -> Unit) {
    // Plain remember, not rememberSaveable: leaving this tab removes PadiTab from composition, so
    // the typed code and the room list start empty on the next visit.
    val code = remember { mutableStateOf("") }
    var rooms by remember { mutableStateOf<List<LobbyRoom>>(emptyList()) }

    // Runs once each time PadiTab enters composition, which includes every rebuild caused by a
    // locale change. runCatching swallows any failure and leaves rooms empty, so the "no open
    // games" text shows, and there is no retry until the tab is entered again.
    LaunchedEffect(Unit) {
        runCatching { rooms = ApiClient.lobby() }
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Sends mode "friends" with no join code.
        Button(onClick = { onNavigate(OnlineGame(mode = "friends")) }, modifier = Modifier.fillMaxWidth()) {
            Text(LocalizationManager.translate("home_friends"))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = code.value,
                onValueChange = { code.value = it.uppercase().take(5) },
                singleLine = true,
                label = { Text(LocalizationManager.translate("room_code")) },
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.size(8.dp))
            // Joining needs at least 4 characters, so with the 5-character cap only 4- or
            // 5-character codes pass. "AB1" leaves the button disabled, and onClick checks the
            // length again before navigating.
            OutlinedButton(
                enabled = code.value.length >= 4,
                onClick = { if (code.value.length >= 4) onNavigate(OnlineGame(mode = "join", joinCode = code.value)) },
            ) { Text(LocalizationManager.translate("join_room")) }
        }
        Text(LocalizationManager.translate("open_games"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        // An empty list covers both "no rooms" and a failed fetch, since the two cases are not
        // told apart.
        if (rooms.isEmpty()) {
            Text(LocalizationManager.translate("no_open_games"), color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            // weight(1f) lets the list take the remaining column height and scroll inside it.
            LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a card joins with that room's code straight from the lobby, without the
                // length check that applies to a typed code.
                items(rooms) { r ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onNavigate(OnlineGame(mode = "join", joinCode = r.code)) },
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(
                                "Room • ${r.code}",
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.primary,
                            )
                            // A blank owner falls back to "Player".
                            Text(
                                "Hosted by ${r.owner.ifBlank { "Player" }}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
    }
}

// ── Profile ─────────────────────────────────────────────────────────────────
@Composable
private fun ProfileTab() {
    // Shows the stored profile from UserPreferences, with defaults for blank values, and the mode
    // the player chose.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.height(16.dp))
        Box(
            Modifier
                .size(96.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // A blank avatarEmoji falls back to a default emoji, so the circle is never empty.
            Text(
                if (UserPreferences.avatarEmoji.isBlank()) "🧑🏾" else UserPreferences.avatarEmoji,
                fontSize = 56.sp,
            )
        }
        Spacer(Modifier.height(12.dp))
        // A blank playerName shows as "Player", the same fallback the lobby uses for blank room
        // owners.
        Text(
            if (UserPreferences.playerName.isBlank()) "Player" else UserPreferences.playerName,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        // heritageMode only decides which translation key describes the mode; the text itself
        // comes from translate.
        val modeKey = if (UserPreferences.heritageMode) "ob_heritage_mode" else "ob_standard_mode"
        Text(LocalizationManager.translate(modeKey), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(24.dp))
        Text(LocalizationManager.translate("coming_soon"), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Centered placeholder with an icon, a title, and the translated coming_soon line; the shop tab
 * uses it.
 */
@Composable
private fun ComingSoon(icon: ImageVector, title: String) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(12.dp))
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(LocalizationManager.translate("coming_soon"), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Shortcut card whose whole surface is clickable, pairing an icon with a title; HouseTab uses it
 * for its three shortcuts.
 */
@Composable
private fun MenuCard(title: String, icon: ImageVector, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    ) {
        Row(Modifier.padding(20.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(30.dp))
            Spacer(Modifier.size(16.dp))
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        }
    }
}
