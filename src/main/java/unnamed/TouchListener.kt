package unnamed

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Touch listeners of MainActivity's views. On a tab's WebView it keeps the last touch position in
 * [coords] (for the long-click handler) and hands each event to [onTouch]; on the title row it
 * feeds the events to a [GestureDetector]. Neither consumes the event, so the view's own handling
 * (scrolling, clicks) goes on.
 */
class TouchListener private constructor(
    private val coords: FloatArray?,
    private val onTouch: ((MotionEvent) -> Any?)?,
    private val detector: GestureDetector?,
) : View.OnTouchListener {
    constructor(coords: FloatArray, onTouch: (MotionEvent) -> Any?) : this(coords, onTouch, null)

    @Suppress("UNUSED_PARAMETER")
    constructor(detector: GestureDetector, kind: Int) : this(null, null, detector)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (detector != null) {
            detector.onTouchEvent(event)
            return false
        }
        coords?.let {
            it[0] = event.x
            it[1] = event.y
        }
        onTouch?.invoke(event)
        return false
    }
}
