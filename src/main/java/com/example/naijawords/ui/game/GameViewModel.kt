/*
 * Runs a whole local game in memory. A shuffled bag feeds the player's rack, kept in GameUiState,
 * and a hidden bot rack. Taps move tiles between rack and board, and this turn's cells are tracked
 * in placed. submitWord scores them with ScoreCalculator, refills the rack, then runs botTurn,
 * which plays one tile and hands the turn back. Every change goes through the single StateFlow,
 * and publish keeps placed and the button flags in step.
 */
package com.example.naijawords.ui.game

import androidx.lifecycle.ViewModel
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.game.BoardLayout
import com.example.naijawords.game.ScoreCalculator
import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.models.LetterTile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

private const val SIZE = 15
private const val RACK_SIZE = 7

/** What GameScreen shows of a local game against the bot. */
data class GameUiState(
    val playerName: String = "",
    val playerAvatar: String = "",
    val playerScore: Int = 0,
    val opponentName: String = "Naija Bot",
    val opponentAvatar: String = "🤖",
    val opponentScore: Int = 0,
    val isPlayerTurn: Boolean = true,
    val tilesInBag: Int = 0,
    /** 225 cells, index = row * 15 + col. */
    val board: List<BoardCell> = emptyList(),
    val playerRack: List<LetterTile> = emptyList(),
    val selectedTileIndex: Int? = null,
    val canRecall: Boolean = false,
    val canSubmit: Boolean = false,
    val message: String? = null
)

/**
 * Local game on this device against a simple bot. All state lives here; the bot answers
 * synchronously inside submitWord / passTurn, so the turn is the player's again when they return.
 */
class GameViewModel : ViewModel() {

    /**
     * Shuffled once at construction. draw takes from the end, so the shuffled order is the draw
     * order.
     */
    private val bag = LetterDistribution.fullBag().shuffled().toMutableList()
    /**
     * Property initialisers run in order: bag must exist before this draw, and the bot takes its
     * seven tiles before the player's rack is drawn below.
     */
    private val botRack = draw(RACK_SIZE).toMutableList()

    /** Board indices the player has covered this turn; their tiles are already on the board. */
    private var placed: Set<Int> = emptySet()

    /**
     * Each cell's premium comes from index / 15 as the row and index % 15 as the column; for
     * example, index 112 is row 7, col 7, the centre.
     */
    private val _uiState = MutableStateFlow(
        GameUiState(
            playerName = UserPreferences.playerName.ifBlank { "Player" },
            playerAvatar = UserPreferences.avatarEmoji,
            board = List(SIZE * SIZE) { BoardCell(it, BoardLayout.multiplierAt(it / SIZE, it % SIZE)) },
            playerRack = draw(RACK_SIZE),
            tilesInBag = bag.size
        )
    )
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    /** Takes up to n tiles from the bag; fewer when it runs low. */
    private fun draw(n: Int): List<LetterTile> = List(minOf(n, bag.size)) { bag.removeAt(bag.lastIndex) }

    /** Sets this turn's placed cells and updates the state, keeping canRecall / canSubmit in step. */
    private fun publish(nowPlaced: Set<Int>, change: (GameUiState) -> GameUiState) {
        // placed is assigned before the update so the flag computation sees the new set. canSubmit
        // also needs the player's turn; canRecall does not.
        placed = nowPlaced
        _uiState.update {
            val s = change(it)
            s.copy(canRecall = placed.isNotEmpty(), canSubmit = s.isPlayerTurn && placed.isNotEmpty())
        }
    }

    // ---- placement interaction -------------------------------------------

    fun onTileSelected(index: Int) = _uiState.update {
        // Tapping the already selected tile deselects it.
        if (index !in it.playerRack.indices) it
        else it.copy(selectedTileIndex = if (it.selectedTileIndex == index) null else index)
    }

    /**
     * A tap on a filled cell lifts a tile placed this turn back to the rack. A tap on an empty
     * cell puts the selected rack tile there. Every tap is ignored when it is not the player's
     * turn.
     */
    fun onCellTap(cell: BoardCell) {
        val s = _uiState.value
        if (!s.isPlayerTurn) return
        val idx = cell.index
        val onBoard = s.board[idx].tile
        if (onBoard != null) {
            // Only this turn's tiles go back to the rack; committed tiles stay.
            if (idx !in placed) return
            // The lifted tile is appended to the end of the rack, not put back in its old slot.
            publish(placed - idx) {
                it.copy(board = it.board.withTile(idx, null), playerRack = it.playerRack + onBoard, selectedTileIndex = null)
            }
            return
        }
        // With nothing selected, or a selected index that is stale after the rack shrank, the tap
        // does nothing.
        val sel = s.selectedTileIndex ?: return
        val tile = s.playerRack.getOrNull(sel) ?: return
        // The tile leaves the rack by position, so duplicates of the same letter elsewhere on the
        // rack stay.
        publish(placed + idx) {
            it.copy(
                board = it.board.withTile(idx, tile),
                playerRack = it.playerRack.filterIndexed { i, _ -> i != sel },
                selectedTileIndex = null
            )
        }
    }

    /**
     * The selection is cleared because the old index would now point at a different tile.
     */
    fun shuffleRack() = _uiState.update { it.copy(playerRack = it.playerRack.shuffled(), selectedTileIndex = null) }

    /** Puts every tile placed this turn back on the rack. */
    fun recallTiles() {
        // Sorted, so tiles rejoin the rack in board order. The tiles are read from the old board
        // s.board while the fold builds the cleared one.
        val back = placed.sorted()
        publish(emptySet()) { s ->
            s.copy(
                board = back.fold(s.board) { b, i -> b.withTile(i, null) },
                playerRack = s.playerRack + back.mapNotNull { s.board[it].tile },
                selectedTileIndex = null
            )
        }
    }

    // ---- moves ------------------------------------------------------------

    fun passTurn() {
        // Recalling first returns this turn's tiles to the rack before the bot looks at the board.
        if (!_uiState.value.isPlayerTurn) return
        recallTiles()
        botTurn()
    }

    fun submitWord() {
        val s = _uiState.value
        // canSubmit already requires the player's turn and at least one placed tile.
        if (!s.canSubmit) return
        // null means ScoreCalculator rejected the placement. The tiles stay on the board so the
        // player can move or recall them.
        val result = ScoreCalculator.evaluate(s.board, placed)
        if (result == null) {
            _uiState.update { it.copy(message = "Invalid word placement") }
            return
        }
        // Placed tiles already left the rack. Example: playing five tiles leaves 2, so 5 are
        // drawn, or fewer if the bag is short.
        val refill = draw(RACK_SIZE - s.playerRack.size)
        // Clearing placed commits the tiles: they stay on the board but can no longer be tapped
        // back to the rack.
        publish(emptySet()) {
            it.copy(
                playerScore = it.playerScore + result.score,
                playerRack = it.playerRack + refill,
                tilesInBag = bag.size,
                selectedTileIndex = null,
                message = "${result.word} +${result.score}"
            )
        }
        // The bot plays synchronously before submitWord returns.
        botTurn()
    }

    fun consumeMessage() = _uiState.update { it.copy(message = null) }

    // ---- bot --------------------------------------------------------------

    /**
     * The bot tries each rack tile on each empty cell and plays the single tile that scores best
     * next to the board, or passes when none scores. It then refills and the turn comes back.
     */
    private fun botTurn() {
        // Reads the board after the player's move was published.
        val board = _uiState.value.board
        var best: Triple<Int, Int, Int>? = null // rack index, cell, score
        for ((r, tile) in botRack.withIndex()) {
            for (cell in board.indices) {
                if (board[cell].tile != null) continue
                // Each try scores a copy of the board with only this tile counted as placed. A
                // null result means no valid word, so that cell is skipped. This is up to 7 × 225
                // evaluations.
                val score = ScoreCalculator.evaluate(board.withTile(cell, tile), setOf(cell))?.score ?: continue
                // Strict > keeps the first best found, scanning rack order first and then cell
                // index.
                if (best == null || score > best.third) best = Triple(r, cell, score)
            }
        }
        // Copied into a val so the update lambda below captures a stable, non-null move.
        val move = best
        if (move != null) {
            val tile = botRack.removeAt(move.first)
            // Refills after the removal, so the bot's rack goes back to seven while the bag lasts.
            botRack += draw(RACK_SIZE - botRack.size)
            _uiState.update {
                it.copy(board = it.board.withTile(move.second, tile), opponentScore = it.opponentScore + move.third)
            }
        }
        // Runs even when the bot passes. Passing placed unchanged keeps the player's turn state
        // and recomputes both flags with isPlayerTurn true.
        publish(placed) { it.copy(isPlayerTurn = true, tilesInBag = bag.size) }
    }
}

/**
 * Copies the whole 225-cell list on each change, so earlier states are never mutated.
 */
private fun List<BoardCell>.withTile(index: Int, tile: LetterTile?): List<BoardCell> =
    toMutableList().also { it[index] = it[index].copy(tile = tile) }
