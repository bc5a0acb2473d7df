/*
 * Wraps one track row's views and prepares, without starting, an endless spin of its progress
 * icon.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

/** Holder of one track row; its animator spins the download progress icon. */
public final class TrackViewHolder extends RecyclerView.ViewHolder {
    public final MusicTrackAdapter adapter;
    public final TrackViews views;
    public final ObjectAnimator animator;

    public TrackViewHolder(MusicTrackAdapter adapter, TrackViews views) {
        super(views.root);
        this.adapter = adapter;
        this.views = views;
        // One full turn per second at constant speed, repeating forever; nothing in this class
        // starts or cancels it.
        this.animator = ObjectAnimator.ofFloat(views.progressIcon, "rotation", 0f, 360f);
        animator.setDuration(1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }
}
