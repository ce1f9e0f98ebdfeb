/*
 * One board tile: row r, column c and its letter.
 */
package com.example.naijawords.network

data class NetPlacement(val r: Int, val c: Int, val letter: Char)
