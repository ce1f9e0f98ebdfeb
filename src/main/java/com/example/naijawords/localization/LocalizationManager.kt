/*
 * Holds the game's current display language as observable state and turns string keys into text
 * for that language. setLocale is the single write path: it updates the private MutableStateFlow,
 * which is exposed read-only as locale, and then stores the locale's enum name through
 * UserPreferences.localeName. toggleLocale only picks the other locale and delegates to setLocale,
 * so toggles are stored the same way. translate reads locale.value at the moment it is called and
 * looks the key up in a fixed table of per-locale maps. Because it reads a snapshot, text must be
 * translated again whenever locale emits a new value, or it stays in the old language.
 */
package com.example.naijawords.localization

import com.example.naijawords.data.UserPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * As a Kotlin object there is one instance per process, so every screen shares the same locale
 * state and translation table.
 */
object LocalizationManager {
    /**
     * The flow starts at ENGLISH. This object only writes UserPreferences.localeName and never
     * reads it back, so any stored choice must be applied through setLocale from elsewhere.
     */
    private val _locale = MutableStateFlow(GameLocale.ENGLISH)
    /**
     * Collectors get the current value at once and then each change. StateFlow drops assignments
     * equal to the current value, so setting the same locale twice wakes no collectors.
     */
    val locale: StateFlow<GameLocale> = _locale.asStateFlow()

    fun setLocale(newLocale: GameLocale) {
        // The flow is updated first, so observers can already see the new locale before the
        // preference write below has run.
        _locale.value = newLocale
        // The enum constant's name is stored as text; for example, PIDGIN is saved as the string
        // "PIDGIN". This write happens on every call, even when the locale did not change.
        UserPreferences.localeName = newLocale.name
    }

    fun toggleLocale() {
        // Any value other than ENGLISH maps back to ENGLISH. For example, ENGLISH becomes PIDGIN,
        // and PIDGIN becomes ENGLISH.
        val newLocale = if (_locale.value == GameLocale.ENGLISH) {
            GameLocale.PIDGIN
        } else {
            GameLocale.ENGLISH
        }
        // Going through setLocale instead of assigning _locale directly keeps the flow update and
        // the stored preference together.
        setLocale(newLocale)
    }

    /**
     * The table is keyed first by locale, then by string key. A key missing from one locale's map
     * does not fall back to the English entry: translate returns the raw key. So each key the UI
     * uses must appear in both maps. Some entries are identical in both languages, such as "score"
     * mapping to "Score".
     */
    private val translations: Map<GameLocale, Map<String, String>> = mapOf(
        GameLocale.ENGLISH to mapOf(
            "welcome" to "Welcome Back!",
            "your_turn" to "Your Turn",
            "score" to "Score",
            "daily_reward" to "Daily Reward",
            "nav_home" to "Home",
            "nav_play" to "Play",
            "nav_friends" to "Friends",
            "nav_store" to "Store",
            "nav_profile" to "Profile",
            "btn_play" to "Play Word",
            "btn_shuffle" to "Shuffle",
            "btn_exchange" to "Exchange Tiles",
            "btn_hint" to "Hint",
            "btn_recall" to "Recall",
            "btn_pass" to "Pass",
            "tiles_left" to "Tiles left",
            "tile_values" to "Tile Values",
            "home_tile_values" to "Tile Values",
            "ob_welcome" to "The Naija word game",
            "ob_choose_language" to "Choose your language",
            "ob_enter_name" to "What's your name?",
            "ob_name_hint" to "Enter name",
            "ob_pick_avatar" to "Pick your avatar",
            "ob_continue" to "Continue",
            "ob_back" to "Back",
            "ob_start" to "Start Playing",
            "ob_welcome_title" to "Welcome to Naija Words",
            "ob_welcome_sub" to "The #1 word game for every Padi.",
            "ob_oya_start" to "Let's Start!",
            "ob_played_before" to "I've played before",
            "ob_how_play" to "How do you want to play?",
            "ob_how_play_sub" to "English for the classic vibe, or Pidgin for the heritage feel.",
            "ob_standard_mode" to "Standard Mode",
            "ob_standard_desc" to "Global vocabulary, dictionary-accurate words.",
            "ob_heritage_mode" to "Heritage Mode",
            "ob_heritage_desc" to "Slangs, local proverbs, and the flow of Naija streets.",
            "ob_howto_title" to "Easy Like Dodo",
            "ob_howto_desc" to "Join tiles to score. Special squares give big boost!",
            "opponent_turn" to "Opponent's Turn",
            "waiting_padi" to "Waiting for your opponent…",
            "room_code" to "Room Code",
            "share_code" to "Share this code with your padi to join",
            "create_room_title" to "Start a new game",
            "create_room" to "Create Room",
            "join_room_title" to "Join a game",
            "join_room" to "Join",
            "end_game" to "End Game",
            "end_game_confirm" to "End this game now?",
            "result_win" to "You Win! 🎉",
            "result_lose" to "You Lose",
            "result_draw" to "It's a Draw",
            "go_home" to "Home",
            "refresh" to "Refresh",
            "open_games" to "Open Games",
            "no_open_games" to "No open games yet. Create one!",
            "coming_soon" to "Coming soon!",
            "dc_today_task" to "TODAY TASK",
            "dc_task_sample" to "Find 5 words with the letter Z",
            "dc_reward" to "Reward",
            "dc_win_gems" to "Win 50 Gems",
            "dc_progress" to "Progress",
            "dc_play_now" to "PLAY NOW",
            "dc_streak" to "Current Streak",
            "dc_total_points" to "Total Points",
            "dc_top_challengers" to "Top Challengers",
            "dc_daily_wins" to "Daily Wins",
            "notif_coins" to "You earned 50 coins!",
            "notif_challenge" to "New challenge available!",
            "home_title" to "Naija Words",
            "home_quick" to "Quick Match",
            "home_friends" to "Play with Friends",
            "home_daily" to "Daily Challenge",
            "home_tournament" to "Tournament",
            "friends_title" to "Friend List",
            "friends_online" to "Online Now",
            "friends_chat" to "Chat",
            "friends_invite" to "Invite Friends",
            "store_title" to "Shop",
            "store_skins" to "Tile Skins",
            "store_buy" to "Unlock",
            "store_equipped" to "Equipped",
            "skin_ankara" to "Ankara Pattern",
            "skin_gwg" to "Green White Green",
            "skin_neon" to "Lagos Neon",
            "skin_gold" to "Afrobeat Gold",
            "currency_coins" to "Coins",
            "currency_gems" to "Gems",
            "play_vs_bot" to "Play vs Bot",
            "play_online" to "Play",
            "online" to "Online Match",
            "yes" to "Yes",
            "no" to "No",
            "play_local" to "Play on this Device"
        ),
        GameLocale.PIDGIN to mapOf(
            "welcome" to "Welcome Back O!",
            "your_turn" to "Na Your Turn",
            "score" to "Score",
            "daily_reward" to "Daily Gift",
            "nav_home" to "House",
            "nav_play" to "Play",
            "nav_friends" to "Padi Dem",
            "nav_store" to "Shop",
            "nav_profile" to "My Profile",
            "btn_play" to "Put Word",
            "btn_shuffle" to "Mix Am",
            "btn_exchange" to "Change Tile",
            "btn_hint" to "Show Hint",
            "btn_recall" to "Carry Back",
            "btn_pass" to "I Rest",
            "tiles_left" to "Tile remain",
            "tile_values" to "Tile Points",
            "home_tile_values" to "Tile Points",
            "ob_welcome" to "The Naija word game O!",
            "ob_choose_language" to "Choose your language",
            "ob_enter_name" to "Wetin be your name?",
            "ob_name_hint" to "Type your name",
            "ob_pick_avatar" to "Choose your avatar",
            "ob_continue" to "Continue",
            "ob_back" to "Go Back",
            "ob_start" to "Make We Play",
            "ob_welcome_title" to "Welcome to Naija Words",
            "ob_welcome_sub" to "The #1 word game for every Padi.",
            "ob_oya_start" to "Oya, Start!",
            "ob_played_before" to "I don play before",
            "ob_how_play" to "How you wan play am?",
            "ob_how_play_sub" to "English for classic vibe, Pidgin for real heritage feel.",
            "ob_standard_mode" to "Standard Mode",
            "ob_standard_desc" to "Global words, dictionary-correct play.",
            "ob_heritage_mode" to "Heritage Mode",
            "ob_heritage_desc" to "Slangs, local proverbs, and Naija street flow.",
            "ob_howto_title" to "Easy Like Dodo",
            "ob_howto_desc" to "Join tiles to score. Special square dey give big boost!",
            "opponent_turn" to "Na Im Turn",
            "waiting_padi" to "Dey wait for your padi…",
            "room_code" to "Room Code",
            "share_code" to "Send dis code give your padi make e join",
            "create_room_title" to "Start new game",
            "create_room" to "Create Room",
            "join_room_title" to "Join game",
            "join_room" to "Join",
            "end_game" to "End Game",
            "end_game_confirm" to "You wan end dis game now?",
            "result_win" to "Na You Win! 🎉",
            "result_lose" to "You Lose o",
            "result_draw" to "Una Draw",
            "go_home" to "House",
            "refresh" to "Refresh",
            "open_games" to "Games Wey Dey",
            "no_open_games" to "No game dey. Create one!",
            "coming_soon" to "E dey come soon!",
            "dc_today_task" to "TODAY TASK",
            "dc_task_sample" to "Find 5 words wey get letter Z",
            "dc_reward" to "Reward",
            "dc_win_gems" to "Win 50 Gems",
            "dc_progress" to "Progress",
            "dc_play_now" to "PLAY NOW",
            "dc_streak" to "Current Streak",
            "dc_total_points" to "Total Points",
            "dc_top_challengers" to "Top Challengers",
            "dc_daily_wins" to "Daily Wins",
            "notif_coins" to "You don get 50 coins!",
            "notif_challenge" to "New challenge don land!",
            "home_title" to "Naija Words",
            "home_quick" to "Quick Match",
            "home_friends" to "Play with Padi Dem",
            "home_daily" to "Daily Challenge",
            "home_tournament" to "Competition",
            "friends_title" to "Padi List",
            "friends_online" to "Online Now",
            "friends_chat" to "Chat",
            "friends_invite" to "Invite Padi",
            "store_title" to "Shop",
            "store_skins" to "Tile Skins",
            "store_buy" to "Unlock",
            "store_equipped" to "Equipped",
            "skin_ankara" to "Ankara Pattern",
            "skin_gwg" to "Green White Green",
            "skin_neon" to "Lagos Neon",
            "skin_gold" to "Afrobeat Gold",
            "currency_coins" to "Coins",
            "currency_gems" to "Gems",
            "play_vs_bot" to "Play Against Bot",
            "play_online" to "Play",
            "online" to "Online Match",
            "yes" to "Yes",
            "no" to "No",
            "play_local" to "Play for dis Phone"
        )
    )

    /**
     * For example, translate("btn_pass") returns "Pass" under ENGLISH and "I Rest" under PIDGIN.
     * translate("unknown_key") returns "unknown_key" under either locale, so a mistyped key shows
     * up on screen as its own text instead of failing.
     */
    fun translate(key: String): String {
        // The lookup has two steps: first the locale's map, then the key. A null at either step
        // falls through to the elvis operator and returns the key unchanged, so this function
        // never returns null or throws for an unknown key.
        return translations[locale.value]?.get(key) ?: key
    }
}
