package com.renviro.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView
import kotlin.math.abs

/**
 * The home page's scroll view: pulling down while it is scrolled to the top runs [onPullToSearch]
 * once per gesture, if [canPull] answers true. The gesture is watched as it passes to the children,
 * so a pull that starts on the grid or a card counts too; the children still get every touch.
 */
class PullToSearchScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ScrollView(context, attrs) {
    var canPull: Function0<*>? = null
    var onPullToSearch: Function0<*>? = null

    private var startX = 0f
    private var startY = -1f
    private var pulled = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                pulled = false
            }
            MotionEvent.ACTION_MOVE -> {
                val threshold = 64 * resources.displayMetrics.density
                val dy = ev.y - startY
                // A mostly horizontal drag is no pull.
                if (!pulled && startY >= 0 && scrollY == 0 && dy > threshold && dy > abs(ev.x - startX) && canPull?.invoke() == true) {
                    pulled = true
                    onPullToSearch?.invoke()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startY = -1f
        }
        return super.dispatchTouchEvent(ev)
    }
}
