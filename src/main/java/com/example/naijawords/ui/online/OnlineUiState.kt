/*
 * Holds a snapshot of an online match as the screen reads it. It combines fields copied from the
 * server by apply with local-only staging: placed, selectedRackIndex and hintCells. The derived
 * properties are computed from those fields on every read.
 */
package com.example.naijawords.ui.online

import com.example.naijawords.network.NetPlacement
import com.example.naijawords.network.NetPlayer

/** UI state for an online match. */
data class OnlineUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val code: String = "",
    val status: String = "",
    val version: Int = -1,
    val finished: Boolean = false,
    val winner: String? = null,
    val youWon: Boolean? = null,
    val yourTurn: Boolean = false,
    val tilesInBag: Int = 0,
    val players: List<NetPlayer> = emptyList(),
    val committed: List<NetPlacement> = emptyList(),
    val rack: List<Char> = emptyList(),
    val placed: Map<Int, Char> = emptyMap(),      // placed this turn: cell -> tile
    val selectedRackIndex: Int? = null,
    val hintCells: Set<Int> = emptySet(),
    val message: String? = null,
) {
    /**
     * Removes one matching letter for each staged tile, so duplicates are counted correctly: rack
     * [A, A, B] with placed {5: 'A'} gives [A, B].
     */
    val workingRack: List<Char> get() = rack.toMutableList().apply { placed.values.forEach { remove(it) } }
    /**
     * Requires at least one staged tile, the player's turn and an "active" status; submit checks
     * this first.
     */
    val canSubmit: Boolean get() = yourTurn && placed.isNotEmpty() && status == "active"
    val you: NetPlayer? get() = players.firstOrNull { it.isYou }
    val opponent: NetPlayer? get() = players.firstOrNull { !it.isYou }
}
