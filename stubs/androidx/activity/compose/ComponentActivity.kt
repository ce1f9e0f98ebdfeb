// Stand-in for androidx.activity.compose.setContent (Google's Maven, not reachable here): it keeps
// the content, and ActivityContent renders it (in a desktop window or a test) with the activity as
// the LocalViewModelStoreOwner, so that viewModel() can create view models.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

/**
 * Unlike AndroidX, this sets no content view and ignores parent; nothing renders until
 * ActivityContent is called.
 */
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    this.content = content
}

@Composable
fun ActivityContent(activity: ComponentActivity) {
    CompositionLocalProvider(LocalViewModelStoreOwner provides activity) {
        activity.content?.invoke()
    }
}
