package com.example.naijawords.data

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * Lightweight persisted player prefs backed by SharedPreferences.
 * Holds onboarding completion, the chosen display name + emoji avatar,
 * a locally-generated device id, auth data, the locale and the
 * heritage-mode toggle.
 */
object UserPreferences {

    private const val PREFS = "naijawords_prefs"
    private const val KEY_DONE = "onboarding_done"
    private const val KEY_NAME = "player_name"
    private const val KEY_AVATAR = "player_avatar"
    private const val KEY_DEVICE = "device_id"
    private const val KEY_TOKEN = "auth_token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_HERITAGE = "heritage_mode"
    private const val KEY_LOCALE = "locale"

    /**
     * Null until init runs. Before that every getter returns its default and every setter drops
     * the write without error.
     */
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Only the first call takes effect, so calling init again is harmless. The application
        // context avoids holding an Activity in this singleton.
        if (prefs == null) {
            prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        }
    }

    var onboardingDone: Boolean
        get() = prefs?.getBoolean(KEY_DONE, false) ?: false
        set(value) { prefs?.edit()?.putBoolean(KEY_DONE, value)?.apply() }

    var playerName: String
        get() = prefs?.getString(KEY_NAME, "") ?: ""
        set(value) { prefs?.edit()?.putString(KEY_NAME, value)?.apply() }

    var avatarEmoji: String
        get() = prefs?.getString(KEY_AVATAR, "🧑🏾") ?: "🧑🏾"
        set(value) { prefs?.edit()?.putString(KEY_AVATAR, value)?.apply() }

    /** Locale name, "ENGLISH" by default. */
    var localeName: String
        get() = prefs?.getString(KEY_LOCALE, "ENGLISH") ?: "ENGLISH"
        set(value) { prefs?.edit()?.putString(KEY_LOCALE, value)?.apply() }

    /** Stable per-install player id, generated once on first access. */
    val deviceId: String
        get() {
            val existing = prefs?.getString(KEY_DEVICE, null)
            // A blank stored value counts as missing and is replaced. Before init nothing is
            // stored, so each access yields a new id.
            if (!existing.isNullOrBlank()) return existing
            val id = "and-${UUID.randomUUID()}"
            // apply() writes asynchronously, so the id is returned before it reaches disk.
            prefs?.edit()?.putString(KEY_DEVICE, id)?.apply()
            return id
        }

    /** Stored auth token (blank when none is set). */
    var authToken: String
        get() = prefs?.getString(KEY_TOKEN, "") ?: ""
        set(value) { prefs?.edit()?.putString(KEY_TOKEN, value)?.apply() }

    /**
     * 0 means no user id has been stored.
     */
    var userId: Int
        get() = prefs?.getInt(KEY_USER_ID, 0) ?: 0
        set(value) { prefs?.edit()?.putInt(KEY_USER_ID, value)?.apply() }

    /** Heritage-mode toggle. */
    var heritageMode: Boolean
        get() = prefs?.getBoolean(KEY_HERITAGE, false) ?: false
        set(value) { prefs?.edit()?.putBoolean(KEY_HERITAGE, value)?.apply() }
}
