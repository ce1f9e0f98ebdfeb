// Stand-in for androidx.activity.ComponentActivity (Google's Maven, not reachable here):
// an android.app.Activity that owns a ViewModelStore, as the app's view models need.
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Unlike AndroidX's ComponentActivity, this is not a LifecycleOwner, and its store is never
 * cleared.
 */
open class ComponentActivity : Activity(), ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()

    /** What setContent was given; rendered by [androidx.activity.compose.ActivityContent]. */
    var content: (@Composable () -> Unit)? = null
}
