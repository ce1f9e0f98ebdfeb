/*
 * Draws a word-game match screen from the state stream of GameViewModel. It shows a scoreboard,
 * the count of tiles left in the bag, a 15-column board, the player's rack and the action buttons.
 * Every tap is passed to a view-model method, and the screen holds no game state of its own apart
 * from a snackbar host. What appears on screen is redrawn from whatever `uiState` emits next.
 * Messages from the state are shown once as snackbars and then handed back through
 * `consumeMessage`.
 */
package com.example.naijawords.ui.game

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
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
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.CellMultiplier
import com.example.naijawords.models.LetterTile

/**
 * When no view model is passed in, the default factory builds `GameViewModel` with no arguments,
 * scoped to the nearest ViewModelStoreOwner, so it survives recomposition and configuration
 * changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GameScreen(
    onBack: () -> Unit,
    viewModel: GameViewModel = viewModel { GameViewModel() }
) {
    // Every emission of `uiState` triggers recomposition, and all the widgets below read from this
    // one snapshot `s`.
    val s by viewModel.uiState.collectAsState()
    // `remember` keeps the same host across recompositions, so a snackbar that is showing is not
    // lost when state changes.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect is keyed on the message, so it restarts only when the text changes. If a new
    // message arrives while one is showing, the running effect is cancelled before its
    // `consumeMessage` call and the new message is shown instead. A null message does nothing.
    LaunchedEffect(s.message) {
        s.message?.let {
            // `showSnackbar` suspends until the snackbar is dismissed or times out, so the next
            // line runs only after the user has seen the text.
            snackbarHostState.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(LocalizationManager.translate("play_online")) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->

        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top scoreboard
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The two `active` flags are exact opposites, so exactly one badge carries the
                // pulsing ring at any time.
                PlayerBadge(s.playerName, s.playerAvatar, s.playerScore, active = s.isPlayerTurn)
                Text("VS", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                PlayerBadge(s.opponentName, s.opponentAvatar, s.opponentScore, active = !s.isPlayerTurn)
            }

            Spacer(Modifier.height(8.dp))

            // Tiles in bag indicator
            Text(
                "${LocalizationManager.translate("tiles_left")}: ${s.tilesInBag}",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.labelMedium
            )

            Spacer(Modifier.height(8.dp))

            // Board
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // The board list is laid out row by row across 15 fixed columns, so index i lands
                // in row i / 15 and column i % 15. For example, index 17 goes to row 1, column 2.
                // The outer box is square and each cell is square, so 225 cells fill it exactly.
                val cols = 15
                // Scrolling is turned off because the whole board already fits inside the square
                // box.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(cols),
                    modifier = Modifier
                        .fillMaxSize()
                        .border(1.dp, MaterialTheme.colorScheme.primary),
                    userScrollEnabled = false
                ) {
                    // The whole `BoardCell` is handed to `onCellTap` rather than its index. Every
                    // cell is passed `isPlacedThisTurn = false`, so board tiles here use the plain
                    // style.
                    itemsIndexed(s.board) { _, cell ->
                        BoardCellItem(
                            cell = cell,
                            isPlacedThisTurn = false,
                            onClick = { viewModel.onCellTap(cell) }
                        )
                    }
                }
            }

            Spacer(Modifier.height(12.dp))

            // Player rack
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The tapped position is sent as an index into `playerRack`. The tile whose index
                // equals `selectedTileIndex` is drawn larger and in the secondary color.
                s.playerRack.forEachIndexed { idx, tile ->
                    RackTile(tile = tile, isSelected = s.selectedTileIndex == idx) {
                        viewModel.onTileSelected(idx)
                    }
                }
            }

            // The weighted spacer takes up all the leftover height, which pins the action buttons
            // and the play button to the bottom of the column.
            Spacer(Modifier.weight(1f))

            // Actions
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Shuffle is always enabled. Recall and Pass are gated by `canRecall` and
                // `isPlayerTurn` from the state.
                OutlinedButton(
                    onClick = { viewModel.shuffleRack() },
                    modifier = Modifier.weight(1f)
                ) { Text("Shuffle") }
                OutlinedButton(
                    onClick = { viewModel.recallTiles() },
                    modifier = Modifier.weight(1f),
                    enabled = s.canRecall
                ) { Text("Recall") }
                OutlinedButton(
                    onClick = { viewModel.passTurn() },
                    modifier = Modifier.weight(1f),
                    enabled = s.isPlayerTurn
                ) { Text("Pass") }
            }

            Spacer(Modifier.height(6.dp))

            // Submitting depends only on `canSubmit`. The screen itself does no other checks
            // before calling `submitWord`.
            Button(
                onClick = { viewModel.submitWord() },
                modifier = Modifier.fillMaxWidth(),
                enabled = s.canSubmit
            ) { Text(LocalizationManager.translate("btn_play")) }

            Spacer(Modifier.height(4.dp))
        }
    }
}

@Composable
private fun PlayerBadge(name: String, avatar: String, score: Int, active: Boolean) {
    // The transition runs for both badges, but its value is applied only to the active one. Alpha
    // moves from 0.35 to 1 over 1000 ms and then reverses, so one full pulse takes 2 s.
    val infinite = rememberInfiniteTransition(label = "turn")
    val alpha by infinite.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1000), RepeatMode.Reverse),
        label = "glow"
    )
    // An inactive badge still draws a 3 dp border, just transparent, so both badges stay the same
    // size and the row does not shift when the turn changes.
    val ring = if (active) MaterialTheme.colorScheme.primary else Color.Transparent

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // `alpha` comes before `border` and `background` in the chain, so the pulse fades the
        // ring, the circle and the avatar together.
        Box(
            modifier = Modifier
                .size(48.dp)
                .alpha(if (active) alpha else 1f)
                .border(3.dp, ring, CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
            contentAlignment = Alignment.Center
        ) { Text(avatar, fontSize = 24.sp) }
        Text(name, fontWeight = FontWeight.SemiBold, maxLines = 1, style = MaterialTheme.typography.labelMedium)
        Text(score.toString(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
internal fun BoardCellItem(
    cell: BoardCell,
    isPlacedThisTurn: Boolean,
    onClick: () -> Unit
) {
    // An empty cell shows its multiplier color. An occupied cell has a transparent background, so
    // only the tile's own color shows.
    val bg = if (cell.tile != null) Color.Transparent else multiplierColor(cell.multiplier)
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .border(0.5.dp, Color(0x33000000))
            .background(bg)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        if (cell.tile != null) {
            // The tile's highlight follows `isPlacedThisTurn`: true gives the secondary color with
            // a primary outline.
            BoardTile(tile = cell.tile, highlighted = isPlacedThisTurn)
        } else {
            // `multiplierLabel` returns null for `NONE`, so plain cells show no text at all.
            multiplierLabel(cell.multiplier)?.let {
                Text(
                    it,
                    color = Color.White,
                    fontSize = 7.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 8.sp
                )
            }
        }
    }
}

@Composable
private fun BoardTile(tile: LetterTile, highlighted: Boolean) {
    // The 0.5 dp padding insets the tile inside the cell so the cell's grid line stays visible
    // around it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(0.5.dp)
            .background(
                color = if (highlighted) MaterialTheme.colorScheme.secondary else Color(0xFFFFE082),
                shape = RoundedCornerShape(2.dp)
            )
            .border(
                width = if (highlighted) 1.dp else 0.dp,
                color = if (highlighted) MaterialTheme.colorScheme.primary else Color.Transparent,
                shape = RoundedCornerShape(2.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        // A `'*'` tile is drawn as a blank space once it is on the board. On the rack the same
        // tile shows a star.
        Text(
            if (tile.letter == '*') " " else tile.letter.toString(),
            color = Color.DarkGray,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun RackTile(tile: LetterTile, isSelected: Boolean, onClick: () -> Unit) {
    // Selected tiles grow from 44 dp to 48 dp, which still fits inside the 56 dp rack row.
    Box(
        modifier = Modifier
            .size(if (isSelected) 48.dp else 44.dp)
            .background(
                if (isSelected) MaterialTheme.colorScheme.secondary else Color(0xFFFFE082),
                shape = RoundedCornerShape(6.dp)
            )
            .border(1.dp, Color(0x33000000), RoundedCornerShape(6.dp))
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // The letter sits in the center while the score below is aligned to the bottom-end corner
        // of the same box.
        Text(
            if (tile.letter == '*') "★" else tile.letter.toString(),
            color = Color.DarkGray,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            tile.score.toString(),
            modifier = Modifier.align(Alignment.BottomEnd).padding(2.dp),
            color = Color.DarkGray,
            fontSize = 9.sp
        )
    }
}

/**
 * This `when` covers every enum constant with no `else`, so adding a multiplier will fail to
 * compile until it gets a color here. Word multipliers use reds and letter multipliers use blues.
 */
private fun multiplierColor(m: CellMultiplier): Color = when (m) {
    CellMultiplier.TRIPLE_WORD -> Color(0xFFD9534F)
    CellMultiplier.DOUBLE_WORD -> Color(0xFFE8A1A0)
    CellMultiplier.TRIPLE_LETTER -> Color(0xFF2E7DB6)
    CellMultiplier.DOUBLE_LETTER -> Color(0xFF8FC1E3)
    CellMultiplier.NONE -> Color(0xFFEFE7D2)
}

/**
 * The labels pair one-to-one with the colors in `multiplierColor`. Any new constant needs a branch
 * here as well.
 */
private fun multiplierLabel(m: CellMultiplier): String? = when (m) {
    CellMultiplier.TRIPLE_WORD -> "TW"
    CellMultiplier.DOUBLE_WORD -> "DW"
    CellMultiplier.TRIPLE_LETTER -> "TL"
    CellMultiplier.DOUBLE_LETTER -> "DL"
    CellMultiplier.NONE -> null
}
