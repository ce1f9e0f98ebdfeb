/*
 * Drives an online word-game match whose real state lives on the server and is reached through
 * ApiClient. On creation it creates or joins a room and copies the returned NetState into
 * OnlineUiState through apply. It then polls every 2.5 seconds and reapplies the state only when
 * the server's version number changes. Tiles the player stages are kept in placed, keyed by the
 * flat cell index row * BOARD_SIZE + col, until submit turns them back into row and column
 * placements. pass, hint and endGame each send one request and fold either the result or an error
 * message into the same state flow.
 */
package com.example.naijawords.ui.online

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.ApiException
import com.example.naijawords.network.NetPlacement
import com.example.naijawords.network.NetState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Board side length, so cell indices run from 0 to 224; row 2, column 3 is cell 2 * 15 + 3 = 33.
 */
const val BOARD_SIZE = 15

/** Online word game. mode = "bot" | "friends" | "join". Server owns state. */
class OnlineGameViewModel(
    private val mode: String,
    private val joinCode: String?
) : ViewModel() {

    /**
     * Read from the preference each time it is used, so a new room takes whatever setting holds
     * when it is created: "both" in heritage mode, otherwise "en".
     */
    private val language: String get() = if (UserPreferences.heritageMode) "both" else "en"

    private val _uiState = MutableStateFlow(OnlineUiState())
    val uiState: StateFlow<OnlineUiState> = _uiState.asStateFlow()
    private var pollJob: Job? = null

    /**
     * Any mode other than "join" or "friends" creates a bot room. Polling starts only after the
     * first state arrives, because startPolling needs a non-blank room code.
     */
    init {
        viewModelScope.launch {
            try {
                val state = when (mode) {
                    "join" -> ApiClient.joinRoom(joinCode!!.uppercase())
                    "friends" -> ApiClient.createRoom("friends", language)
                    else -> ApiClient.createRoom("bot", language)
                }
                apply(state, clearPlaced = true)
                startPolling()
            } catch (e: ApiException) {
                // An ApiException shows its own message, and any other failure gets a generic
                // network text; both clear loading so the error can be shown.
                _uiState.update { it.copy(error = e.message, loading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = "Network error. Check connection.", loading = false) }
            }
        }
    }

    fun startPolling() {
        // A call while a loop is still active does nothing, so the loop is never duplicated.
        if (pollJob?.isActive == true) return
        if (_uiState.value.code.isBlank()) return          // nothing to poll yet
        pollJob = viewModelScope.launch {
            while (isActive) {
                // The wait comes before each request, so the first refresh happens 2.5 seconds
                // after polling starts.
                delay(2500)
                val s = _uiState.value
                // Once the game is finished the loop ends and leaves the job inactive, so a later
                // startPolling call could launch it again.
                if (s.finished) break
                try {
                    // An unchanged version leaves the state (staged tiles, hint) untouched. Any
                    // failure is swallowed so one bad poll never ends the loop.
                    ApiClient.state(s.code, s.version).takeIf { it.version != s.version }?.let { apply(it, clearPlaced = true) }
                } catch (_: Exception) { /* keep polling */ }
            }
        }
    }

    fun stopPolling() {
        // Setting pollJob to null after cancelling lets a later startPolling call launch a fresh
        // loop.
        pollJob?.cancel()
        pollJob = null
    }

    /**
     * Overwrites every field that comes from the server and always resets the hint cells and rack
     * selection. clearPlaced decides whether staged tiles survive; every caller here passes true.
     * A null server message keeps the previous message instead of clearing it.
     */
    private fun apply(state: NetState, clearPlaced: Boolean) {
        _uiState.update {
            it.copy(
                loading = false, error = null,
                code = state.code, status = state.status, version = state.version,
                finished = state.finished, winner = state.winner, youWon = state.youWon,
                yourTurn = state.yourTurn, tilesInBag = state.tilesInBag, players = state.players,
                committed = state.board, rack = state.yourRack,
                placed = if (clearPlaced) emptyMap() else it.placed,
                hintCells = emptySet(),
                selectedRackIndex = null,
                message = state.message ?: it.message
            )
        }
    }

    // ---- placement interaction -------------------------------------------

    fun selectRack(index: Int) = _uiState.update {
        // Tapping the tile that is already selected deselects it.
        it.copy(selectedRackIndex = if (it.selectedRackIndex == index) null else index)
    }

    /**
     * Tapping a cell where a tile is staged picks that tile back up. Tapping an empty cell drops
     * the selected tile there: with selectedRackIndex 1 and workingRack [A, B, C], tapping row 0,
     * column 4 stores 4 -> 'B'.
     */
    fun onCellTap(row: Int, col: Int) {
        val s = _uiState.value
        if (!s.yourTurn) return
        val cell = row * BOARD_SIZE + col
        // Cells already holding a committed tile can't be changed
        if (s.committed.any { it.r == row && it.c == col }) return
        // Removing the cell from placed returns its letter to workingRack, because that property
        // is derived from placed.
        if (s.placed.containsKey(cell)) {
            _uiState.update { it.copy(placed = it.placed - cell, hintCells = emptySet()) }
            return
        }
        val sel = s.selectedRackIndex ?: return
        // The index points into workingRack, the rack minus staged letters, not into rack. An
        // out-of-range index does nothing.
        val letter = s.workingRack.getOrNull(sel) ?: return
        _uiState.update {
            it.copy(placed = it.placed + (cell to letter), selectedRackIndex = null, hintCells = emptySet())
        }
    }

    /**
     * Changes only local staging; the server is not contacted.
     */
    fun recall() = _uiState.update {
        it.copy(placed = emptyMap(), selectedRackIndex = null, hintCells = emptySet())
    }

    // ---- moves ------------------------------------------------------------

    fun submit() {
        // The snapshot fixes the room code and placements at the moment of the call. On failure
        // the staged tiles stay in place and only the message is set.
        val s = _uiState.value
        if (!s.canSubmit) return
        // Turns flat indices back into coordinates, so cell 33 becomes row 2, column 3.
        val plays = s.placed.map { (idx, ch) -> NetPlacement(idx / BOARD_SIZE, idx % BOARD_SIZE, ch) }
        viewModelScope.launch {
            try {
                val next = ApiClient.move(s.code, "place", plays)
                apply(next, clearPlaced = true)
            } catch (e: ApiException) {
                _uiState.update { it.copy(message = e.message) }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Network error") }
            }
        }
    }

    fun pass() {
        val s = _uiState.value
        if (!s.yourTurn || s.status != "active") return
        // Staged tiles are cleared before the request, so they are not restored if the pass fails.
        recall()
        viewModelScope.launch {
            try {
                val next = ApiClient.move(s.code, "pass", emptyList())
                apply(next, clearPlaced = true)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Network error") }
            }
        }
    }

    fun hint() {
        val s = _uiState.value
        if (!s.yourTurn) return
        viewModelScope.launch {
            try {
                val h = ApiClient.hint(s.code)
                if (h.found) {
                    _uiState.update {
                        // Hint cells are stored as flat indices, the same form as the keys of
                        // placed. Any tap that stages or removes a tile, or any later apply,
                        // clears them.
                        it.copy(hintCells = h.placements.map { p -> p.r * BOARD_SIZE + p.c }.toSet(),
                            message = "Try: ${h.word.uppercase()}")
                    }
                } else {
                    _uiState.update { it.copy(message = "No move found \u2014 try passing.") }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Hint unavailable") }
            }
        }
    }

    fun endGame() {
        val s = _uiState.value
        // Does nothing when the game is already over or no room exists yet.
        if (s.finished || s.code.isBlank()) return
        viewModelScope.launch {
            try {
                val next = ApiClient.endGame(s.code)
                apply(next, clearPlaced = true)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Could not end game") }
            }
        }
    }

    /**
     * Because apply keeps the old message when the server sends none, a message stays until this
     * is called or a new one arrives.
     */
    fun consumeMessage() = _uiState.update { it.copy(message = null) }

    override fun onCleared() {
        stopPolling()
        super.onCleared()
    }
}
