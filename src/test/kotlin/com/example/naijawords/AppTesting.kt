/*
 * Test helpers that start the real MainActivity under Robolectric, show its content in a desktop
 * Compose test scene, and drive it through the semantics tree. runApp must come first in each
 * test, because it sets the backInput that pressBack uses. The finders rely on the screen's
 * structure: board cells are the children of the one node with collection info, and rack tiles are
 * clickables with exactly two texts. textAfter returns the first text when the label is absent,
 * since indexOf gives -1.
 */
package com.example.naijawords

import androidx.activity.compose.ActivityContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.DesktopComposeUiTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runDesktopComposeUiTest
import androidx.navigationevent.NavigationEventDispatcher
import androidx.navigationevent.NavigationEventDispatcherOwner
import androidx.navigationevent.NavigationEventInput
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import com.example.naijawords.data.UserPreferences
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Forgets the prefs that an earlier test stored (UserPreferences keeps the first context it is
 * given) and binds them to this test's application, so that each test starts as a new install.
 */
fun freshInstall(): UserPreferences {
    // Relies on a static field named prefs, set with a null receiver; renaming it makes
    // getDeclaredField throw NoSuchFieldException.
    UserPreferences::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
    // Binds to the application Robolectric created for this test.
    UserPreferences.init(RuntimeEnvironment.getApplication())
    return UserPreferences
}

/** A back gesture the test can send, as the phone's back button does; NavDisplay listens to it. */
private class BackInput : NavigationEventInput() { fun press() = dispatchOnBackCompleted() }

/**
 * Set by runApp; pressBack before any runApp throws UninitializedPropertyAccessException.
 */
private lateinit var backInput: BackInput

/** Starts MainActivity as the system does and shows its content in a phone-sized test scene. */
@OptIn(ExperimentalTestApi::class)
fun runApp(block: suspend DesktopComposeUiTest.(MainActivity) -> Unit) = runDesktopComposeUiTest(400, 800) {
    // setup() takes the activity through create, start and resume, so onCreate has already run
    // init, setLocale and setContent.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // A new dispatcher for each run, provided through the composition local, so back events from
    // BackInput reach this content.
    val owner = object : NavigationEventDispatcherOwner {
        override val navigationEventDispatcher = NavigationEventDispatcher()
    }
    // Registering the input with the dispatcher lets press() emit a completed back gesture.
    backInput = BackInput().also { owner.navigationEventDispatcher.addInput(it) }
    // ActivityContent shows the content the activity set in onCreate inside this test scene.
    setContent { CompositionLocalProvider(LocalNavigationEventDispatcherOwner provides owner) { ActivityContent(activity) } }
    // The test body runs only after the content is set, with the activity at hand.
    block(activity)
}

/** Presses the phone's back button. */
@OptIn(ExperimentalTestApi::class)
fun DesktopComposeUiTest.pressBack() {
    backInput.press()
    // Waits for recomposition so the test sees the screen after the back step.
    waitForIdle()
}

/** The text shown right after [label], such as a player badge's score after its name. */
@OptIn(ExperimentalTestApi::class)
fun DesktopComposeUiTest.textAfter(label: String): String =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }
        .let { it[it.indexOf(label) + 1] }

/** Taps a rack tile by the letter and points on its face (the first one, where several match). */
@OptIn(ExperimentalTestApi::class)
fun DesktopComposeUiTest.tapRackTile(face: Char, points: Int) =
    onAllNodes(hasClickAction() and hasText(face.toString()) and hasText(points.toString()))[0].performClick()

/** Taps the board cell at [index] (row * 15 + col). */
@OptIn(ExperimentalTestApi::class)
fun DesktopComposeUiTest.tapCell(index: Int) =
    onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.CollectionInfo)).onChildren()[index].performClick()

/** The rack as the screen shows it: each tile's face and points, in order (the clickables that show both). */
@OptIn(ExperimentalTestApi::class)
fun DesktopComposeUiTest.rack(): List<Pair<Char, Int>> =
    onAllNodes(hasClickAction()).fetchSemanticsNodes().mapNotNull { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }
            ?.takeIf { it.size == 2 }?.let { (face, points) -> face.single() to points.toInt() }
    }

/** Taps the first tile on the rack, then the board cell at [index]. */
@OptIn(ExperimentalTestApi::class)
fun DesktopComposeUiTest.placeFirstTile(index: Int) {
    // rack() lists tiles in order, so this takes the first; tapRackTile then finds it again by
    // face and points, so with two equal tiles the first match is tapped.
    rack()[0].let { (face, points) -> tapRackTile(face, points) }
    // The tile must be selected before the cell tap, or the cell tap places nothing.
    tapCell(index)
}

/** How many board cells show a tile: a one-character face, where empty premium cells show two-letter labels. */
@OptIn(ExperimentalTestApi::class)
fun DesktopComposeUiTest.tilesOnBoard(): Int =
    onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.CollectionInfo)).onChildren().fetchSemanticsNodes()
        .count { it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.length == 1 }
