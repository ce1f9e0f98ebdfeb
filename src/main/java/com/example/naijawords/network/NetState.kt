package com.example.naijawords.network

/** Mirrors the server's public-per-seat game snapshot. */
data class NetState(
    val code: String,
    val version: Int,
    val status: String,
    val finished: Boolean,
    val winner: String?,
    val youWon: Boolean?,
    val language: String,
    val yourTurn: Boolean,
    val tilesInBag: Int,
    val board: List<NetPlacement>,
    val players: List<NetPlayer>,
    val yourRack: List<Char>,
    val message: String?
)
