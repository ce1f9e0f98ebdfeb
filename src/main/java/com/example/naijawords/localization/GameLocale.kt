/*
 * Names are parsed back with valueOf at launch; declaration order is the onboarding list order.
 */
package com.example.naijawords.localization

/** The interface languages, each with the flag the top bar shows. */
enum class GameLocale(val flag: String) {
    ENGLISH("🇬🇧"),
    PIDGIN("🇳🇬"),
}
