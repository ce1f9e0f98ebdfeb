package com.example.naijawords.models

/** Premium square kinds on the board. */
enum class CellMultiplier { NONE, DOUBLE_LETTER, TRIPLE_LETTER, DOUBLE_WORD, TRIPLE_WORD }
