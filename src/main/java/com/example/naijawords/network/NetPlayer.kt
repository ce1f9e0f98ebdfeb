package com.example.naijawords.network

/** One seat of a room as the server shows it. */
data class NetPlayer(val name: String, val avatar: String, val score: Int, val isBot: Boolean, val isYou: Boolean)
