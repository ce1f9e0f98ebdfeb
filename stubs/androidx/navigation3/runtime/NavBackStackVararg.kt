// Stand-in for navigation3's Android-only rememberNavBackStack(vararg NavKey): the desktop
// artifact has only the overload that takes a SavedStateConfiguration. Plain remember.
package androidx.navigation3.runtime

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Not kept across recreation, unlike navigation3's saveable stack.
 */
@Composable
fun rememberNavBackStack(vararg elements: NavKey): NavBackStack<NavKey> = remember { NavBackStack(*elements) }
