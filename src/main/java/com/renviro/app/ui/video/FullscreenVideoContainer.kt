package com.renviro.app.ui.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** The frame that holds a page's HTML5 fullscreen video view above the whole screen. */
class FullscreenVideoContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    companion object {
        /** Makes [view] fill its parent again (after a rotation or a configuration change). */
        @JvmStatic
        fun applyFullscreenLayout(view: View) {
            val params = view.layoutParams ?: LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams = params
            view.requestLayout()
        }
    }
}
