package com.example.naijawords.network

/** A friends room still waiting for a second player. */
data class LobbyRoom(val code: String, val owner: String, val language: String)
