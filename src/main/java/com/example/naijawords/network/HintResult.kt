/*
 * Normalises a server hint: a null word or a negative coordinate makes it not found, with an empty
 * word and no placements.
 */
package com.example.naijawords.network

/** A hint: one rack [letter] for cell ([r], [c]) that makes [word]; no word means nothing was found. */
class HintResult(val letter: Char, val r: Int, val c: Int, word: String?, val coins: Int) {
    val found: Boolean = word != null && r >= 0 && c >= 0
    val word: String = word.orEmpty()
    val placements: List<NetPlacement> = if (found) listOf(NetPlacement(r, c, letter)) else emptyList()
}
