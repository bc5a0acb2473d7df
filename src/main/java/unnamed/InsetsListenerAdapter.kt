/*
 * Adapts an androidx insets listener to the framework View listener by converting the insets to
 * WindowInsetsCompat and back.
 */
package unnamed

import android.view.View
import android.view.WindowInsets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/** Lets an androidx insets listener stand as the framework View.OnApplyWindowInsetsListener. */
class InsetsListenerAdapter(private val listener: OnApplyWindowInsetsListener) : View.OnApplyWindowInsetsListener {
    /**
     * Falls back to the incoming insets when the listener's result has no framework form.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets =
        listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets, v)).toWindowInsets() ?: insets
}
