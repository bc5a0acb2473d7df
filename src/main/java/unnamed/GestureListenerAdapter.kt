package unnamed

import android.view.GestureDetector
import android.view.MotionEvent
import com.renviro.app.MainActivity
import com.renviro.app.ui.novel.NovelActivity
import kotlin.math.abs

/**
 * Gestures on a view, by kind. Kind 1 (MainActivity's title row): a horizontal fling switches to
 * the neighbouring tab, to the left the next one, to the right the previous one. Kind 2 (the novel
 * reader in horizontal mode): to the left the next page, to the right the previous one.
 */
class GestureListenerAdapter(private val target: Any, private val kind: Int) : GestureDetector.SimpleOnGestureListener() {
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (kind !in 1..2 || e1 == null) return false
        val dx = e2.x - e1.x
        // A mostly vertical or short move is no tab switch or page turn.
        if (abs(dx) < 120f || abs(dx) < 2 * abs(e2.y - e1.y)) return false
        if (kind == 2) return true.also { (target as NovelActivity).turnPage(dx < 0) }
        val activity = target as MainActivity
        if (!activity.sessionActive) return false
        val current = activity.session.currentIndex
        activity.switchToTab(if (dx < 0) current + 1 else current - 1)
        return true
    }
}
