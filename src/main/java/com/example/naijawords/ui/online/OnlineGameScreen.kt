/*
 * Renders the online two-player word game from the single state object that OnlineGameViewModel
 * exposes, and sends every tap back to that view model as a method call such as onCellTap,
 * selectRack, hint, recall, pass, submit or endGame. The screen first picks what to show: a
 * spinner, an error, a room-code waiting view, or the board. While the game is finished, a result
 * overlay is drawn on top of that. Server polling is tied to the screen's time in composition, and
 * one-shot messages go through a snackbar that reports each one back as consumed. The board
 * combines server-committed tiles and this turn's staged tiles by a row-major index.
 */
package com.example.naijawords.ui.online

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.naijawords.game.BoardLayout
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.models.CellMultiplier
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.network.NetPlayer

/**
 * The two-player online game screen: 15x15 board, staging, hints,
 * tile placement, recall, pass, submit and animated avatar badges.
 *
 * All logic lives in [OnlineGameViewModel]; this file is presentation only.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnlineGameScreen(
    mode: String,
    joinCode: String?,
    onBack: () -> Unit,
    viewModel: OnlineGameViewModel = viewModel(
        key = "online:$mode:${joinCode ?: ""}",
        initializer = { OnlineGameViewModel(mode, joinCode) },
    ),
) {
    // collectAsState recomposes the screen on every new uiState emission, and all branches below
    // read from this one snapshot.
    val state by viewModel.uiState.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Kept only in the UI; the view model hears nothing about ending the game until the dialog's
    // Yes is tapped.
    var confirmEnd by remember { mutableStateOf(false) }

    // One-shot messages are shown as a snackbar, then consumed.
    LaunchedEffect(state.message) {
        // The effect is keyed on the message text, so a new message restarts it. showSnackbar
        // suspends until the snackbar goes away, so consumeMessage runs only after display. If the
        // message changes first, the running effect is cancelled before it consumes the old one.
        state.message?.let {
            snackbar.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    // Poll the server while this screen is in composition.
    DisposableEffect(Unit) {
        // Keyed on Unit, so polling starts once each time the screen enters composition, and
        // onDispose pairs every start with a stop when it leaves.
        viewModel.startPolling()
        onDispose { viewModel.stopPolling() }
    }

    // Every way out of the dialog (Yes, No, or dismissing outside) clears confirmEnd, so the
    // dialog never stays up after a choice.
    if (confirmEnd) {
        AlertDialog(
            onDismissRequest = { confirmEnd = false },
            title = { Text(LocalizationManager.translate("end_game")) },
            text = { Text(LocalizationManager.translate("end_game_confirm")) },
            confirmButton = {
                TextButton(onClick = { confirmEnd = false; viewModel.endGame() }) {
                    // Yes closes the dialog first and then asks the view model to end the game.
                    Text(LocalizationManager.translate("yes"))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmEnd = false }) {
                    Text(LocalizationManager.translate("no"))
                }
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(LocalizationManager.translate("online")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "back",
                        )
                    }
                },
                actions = {
                    if (state.status == "active" && !state.finished) {
                        // The close action appears only when status is "active" and the game is
                        // not finished, so ending cannot be requested while waiting or after the
                        // result is in.
                        IconButton(onClick = { confirmEnd = true }) {
                            Icon(
                                Icons.Default.Close,
                                contentDescription = LocalizationManager.translate("end_game"),
                            )
                        }
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
        ) {
            // Branch order decides precedence: loading beats error, error beats waiting, and the
            // board is the fallback. For example, a state with loading true and an error set still
            // shows only the spinner.
            when {
                state.loading -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
                state.error != null -> Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // This branch is reached only when error is non-null, which the !! depends on.
                    Text(
                        state.error!!,
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                    )
                }
                // The board is not drawn while waiting; only the room code to share is shown.
                state.status == "waiting" -> WaitingForPadi(state.code)
                else -> GameBoard(state, viewModel)
            }
            // Drawn after the when inside the same Box, so the overlay stacks above whatever
            // branch rendered, the board included.
            if (state.finished) {
                GameOverOverlay(state = state, onHome = onBack)
            }
        }
    }
}

@Composable
private fun GameOverOverlay(state: OnlineUiState, onHome: () -> Unit) {
    // The checks run in order: winner "Draw" first, then youWon == true. A youWon of false or null
    // falls to the losing text. For example, winner "Draw" with youWon null gives the draw
    // headline.
    val title = when {
        state.winner == "Draw" -> LocalizationManager.translate("result_draw")
        state.youWon == true -> LocalizationManager.translate("result_win")
        else -> LocalizationManager.translate("result_lose")
    }
    // Dimmed scrim with the result card: headline, final per-player
    // scores and a single dismiss button.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xCC000000)),
        contentAlignment = Alignment.Center,
    ) {
        // The result card takes 85% of the overlay's width and is centred by the surrounding Box.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(20.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The headline uses the primary color only when youWon is true; draws and losses use
            // onSurface.
            Text(
                title,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = if (state.youWon == true) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(20.dp))
            // Per-player scores, one column per side.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // One column per entry in players, whatever the count; an empty list leaves the
                // row blank.
                state.players.forEach { p ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(p.avatar, fontSize = 28.sp)
                        Text(p.name, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
                        Text(
                            p.score.toString(),
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
            // OK calls onHome, which the screen wires to onBack. The overlay has no dismiss state
            // of its own, so it stays until the screen is left or finished turns false.
            Button(onClick = onHome, modifier = Modifier.fillMaxWidth()) {
                Text("OK")
            }
        }
    }
}

/** Shown while the room waits for a second player to join. */
@Composable
private fun WaitingForPadi(code: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(LocalizationManager.translate("waiting_padi"), style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(16.dp))
        // The code text below is shown exactly as received from the state, with no formatting.
        Text(LocalizationManager.translate("room_code"), color = MaterialTheme.colorScheme.tertiary)
        Text(
            code,
            style = MaterialTheme.typography.displaySmall,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            LocalizationManager.translate("share_code"),
            color = Color.Gray,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun GameBoard(state: OnlineUiState, viewModel: OnlineGameViewModel) {
    // Server-committed tiles keyed by board index.
    val committed = remember(state.committed) {
        // Flattens the committed list into a row-major map from index to letter, rebuilt only when
        // state.committed changes. For example, r = 2, c = 3 keys 2 * BOARD_SIZE + 3, which the
        // grid decodes back with / and %. If two entries share a cell, associate keeps the later
        // one.
        state.committed.associate { it.r * BOARD_SIZE + it.c to it.letter }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Player badges and turn banner.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Exactly one of the two badges is marked active, chosen by yourTurn; the opponent's
            // pulses whenever it is not your turn.
            PlayerBadge(player = state.you, active = state.yourTurn)
            Text("VS", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            PlayerBadge(player = state.opponent, active = !state.yourTurn)
        }
        Spacer(Modifier.height(6.dp))
        // One line of status text: whose turn it is and the bag count, joined with a middle dot.
        Text(
            "${LocalizationManager.translate(if (state.yourTurn) "your_turn" else "opponent_turn")} · " +
                "${LocalizationManager.translate("tiles_left")}: ${state.tilesInBag}",
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(6.dp))

        // 15x15 board.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            // The grid has BOARD_SIZE fixed columns inside a square box. Its item count of
            // BOARD_SIZE squared makes every row full, so index / BOARD_SIZE and index %
            // BOARD_SIZE give the row and column.
            LazyVerticalGrid(
                columns = GridCells.Fixed(BOARD_SIZE),
                modifier = Modifier
                    .fillMaxSize()
                    .border(1.dp, MaterialTheme.colorScheme.primary),
            ) {
                items(BOARD_SIZE * BOARD_SIZE) { index ->
                    val r = index / BOARD_SIZE
                    val c = index % BOARD_SIZE
                    // A committed tile takes precedence over a staged tile
                    // at the same index.
                    val placedLetter = state.placed[index]
                    // placedThisTurn comes from the staged map, not from what is shown. A cell
                    // holding both a committed and a staged letter therefore shows the committed
                    // letter but in the staged tile color.
                    val letterOnBoard = committed[index] ?: placedLetter
                    val placedThisTurn = placedLetter != null
                    // Hints are matched by flat index, so hintCells must use the same row-major
                    // numbering as the board.
                    val isHint = index in state.hintCells
                    // Taps pass row and column, not the index, to the view model, which decides
                    // whether to place, pick up, or ignore.
                    Cell(
                        letter = letterOnBoard,
                        isPlaced = placedThisTurn,
                        isHint = isHint,
                        multiplier = BoardLayout.multiplierAt(r, c),
                        onClick = { viewModel.onCellTap(r, c) },
                    )
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        // Rack
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The highlight compares each rack position with selectedRackIndex; a selection that
            // matches no position highlights nothing.
            state.workingRack.forEachIndexed { i, letter ->
                RackTile(letter = letter, selected = state.selectedRackIndex == i, onClick = { viewModel.selectRack(i) })
            }
        }

        // The weighted spacer takes the leftover height, pushing the action buttons to the bottom
        // of the column.
        Spacer(Modifier.weight(1f))

        // Action row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Hint and Pass are enabled only on your turn. Recall depends only on having staged
            // tiles, whatever the turn. Submit trusts canSubmit as given in the state.
            OutlinedButton(onClick = { viewModel.hint() }, modifier = Modifier.weight(1f), enabled = state.yourTurn) { Text("?") }
            OutlinedButton(onClick = { viewModel.recall() }, modifier = Modifier.weight(1f), enabled = state.placed.isNotEmpty()) { Text("<-") }
            OutlinedButton(onClick = { viewModel.pass() }, modifier = Modifier.weight(1f), enabled = state.yourTurn) { Text("Pass") }
        }
        Spacer(Modifier.height(6.dp))
        Button(onClick = { viewModel.submit() }, modifier = Modifier.fillMaxWidth(), enabled = state.canSubmit) { Text("Submit") }
        Spacer(Modifier.height(4.dp))
    }
}

/**
 * Avatar badge with a turn-indicator ring. The active player's badge
 * pulses its opacity while it is their turn.
 */
@Composable
private fun PlayerBadge(player: NetPlayer?, active: Boolean) {
    // The infinite transition runs for both badges; the inactive one simply ignores glow and uses
    // full opacity.
    val transition = rememberInfiniteTransition(label = "turn")
    // Opacity moves from 0.35 to 1 over 1000 ms and back in reverse, so one full pulse takes 2000
    // ms.
    val glow by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1000), RepeatMode.Reverse),
        label = "glow",
    )
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Alpha comes first in the modifier chain, so the pulse dims the ring, the background and
        // the avatar together.
        Box(
            modifier = Modifier
                .size(46.dp)
                .alpha(if (active) glow else 1f)
                .border(
                    width = 3.dp,
                    color = if (active) MaterialTheme.colorScheme.primary else Color.Transparent,
                    shape = CircleShape,
                )
                .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // A null player shows placeholders, so the badge renders before the opponent is known.
            Text(player?.avatar ?: "?", fontSize = 22.sp)
        }
        Text(
            player?.name ?: "—",
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
        // The score falls back to 0 when the player is null.
        Text("${player?.score ?: 0}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
}

/**
 * One board cell. A letter (staged or committed) renders as a tile,
 * in the secondary color when it was staged this turn; hint cells get a
 * blue border; otherwise the multiplier color shows with its label.
 */
@Composable
private fun Cell(
    letter: Char?,
    isPlaced: Boolean,
    isHint: Boolean,
    multiplier: CellMultiplier,
    onClick: () -> Unit,
) {
    // Modifier order matters: the grid line is drawn first, then the tint (transparent under a
    // letter so the tile paints instead), then the optional hint border on top, and the whole cell
    // is clickable.
    val cellModifier = Modifier
        .aspectRatio(1f)
        .border(0.5.dp, Color(0x33000000))
        .background(
            color = if (letter != null) Color.Transparent else multiplierColor(multiplier),
        )
        .let { if (isHint) it.border(1.5.dp, Color(0xFF1E88E5)) else it }
        .clickable(onClick = onClick)

    Box(modifier = cellModifier, contentAlignment = Alignment.Center) {
        // A letter always wins over the multiplier, so premium labels disappear once a tile covers
        // the cell.
        if (letter != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(0.5.dp)
                    .background(
                        // Staged tiles use the secondary color; committed
                        // ones a pale amber.
                        color = if (isPlaced) MaterialTheme.colorScheme.secondary
                                else Color(0xFFFFE082),
                        shape = RoundedCornerShape(2.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    letter.toString(),
                    color = Color.DarkGray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        } else {
            // multiplierLabel returns null for plain cells, so they show only their tint with no
            // text.
            multiplierLabel(multiplier)?.let {
                Text(it, color = Color.White, fontSize = 7.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 8.sp)
            }
        }
    }
}

@Composable
private fun RackTile(letter: Char, selected: Boolean, onClick: () -> Unit) {
    // A selected tile is drawn slightly larger as well as recolored, so the choice stands out
    // within the fixed-height rack row.
    val size = if (selected) 48.dp else 44.dp
    Box(
        modifier = Modifier
            .size(size)
            .background(
                color = if (selected) MaterialTheme.colorScheme.secondary else Color(0xFFFFE082),
                shape = RoundedCornerShape(6.dp),
            )
            .border(1.dp, Color(0x33000000), RoundedCornerShape(6.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(letter.toString(), color = Color.DarkGray, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // The point value is looked up per letter through LetterDistribution and pinned to the
        // tile's bottom-right corner.
        Text(
            LetterDistribution.pointsFor(letter).toString(),
            modifier = Modifier.align(Alignment.BottomEnd).padding(2.dp),
            color = Color.DarkGray,
            fontSize = 9.sp,
        )
    }
}

// Background tint of an empty cell by its multiplier.
private fun multiplierColor(m: CellMultiplier): Color = when (m) {
    // As a when expression this must be exhaustive, so any new CellMultiplier entry has to get a
    // color here before the code compiles.
    CellMultiplier.TRIPLE_WORD -> Color(0xFFD9534F)
    CellMultiplier.DOUBLE_WORD -> Color(0xFFE8A1A0)
    CellMultiplier.TRIPLE_LETTER -> Color(0xFF2E7DB6)
    CellMultiplier.DOUBLE_LETTER -> Color(0xFF8FC1E3)
    CellMultiplier.NONE -> Color(0xFFEFE7D2)
}

/**
 * Abbreviated labels for the four premium kinds; NONE maps to null, which Cell reads as "draw no
 * label".
 */
private fun multiplierLabel(m: CellMultiplier): String? = when (m) {
    CellMultiplier.TRIPLE_WORD -> "TW"
    CellMultiplier.DOUBLE_WORD -> "DW"
    CellMultiplier.TRIPLE_LETTER -> "TL"
    CellMultiplier.DOUBLE_LETTER -> "DL"
    CellMultiplier.NONE -> null
}
