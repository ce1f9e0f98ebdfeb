package com.example.naijawords.models

/** A tile: its letter ('*' for a blank) and its points. */
data class LetterTile(val letter: Char, val score: Int)
