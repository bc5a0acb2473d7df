package com.renviro.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * The home page's scroll view: pulling down while it is scrolled to the top runs [onPullToSearch]
 * once per gesture, if [canPull] answers true.
 */
class PullToSearchScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ScrollView(context, attrs) {
    var canPull: Function0<*>? = null
    var onPullToSearch: Function0<*>? = null

    private var startY = -1f
    private var pulled = false

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                pulled = false
            }
            MotionEvent.ACTION_MOVE -> {
                val threshold = 64 * resources.displayMetrics.density
                if (!pulled && startY >= 0 && scrollY == 0 && ev.y - startY > threshold && canPull?.invoke() == true) {
                    pulled = true
                    onPullToSearch?.invoke()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startY = -1f
        }
        return super.onTouchEvent(ev)
    }
}
