/*
 * One table drives both the game bag and the tile values screen. Counts feed fullBag, and points
 * feed each tile and pointsFor.
 */
package com.example.naijawords.models

/** The standard English set of 100 tiles: each letter's count and points; '*' is a blank worth 0. */
object LetterDistribution {

    data class Entry(val letter: Char, val count: Int, val points: Int)

    /**
     * The counts add up to 100. A character missing from this table never reaches the bag, and
     * pointsFor gives it 0.
     */
    val entries: List<Entry> = listOf(
        Entry('A', 9, 1), Entry('B', 2, 3), Entry('C', 2, 3), Entry('D', 4, 2), Entry('E', 12, 1),
        Entry('F', 2, 4), Entry('G', 3, 2), Entry('H', 2, 4), Entry('I', 9, 1), Entry('J', 1, 8),
        Entry('K', 1, 5), Entry('L', 4, 1), Entry('M', 2, 3), Entry('N', 6, 1), Entry('O', 8, 1),
        Entry('P', 2, 3), Entry('Q', 1, 10), Entry('R', 6, 1), Entry('S', 4, 1), Entry('T', 6, 1),
        Entry('U', 4, 1), Entry('V', 2, 4), Entry('W', 2, 4), Entry('X', 1, 8), Entry('Y', 2, 4),
        Entry('Z', 1, 10), Entry('*', 2, 0),
    )

    /**
     * Case-insensitive linear search over the table; an unknown character scores 0 instead of
     * failing.
     */
    fun pointsFor(letter: Char): Int = entries.firstOrNull { it.letter == letter.uppercaseChar() }?.points ?: 0

    /** Every tile of the set, unshuffled. */
    fun fullBag(): List<LetterTile> = entries.flatMap { e -> List(e.count) { LetterTile(e.letter, e.points) } }
}
