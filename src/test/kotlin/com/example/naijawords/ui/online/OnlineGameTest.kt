/*
 * Plays the online modes against GameServer run in-process on a free loopback port. The
 * naijawords.server system property is set to the server's URL before each launch. The server
 * answers on its own threads, so every step that awaits a reply waits with a timeout. The last two
 * tests point the app at no server, and at one that returns a bare 404.
 */
package com.example.naijawords.ui.online

import androidx.compose.ui.test.DesktopComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import com.example.naijawords.freshInstall
import com.example.naijawords.runApp
import com.example.naijawords.placeFirstTile
import com.example.naijawords.rack
import com.example.naijawords.tilesOnBoard
import com.example.naijawords.textAfter
import com.example.naijawords.server.GameServer
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class OnlineGameTest {
    private lateinit var server: GameServer

    @Before
    fun setUp() {
        server = GameServer().start()
        System.setProperty("naijawords.server", server.baseUrl)
        freshInstall().apply { onboardingDone = true; playerName = "Ada" }
    }

    @After
    fun tearDown() = server.stop()

    /** Opens Quick Match from the House tab and waits for the first turn. */
    private fun DesktopComposeUiTest.quickMatch() {
        onNodeWithText("Quick Match").performClick()
        waitUntilAtLeastOneExists(hasText("Your Turn", substring = true), 10_000)
    }

    /** Ends the game from its top bar, confirmed with Yes, and waits for the game-over card. */
    private fun DesktopComposeUiTest.endGame(result: String) {
        onNodeWithContentDescription("End Game").performClick()
        onNodeWithText("Yes").performClick()
        // With nothing scored, both seats tie at 0, so the server finishes without a winner and
        // the app shows a draw.
        waitUntilAtLeastOneExists(hasText(result), 10_000)
    }

    @Test
    fun quickMatchWordScoresTurnComesBackAndHintFollows() = runApp {
        quickMatch()
        val rack = rack()
        assertEquals(7, rack.size)
        listOf(7 * 15 + 6, 7 * 15 + 7).forEach { placeFirstTile(it) }
        // Cells 111 and 112 are (7,6) and the centre (7,7). The centre double word doubles both
        // tiles' points, so tiles worth 1 and 2 give 6.
        val score = (rack[0].second + rack[1].second) * 2
        onNodeWithText("Submit").performClick()
        // The server's bot seat passes at once, so the turn returns to Ada with the bot still on 0
        // and only her two tiles on the board.
        waitUntil(timeoutMillis = 10_000) { textAfter("Ada") == "$score" }
        onNodeWithText("Your Turn", substring = true).assertIsDisplayed()
        assertEquals(2, tilesOnBoard())
        assertEquals(7, rack().size)

        onNodeWithText("?").performClick()
        waitUntilAtLeastOneExists(hasText("Try: ", substring = true), 10_000)
    }

    @Test
    fun offAxisTurnIsRefusedWithTheServersMessageThenEnd() = runApp {
        quickMatch()
        // (7,7) and (8,6) share no row or column, so ScoreCalculator refuses them and the server
        // answers 400 with this message before writing to its board.
        listOf(7 * 15 + 7, 8 * 15 + 6).forEach { placeFirstTile(it) }
        onNodeWithText("Submit").performClick()
        waitUntilAtLeastOneExists(hasText("Invalid placement"), 10_000)
        assertEquals(2, tilesOnBoard())

        endGame("It's a Draw")
        onNodeWithText("OK").performClick()
        waitForIdle()
        onNodeWithText("Welcome Back!").assertIsDisplayed()
    }

    @Test
    fun secondQuickMatchIsANewGame() = runApp {
        quickMatch()
        endGame("It's a Draw")
        onNodeWithText("OK").performClick()
        quickMatch()
        onNodeWithText("Pass").assertIsEnabled()
        onNodeWithText("It's a Draw").assertDoesNotExist()
    }

    @Test
    fun friendsRoomIsListedInTheLobbyStartsWhenAPadiJoinsAndPassHandsTheTurnOn() = runApp {
        onNodeWithText("Friends").performClick()
        onNodeWithText("Play with Friends").performClick()
        // A friends room waits with one seat until someone joins, and the lobby lists only rooms
        // that are still waiting.
        waitUntilAtLeastOneExists(hasText("Waiting for your opponent…"), 10_000)
        waitForIdle()
        val code = textAfter("Room Code")
        assertEquals(5, code.length)

        onNodeWithContentDescription("back").performClick()
        waitUntilAtLeastOneExists(hasText("Room • $code"), 10_000)
        // Reopening the room from the lobby adds no second seat, because the server's join returns
        // the seat a user already holds.
        onNodeWithText("Room • $code").performClick()
        waitUntilAtLeastOneExists(hasText("Waiting for your opponent…"), 10_000)

        // A different device_id makes the server create a second user, Bola, whose token
        // authorises the join.
        val token = post("/register", JSONObject().put("device_id", "padi").put("name", "Bola").put("avatar", "🦁"), null)
            .getString("token")
        post("/rooms/$code/join", JSONObject(), token)
        // Joining activates the room with turn 0, the creator's seat, so Ada moves first.
        waitUntilAtLeastOneExists(hasText("Your Turn", substring = true), 10_000)
        onNodeWithText("Bola").assertIsDisplayed()

        onNodeWithText("Pass").performClick()
        waitUntilAtLeastOneExists(hasText("Opponent's Turn", substring = true), 10_000)
        // Bola is a person, not the bot, so after Ada passes the turn stays with Bola and Pass is
        // disabled.
        onNodeWithText("Pass").assertIsNotEnabled()
    }

    @Test
    fun dailyChallengePlayNowOpensABotGameAndBackReturnsToIt() = runApp {
        onNodeWithText("Daily Challenge").performClick()
        onNodeWithText("Find 5 words with the letter Z").assertIsDisplayed()
        onNodeWithText("PLAY NOW").performClick()
        waitUntilAtLeastOneExists(hasText("Naija Bot"), 10_000)
        onNodeWithContentDescription("back").performClick()
        onNodeWithText("PLAY NOW").assertIsDisplayed()
    }

    @Test
    fun unknownCodeShowsTheServersError() = runApp {
        onNodeWithText("Friends").performClick()
        onNodeWithText("Room Code").performTextInput("zzzzzz")
        // The field is expected to upper-case its input and keep only five characters, the length
        // of a room code.
        onNodeWithText("ZZZZZ").assertIsDisplayed()
        onNodeWithText("Join").performClick()
        // The server has no room ZZZZZ and answers 404 with {"error": "Room not found"}, which the
        // app shows.
        waitUntilAtLeastOneExists(hasText("Room not found"), 10_000)
    }

    @Test
    fun noServerShowsTheNetworkError() {
        server.stop()
        runApp {
            onNodeWithText("Quick Match").performClick()
            waitUntilAtLeastOneExists(hasText("Network error. Check connection."), 20_000)
        }
    }

    @Test
    fun errorWithoutABodyShowsItsStatus() {
        val bare = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Every path gets 404 with response length -1, which HttpServer sends as a reply with no
        // body.
        bare.createContext("/") { it.sendResponseHeaders(404, -1); it.close() }
        bare.start()
        System.setProperty("naijawords.server", "http://127.0.0.1:${bare.address.port}")
        try {
            runApp {
                onNodeWithText("Quick Match").performClick()
                waitUntilAtLeastOneExists(hasText("HTTP 404"), 10_000)
            }
        } finally {
            bare.stop(0)
        }
    }

    /**
     * Posts JSON as a second device would, with an optional Bearer token. A reply that is not 2xx
     * makes inputStream throw, which fails the test.
     */
    private fun post(path: String, body: JSONObject, token: String?): JSONObject {
        val conn = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
    }
}
