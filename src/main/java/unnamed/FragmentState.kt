package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A Fragment whose subclasses build their view from (inflater, container) and set it up in
 * onViewCreated(view); the saved state is not handed on.
 */
abstract class FragmentState : Fragment() {
    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View

    open fun onViewCreated(view: View) {}

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateView(inflater, container)

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }
}
