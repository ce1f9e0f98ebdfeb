/*
 * Exposes the game server's JSON endpoints as suspend functions that run on the IO dispatcher.
 * Every request goes through http, which sends it, reads the reply body and throws ApiException
 * for non-2xx codes. Each room call first gets a bearer token from ensureRegistered, which
 * registers once and then reuses the token cached in UserPreferences. Room replies become NetState
 * through parseState, which uses parsePlacements for the board, while lobby is fetched without a
 * token.
 */
package com.example.naijawords.network

import com.example.naijawords.data.UserPreferences
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Minimal HTTP client for the NaijaWords multiplayer server. Uses the Android built-in
 * HttpURLConnection + org.json.
 */
object ApiClient {

    /** The game server's address; the system property naijawords.server points it elsewhere. */
    private val BASE: String get() = System.getProperty("naijawords.server") ?: "https://game-server.example"

    /** Performs an HTTP call. Returns parsed JSON (always an object). Throws ApiException on non-2xx. */
    private fun http(method: String, path: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val url = URL(BASE + path)
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Timeouts are in milliseconds: 15 seconds to connect and 20 seconds to read.
            connectTimeout = 15000
            readTimeout = 20000
            setRequestProperty("Accept", "application/json")
            // A null or blank token sends no Authorization header, as in the register and lobby
            // calls.
            if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                // The body must be written before responseCode is read below, because reading it
                // sends the request.
                outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
        }
        // A network failure surfaces here as an IOException, not as ApiException.
        val code = conn.responseCode
        // An error reply with no error body reads as blank, so it still ends in ApiException.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        conn.disconnect()
        // A non-JSON body makes JSONObject throw JSONException, even on an error code, before the
        // status check runs.
        val json = if (text.isNotBlank()) JSONObject(text) else JSONObject()
        if (code !in 200..299) {
            // The server's "error" field becomes the message; without it a 404 reads "HTTP 404".
            throw ApiException(code, json.optString("error", "HTTP $code"))
        }
        return json
    }

    // ---------- Registration ----------

    suspend fun ensureRegistered(): String = withContext(Dispatchers.IO) {
        val existing = UserPreferences.authToken
        // A cached token skips registration, so /register runs only while no token is stored.
        if (existing.isNotBlank()) return@withContext existing

        val body = JSONObject()
            .put("device_id", UserPreferences.deviceId)
            .put("name", UserPreferences.playerName.ifBlank { "Player" })
            .put("avatar", UserPreferences.avatarEmoji)
        val res = http("POST", "/register", body)
        // getString throws if the reply has no token, leaving the stored token blank so the next
        // call registers again; a missing user_id stores 0.
        UserPreferences.authToken = res.getString("token")
        UserPreferences.userId = res.optInt("user_id")
        // The token is read back from preferences and becomes the result of withContext.
        UserPreferences.authToken
    }

    // ---------- Rooms ----------

    suspend fun createRoom(mode: String, language: String): NetState = withContext(Dispatchers.IO) {
        val token = ensureRegistered()
        val body = JSONObject().put("mode", mode).put("language", language)
        val res = http("POST", "/rooms", body, token)
        parseState(res)
    }

    suspend fun joinRoom(code: String): NetState = withContext(Dispatchers.IO) {
        val token = ensureRegistered()
        // Room codes are uppercased, so "ab12" and "AB12" reach the same room.
        parseState(http("POST", "/rooms/${code.uppercase()}/join", JSONObject(), token))
    }

    suspend fun state(code: String, since: Int): NetState = withContext(Dispatchers.IO) {
        val token = ensureRegistered()
        parseState(http("GET", "/rooms/${code.uppercase()}/state?since=$since", null, token))
    }

    suspend fun move(code: String, type: String, placements: List<NetPlacement>): NetState =
        withContext(Dispatchers.IO) {
            val token = ensureRegistered()
            val arr = JSONArray()
            placements.forEach { p ->
                arr.put(JSONObject().put("r", p.r).put("c", p.c).put("letter", p.letter.toString()))
            }
            val body = JSONObject().put("type", type).put("placements", arr)
            parseState(http("POST", "/rooms/${code.uppercase()}/move", body, token))
        }

    // ---- Hint ----

    suspend fun hint(code: String): HintResult = withContext(Dispatchers.IO) {
        val token = ensureRegistered()
        val j = http("POST", "/rooms/${code.uppercase()}/hint", JSONObject(), token)
        val cell = j.optJSONObject("cell")
        // With no "cell" object the hint letter is '?' and both coordinates fall back to -1.
        val ch = cell?.optString("letter")?.firstOrNull()?.uppercaseChar() ?: '?'
        HintResult(ch, cell?.optInt("r") ?: -1, cell?.optInt("c") ?: -1,
            if (j.isNull("word")) null else j.optString("word"), j.optInt("coins"))
    }

    suspend fun endGame(code: String): NetState = withContext(Dispatchers.IO) {
        val token = ensureRegistered()
        parseState(http("POST", "/rooms/${code.uppercase()}/end", JSONObject(), token))
    }

    // ---------- Lobby ----------

    suspend fun lobby(): List<LobbyRoom> = withContext(Dispatchers.IO) {
        val res = http("GET", "/lobby")
        val arr = res.optJSONArray("rooms") ?: JSONArray()
        (0 until arr.length()).map {
            // Missing fields in a lobby entry become empty strings.
            arr.getJSONObject(it).let { o -> LobbyRoom(o.optString("code"), o.optString("owner"), o.optString("language")) }
        }
    }

    // ---------- Parsing ----------

    private fun parseState(j: JSONObject): NetState {
        val players = ArrayList<NetPlayer>()
        val pa = j.optJSONArray("players") ?: JSONArray()
        for (i in 0 until pa.length()) {
            val p = pa.getJSONObject(i)
            players.add(
                NetPlayer(
                    name = p.optString("name"),
                    avatar = p.optString("avatar"),
                    score = p.optInt("score"),
                    isBot = p.optBoolean("is_bot"),
                    isYou = p.optBoolean("is_you")
                )
            )
        }
        val rack = ArrayList<Char>()
        val ra = j.optJSONArray("your_rack") ?: JSONArray()
        for (i in 0 until ra.length()) {
            val s = ra.optString(i)
            // Only the first character is kept, uppercased, so "ab" becomes 'A', and empty entries
            // are skipped.
            if (s.isNotEmpty()) rack.add(s[0].uppercaseChar())
        }
        return NetState(
            code = j.optString("code"),
            version = j.optInt("version"),
            status = j.optString("status"),
            finished = j.optBoolean("finished", false),
            winner = if (j.isNull("winner")) null else j.optString("winner"),
            youWon = if (j.isNull("you_won")) null else j.optBoolean("you_won"),
            language = j.optString("language"),
            yourTurn = j.optBoolean("your_turn"),
            tilesInBag = j.optInt("tiles_in_bag"),
            board = parsePlacements(j.optJSONArray("board") ?: JSONArray()),
            players = players,
            yourRack = rack,
            message = j.optString("message").ifBlank { null }
        )
    }

    private fun parsePlacements(a: JSONArray): List<NetPlacement> {
        val out = ArrayList<NetPlacement>()
        for (i in 0 until a.length()) {
            val o = a.getJSONObject(i)
            val l = o.optString("letter")
            // Entries with an empty letter are dropped, and a missing row or column defaults to 0.
            if (l.isNotEmpty()) out.add(NetPlacement(o.optInt("r"), o.optInt("c"), l[0].uppercaseChar()))
        }
        return out
    }
}
