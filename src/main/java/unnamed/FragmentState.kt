package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A Fragment whose subclasses build their view from (inflater, container) and set it up in
 * onViewCreated(view); the saved state is not handed on. A probe-list tab also says whether it is
 * measuring and measures again on request.
 */
abstract class FragmentState : Fragment() {
    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View

    open fun onViewCreated(view: View) {}

    /** Whether the tab is measuring; its activity's "measure again" is off meanwhile. */
    open val probing: Boolean get() = false

    /** Measures the tab's list again, skipping cached results. */
    open fun probeAgain() {}

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateView(inflater, container)

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }
}
