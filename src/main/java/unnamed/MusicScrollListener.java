/*
 * Scroll listener for the music screen that requests the next page when a downward scroll nears
 * the bottom. It reads the view model's state and launches a load task in the view model's scope
 * only when more items exist and no load or append is running.
 */
package unnamed;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.renviro.app.ui.music.MusicActivity;

public final class MusicScrollListener implements View.OnScrollChangeListener {
    public final MusicActivity activity;

    public MusicScrollListener(MusicActivity musicActivity) {
        this.activity = musicActivity;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only downward scrolls can trigger a load, and the view must be a NestedScrollView for
        // the cast below.
        if (scrollY > oldScrollY) {
            NestedScrollView scrollView = (NestedScrollView) view;
            View child = scrollView.getChildAt(0);
            if (child != null) {
                MusicActivity musicActivity = this.activity;
                MusicUiState state = (MusicUiState) musicActivity.getViewModel().state.flow.current();
                // Loads the next page once the remaining content is within a third of the viewport
                if (state.hasMore && !state.loading && !state.appending && !state.items.isEmpty()
                        && child.getHeight() - (scrollView.getHeight() + scrollY) <= scrollView.getHeight() / 3) {
                    MusicViewModel viewModel = musicActivity.getViewModel();
                    MusicUiState current = (MusicUiState) viewModel.mutableState.current();
                    // Re-reads the mutable state right before launching, so a load that began
                    // since the first check is not started twice.
                    if (!current.loading && !current.appending && current.hasMore) {
                        CoroutineLauncher.launch(ScopeProvider.scopeOf(viewModel), null, null, new MusicLoadTask(viewModel, null, 6), 3);
                    }
                }
            }
        }
    }
}
