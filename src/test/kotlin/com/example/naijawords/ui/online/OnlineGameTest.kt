package com.example.naijawords.ui.online

import androidx.compose.ui.test.DesktopComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.naijawords.MainActivity
import com.example.naijawords.freshInstall
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.runApp
import com.example.naijawords.tapCell
import com.example.naijawords.tapRackTile
import com.example.naijawords.textAfter
import com.example.naijawords.server.GameServer
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    private fun MainActivity.game(key: String) =
        ViewModelProvider.create(this)[key, OnlineGameViewModel::class]

    /** Stages the first rack tile on each of [cells] in turn, tapping the rack and then the board. */
    private fun DesktopComposeUiTest.stage(vm: OnlineGameViewModel, vararg cells: Pair<Int, Int>) = cells.forEach { (r, c) ->
        tapRackTile(vm.uiState.value.workingRack[0], LetterDistribution.pointsFor(vm.uiState.value.workingRack[0]))
        tapCell(r * 15 + c)
    }

    /** Opens Quick Match from the House tab and waits for the first turn. */
    private fun DesktopComposeUiTest.quickMatch(activity: MainActivity): OnlineGameViewModel {
        onNodeWithText("Quick Match").performClick()
        waitUntil(timeoutMillis = 10_000) { activity.viewModelStore.keys().isNotEmpty() }
        return activity.game("online:bot:").also { vm -> waitUntil(timeoutMillis = 10_000) { vm.uiState.value.yourTurn } }
    }

    @Test
    fun quickMatchWordScoresTurnComesBackAndHintFollows() = runApp { activity ->
        val vm = quickMatch(activity)
        onNodeWithText("Your Turn", substring = true).assertIsDisplayed()
        val rack = vm.uiState.value.rack
        assertEquals(7, rack.size)
        stage(vm, 7 to 6, 7 to 7)
        val score = (LetterDistribution.pointsFor(rack[0]) + LetterDistribution.pointsFor(rack[1])) * 2
        onNodeWithText("Submit").performClick()
        waitUntil(timeoutMillis = 10_000) { vm.uiState.value.committed.size == 2 && vm.uiState.value.yourTurn }
        assertEquals(score, vm.uiState.value.you!!.score)
        assertEquals("$score", textAfter("Ada"))
        assertEquals(7, vm.uiState.value.rack.size)

        onNodeWithText("?").performClick()
        waitUntil(timeoutMillis = 10_000) { vm.uiState.value.hintCells.size == 1 }
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Try: ", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun offAxisTurnIsRefusedWithTheServersMessageThenPassAndEnd() = runApp { activity ->
        val vm = quickMatch(activity)
        stage(vm, 7 to 7, 8 to 6)
        onNodeWithText("Submit").performClick()
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Invalid placement")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(2, vm.uiState.value.placed.size)

        val version = vm.uiState.value.version
        onNodeWithText("Pass").performClick()
        waitUntil(timeoutMillis = 10_000) { vm.uiState.value.version > version && vm.uiState.value.yourTurn }
        assertTrue(vm.uiState.value.placed.isEmpty())

        onNodeWithContentDescription("End Game").performClick()
        onNodeWithText("Yes").performClick()
        waitUntil(timeoutMillis = 10_000) { vm.uiState.value.finished }
        onNodeWithText("It's a Draw").assertIsDisplayed()
        onNodeWithText("OK").performClick()
        waitForIdle()
        onNodeWithText("Welcome Back!").assertIsDisplayed()
    }

    @Test
    fun friendsRoomIsListedInTheLobbyAndStartsWhenAPadiJoins() = runApp { activity ->
        onNodeWithText("Friends").performClick()
        onNodeWithText("Play with Friends").performClick()
        waitUntil(timeoutMillis = 10_000) { activity.viewModelStore.keys().isNotEmpty() }
        val code = activity.game("online:friends:").also { vm -> waitUntil(timeoutMillis = 10_000) { vm.uiState.value.code.isNotEmpty() } }
            .uiState.value.code
        onNodeWithText(code).assertIsDisplayed()
        onNodeWithText("Waiting for your opponent…").assertIsDisplayed()

        onNodeWithContentDescription("back").performClick()
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Room • $code")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Room • $code").performClick()
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Waiting for your opponent…")).fetchSemanticsNodes().isNotEmpty() }

        val token = post("/register", JSONObject().put("device_id", "padi").put("name", "Bola").put("avatar", "🦁"), null)
            .getString("token")
        post("/rooms/$code/join", JSONObject(), token)
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Your Turn", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Bola").assertIsDisplayed()
    }

    @Test
    fun dailyChallengePlayNowOpensABotGameAndBackReturnsToIt() = runApp {
        onNodeWithText("Daily Challenge").performClick()
        onNodeWithText("Find 5 words with the letter Z").assertIsDisplayed()
        onNodeWithText("PLAY NOW").performClick()
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Naija Bot")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("back").performClick()
        onNodeWithText("PLAY NOW").assertIsDisplayed()
    }

    @Test
    fun unknownCodeShowsTheServersError() = runApp {
        onNodeWithText("Friends").performClick()
        onNodeWithText("Room Code").performTextInput("zzzzzz")
        onNodeWithText("ZZZZZ").assertIsDisplayed()
        onNodeWithText("Join").performClick()
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Room not found")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun noServerShowsTheNetworkError() {
        server.stop()
        runApp {
            onNodeWithText("Quick Match").performClick()
            waitUntil(timeoutMillis = 20_000) { onAllNodes(hasText("Network error. Check connection.")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    private fun post(path: String, body: JSONObject, token: String?): JSONObject {
        val conn = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
    }
}
