// A plain stand-in for the Naija Words game server, which can't be had here. It speaks the JSON
// API that network/ApiClient.kt calls, so the app's online code can run against it: the README
// command starts it on its own, and tests start it in-process with GameServer().start().
// State lives in memory only and is lost when the server stops.
package com.example.naijawords.server

import com.example.naijawords.game.BoardLayout
import com.example.naijawords.game.ScoreCalculator
import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.models.LetterTile
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val SIZE = 15
private const val RACK_SIZE = 7
private const val MAX_PASSES = 6
private const val CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
private const val BOT_NAME = "Naija Bot"
private const val BOT_AVATAR = "\uD83E\uDD16" // 🤖

/** A failure sent back as [status] with {"error": message}. */
private class HttpError(val status: Int, message: String) : Exception(message)

private class User(val id: Int, val deviceId: String, var name: String, var avatar: String)

/** A place at a room's table; a seat without a user is the bot. */
private class Seat(val user: User?, val name: String, val avatar: String) {
    val rack = ArrayList<Char>()
    var score = 0
    val isBot: Boolean get() = user == null
}

private class Room(val code: String, val mode: String, val language: String) {
    val bag = ArrayList<Char>()
    val board = arrayOfNulls<Char>(SIZE * SIZE)
    val seats = ArrayList<Seat>()
    var status = "waiting"
    var turn = 0
    var version = 1
    var passes = 0
    var message: String? = null
    var winner: Seat? = null // null when finished means a draw
}

class GameServer(port: Int = 0) {
    private val requestedPort = port
    private val lock = Any()
    private val random = SecureRandom()
    private val usersByDevice = HashMap<String, User>()
    private val usersByToken = HashMap<String, User>()
    private val rooms = LinkedHashMap<String, Room>()
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The bound port; only known after [start]. */
    val port: Int get() = http?.address?.port ?: throw IllegalStateException("Server not started")
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(): GameServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        val pool = Executors.newFixedThreadPool(4)
        server.createContext("/") { handle(it) }
        server.executor = pool
        server.start()
        http = server
        executor = pool
        return this
    }

    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
    }

    // ---------- HTTP plumbing ----------

    private fun handle(ex: HttpExchange) {
        val (status, reply) = try {
            200 to route(ex)
        } catch (e: HttpError) {
            e.status to errorJson(e.message)
        } catch (e: JSONException) {
            400 to errorJson("Invalid JSON")
        } catch (e: Exception) {
            500 to errorJson("Server error: ${e.message}")
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun errorJson(message: String?) = JSONObject().put("error", message ?: "Error")

    private fun route(ex: HttpExchange): JSONObject {
        val method = ex.requestMethod
        val parts = ex.requestURI.path.split('/').filter { it.isNotEmpty() }
        val text = ex.requestBody.bufferedReader(Charsets.UTF_8).use { it.readText() }
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        synchronized(lock) {
            if (parts == listOf("register") && method == "POST") return register(body)
            if (parts == listOf("lobby") && method == "GET") return lobby()
            if (parts == listOf("rooms") && method == "POST") return createRoom(authenticate(ex), body)
            if (parts.size == 3 && parts[0] == "rooms") {
                val action = method to parts[2]
                if (action !in ROOM_ACTIONS) throw HttpError(404, "Not found")
                val user = authenticate(ex)
                val room = rooms[parts[1].uppercase()] ?: throw HttpError(404, "Room not found")
                return when (action.second) {
                    "join" -> join(room, user)
                    "state" -> stateFor(room, seatOf(room, user))
                    "move" -> move(room, seatOf(room, user), body)
                    "hint" -> hint(room, seatOf(room, user))
                    else -> end(room, seatOf(room, user))
                }
            }
            throw HttpError(404, "Not found")
        }
    }

    private fun authenticate(ex: HttpExchange): User {
        val header = ex.requestHeaders.getFirst("Authorization") ?: throw HttpError(401, "Missing token")
        return usersByToken[header.removePrefix("Bearer ").trim()] ?: throw HttpError(401, "Unknown token")
    }

    // ---------- Endpoints ----------

    private fun register(body: JSONObject): JSONObject {
        val deviceId = body.optString("device_id").trim()
        if (deviceId.isEmpty()) throw HttpError(400, "device_id is required")
        val name = body.optString("name").trim().ifEmpty { "Player" }
        val avatar = body.optString("avatar").ifEmpty { "\uD83D\uDE42" } // 🙂
        val user = usersByDevice.getOrPut(deviceId) { User(usersByDevice.size + 1, deviceId, name, avatar) }
        user.name = name
        user.avatar = avatar
        val token = UUID.randomUUID().toString()
        usersByToken[token] = user
        return JSONObject().put("token", token).put("user_id", user.id)
    }

    private fun lobby(): JSONObject {
        val list = JSONArray()
        rooms.values.filter { it.mode == "friends" && it.status == "waiting" }.forEach {
            list.put(JSONObject().put("code", it.code).put("owner", it.seats[0].name)
                .put("language", it.language))
        }
        return JSONObject().put("rooms", list)
    }

    private fun createRoom(user: User, body: JSONObject): JSONObject {
        val mode = body.optString("mode")
        if (mode != "bot" && mode != "friends") throw HttpError(400, "Unknown mode")
        val room = Room(newCode(), mode, body.optString("language").ifEmpty { "en" })
        room.bag.addAll(LetterDistribution.fullBag().map { it.letter }.shuffled(random))
        val me = seat(room, Seat(user, user.name, user.avatar))
        if (mode == "bot") {
            seat(room, Seat(null, BOT_NAME, BOT_AVATAR))
            room.status = "active"
        }
        rooms[room.code] = room
        return stateFor(room, me)
    }

    private fun join(room: Room, user: User): JSONObject {
        room.seats.firstOrNull { it.user === user }?.let { return stateFor(room, it) }
        if (room.status != "waiting") throw HttpError(409, "Room is not open")
        val me = seat(room, Seat(user, user.name, user.avatar))
        room.status = "active"
        room.turn = 0
        room.message = "${me.name} joined"
        room.version++
        return stateFor(room, me)
    }

    private fun move(room: Room, seat: Seat, body: JSONObject): JSONObject {
        if (room.status != "active") throw HttpError(400, "Game is not active")
        if (room.seats[room.turn] !== seat) throw HttpError(403, "Not your turn")
        when (body.optString("type")) {
            "pass" -> {
                room.passes++
                room.message = "${seat.name} passed"
                nextTurn(room)
            }
            "place" -> place(room, seat, body.optJSONArray("placements") ?: JSONArray())
            else -> throw HttpError(400, "Unknown move type")
        }
        room.version++
        return stateFor(room, seat)
    }

    private fun place(room: Room, seat: Seat, placements: JSONArray) {
        if (placements.length() == 0) throw HttpError(400, "No tiles placed")
        val placed = LinkedHashMap<Int, Char>()
        for (i in 0 until placements.length()) {
            val p = placements.getJSONObject(i)
            val r = p.optInt("r", -1)
            val c = p.optInt("c", -1)
            val letter = p.optString("letter").firstOrNull()?.uppercaseChar()
                ?: throw HttpError(400, "Missing letter")
            if (r !in 0 until SIZE || c !in 0 until SIZE) throw HttpError(400, "Cell out of range")
            val idx = r * SIZE + c
            if (room.board[idx] != null || idx in placed) throw HttpError(400, "Cell is occupied")
            placed[idx] = letter
        }
        val left = ArrayList(seat.rack)
        for (letter in placed.values) {
            if (!left.remove(letter)) throw HttpError(400, "Letter $letter is not on your rack")
        }
        val result = ScoreCalculator.evaluate(cells(room.board, placed), placed.keys.sorted().toSet())
            ?: throw HttpError(400, "Invalid placement")
        placed.forEach { (idx, letter) -> room.board[idx] = letter }
        seat.rack.clear()
        seat.rack.addAll(left)
        draw(room, seat)
        seat.score += result.score
        room.passes = 0
        room.message = "${result.word} +${result.score}"
        if (seat.rack.isEmpty() && room.bag.isEmpty()) finish(room) else nextTurn(room)
    }

    /** Tries every rack letter on every empty cell and returns the best single-tile turn. */
    private fun hint(room: Room, seat: Seat): JSONObject {
        if (room.status != "active") throw HttpError(400, "Game is not active")
        var best: ScoreCalculator.Result? = null
        var bestIdx = -1
        var bestLetter = ' '
        for (idx in 0 until SIZE * SIZE) {
            if (room.board[idx] != null) continue
            for (letter in seat.rack.distinct()) {
                val board = cells(room.board, mapOf(idx to letter))
                val result = ScoreCalculator.evaluate(board, setOf(idx)) ?: continue
                if (best == null || result.score > best.score) {
                    best = result
                    bestIdx = idx
                    bestLetter = letter
                }
            }
        }
        val reply = JSONObject().put("coins", 0)
        if (best == null) return reply.put("word", JSONObject.NULL)
        return reply.put("cell", placementJson(bestIdx, bestLetter)).put("word", best.word)
    }

    private fun end(room: Room, seat: Seat): JSONObject {
        if (room.status != "finished") {
            room.message = "${seat.name} ended the game"
            finish(room)
            room.version++
        }
        return stateFor(room, seat)
    }

    // ---------- Game rules ----------

    private fun newCode(): String {
        while (true) {
            val code = String(CharArray(5) { CODE_CHARS[random.nextInt(CODE_CHARS.length)] })
            if (code !in rooms) return code
        }
    }

    private fun seat(room: Room, seat: Seat): Seat {
        room.seats.add(seat)
        draw(room, seat)
        return seat
    }

    private fun draw(room: Room, seat: Seat) {
        while (seat.rack.size < RACK_SIZE && room.bag.isNotEmpty()) {
            seat.rack.add(room.bag.removeAt(room.bag.lastIndex))
        }
    }

    /** Hands the turn on; a bot seat passes at once, so the turn comes straight back. */
    private fun nextTurn(room: Room) {
        room.turn = (room.turn + 1) % room.seats.size
        if (room.seats[room.turn].isBot && room.passes < MAX_PASSES) {
            room.passes++
            room.turn = (room.turn + 1) % room.seats.size
        }
        if (room.passes >= MAX_PASSES) finish(room)
    }

    private fun finish(room: Room) {
        room.status = "finished"
        val top = room.seats.maxOf { it.score }
        val leaders = room.seats.filter { it.score == top }
        room.winner = if (leaders.size == 1) leaders[0] else null
    }

    /** The board as ScoreCalculator wants it, with this turn's [extra] tiles laid on top. */
    private fun cells(board: Array<Char?>, extra: Map<Int, Char>): List<BoardCell> =
        List(SIZE * SIZE) { idx ->
            val letter = extra[idx] ?: board[idx]
            val tile = letter?.let { LetterTile(it, LetterDistribution.pointsFor(it)) }
            BoardCell(idx, BoardLayout.multiplierAt(idx / SIZE, idx % SIZE), tile)
        }

    private fun placementJson(idx: Int, letter: Char): JSONObject =
        JSONObject().put("r", idx / SIZE).put("c", idx % SIZE).put("letter", letter.toString())

    private fun seatOf(room: Room, user: User): Seat =
        room.seats.firstOrNull { it.user === user } ?: throw HttpError(403, "You are not in this room")

    private fun stateFor(room: Room, me: Seat): JSONObject {
        val finished = room.status == "finished"
        val board = JSONArray()
        room.board.forEachIndexed { idx, letter ->
            if (letter != null) board.put(placementJson(idx, letter))
        }
        val players = JSONArray()
        room.seats.forEach {
            players.put(
                JSONObject().put("name", it.name).put("avatar", it.avatar).put("score", it.score)
                    .put("is_bot", it.isBot).put("is_you", it === me)
            )
        }
        return JSONObject()
            .put("code", room.code)
            .put("version", room.version)
            .put("status", room.status)
            .put("finished", finished)
            .put("winner", if (!finished) JSONObject.NULL else room.winner?.name ?: "Draw")
            .put("you_won", if (!finished) JSONObject.NULL else room.winner === me)
            .put("language", room.language)
            .put("your_turn", room.status == "active" && room.seats[room.turn] === me)
            .put("tiles_in_bag", room.bag.size)
            .put("board", board)
            .put("players", players)
            .put("your_rack", JSONArray(me.rack.map { it.toString() }))
            .put("message", room.message ?: "")
    }

    private companion object {
        val ROOM_ACTIONS = setOf(
            "POST" to "join", "GET" to "state", "POST" to "move", "POST" to "hint", "POST" to "end"
        )
    }
}

/** Starts the stand-in on 127.0.0.1 at the port in args[0] (default 8080) and prints its URL. */
fun main(args: Array<String>) {
    val server = GameServer(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
    println("Naija Words game server stand-in running at ${server.baseUrl}")
}
