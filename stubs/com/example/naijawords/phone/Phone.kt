// Stand-in for the phone: starts MainActivity under Robolectric (Android's framework on the JVM)
// and shows the activity's content in a phone-sized desktop window. The README's start command runs it.
package com.example.naijawords.phone

import androidx.activity.compose.ActivityContent
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.example.naijawords.MainActivity
import java.awt.GraphicsEnvironment
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Phone {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        application {
            val state = rememberWindowState(width = 400.dp, height = 800.dp)
            Window(onCloseRequest = ::exitApplication, state = state, title = "Naija Words") {
                ActivityContent(activity)
            }
        }
    }
}

fun main() {
    // Robolectric makes AWT headless; initialise it with a display first.
    System.setProperty("java.awt.headless", "false")
    GraphicsEnvironment.isHeadless()
    JUnitCore.runClasses(Phone::class.java).failures.forEach { println(it.trace) }
}
