package com.example.naijawords.ui.online

/**
 * Top-level so code elsewhere in this package can read it directly.
 */
const val BOARD_SIZE = 15
