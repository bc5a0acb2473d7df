/*
 * Handles clicks on the novel screen. One listener is created per control with an action code, and
 * onClick switches on that code to act on the activity or its NovelReaderViewModel. Most branches
 * call a view-model method, show a popup or dialog, or write a new NovelState into the view
 * model's MutableStateFlow through a compareAndSet loop over copyWith. Some writes are followed by
 * a coroutine launched on the main dispatcher in the view model's scope. Codes without their own
 * case, including negative ones, set the reading note to "detail".
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.renviro.app.ui.novel.NovelActivity;
import com.renviro.browser.R;

import io.legado.app.data.entities.Book;
import io.legado.app.data.entities.BookSource;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class NovelMenuClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; selects the branch that onClick runs.
     */
    public final int action;
    public final NovelActivity activity;

    public NovelMenuClickListener(NovelActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        int stepIndex = -1;
        int firstStep = 0;
        NovelActivity activity = this.activity;
        switch (action) {
            // Action 0 passes the click to the activity's back-press dispatcher, the same path a
            // system back takes.
            case 0: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            // Action 1 toggles chapter caching. While the cache state is running and chapterJob is
            // active, it stops the job. When caching is not running, it starts caching for a
            // non-local book. A running state with no active job does nothing.
            case 1: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                Context context = viewModel.getApplication();
                MutableStateFlow flow = viewModel._state;
                if (((NovelState) flow.getValue()).getCacheState().getRunning()) {
                    Job job = viewModel.chapterJob;
                    if (job != null && job.isActive()) {
                        Job job2 = viewModel.chapterJob;
                        if (job2 != null) {
                            job2.cancel(null);
                        }
                        // Clearing the reference lets the start branch below launch a fresh job on
                        // a later click.
                        viewModel.chapterJob = null;
                        Object value;
                        NovelState bookState;
                        CacheProgress stoppedStatus;
                        // Retry until the state update is not overtaken by another writer.
                        do {
                            value = flow.getValue();
                            bookState = (NovelState) value;
                            // The new progress keeps the cached and total counts and only turns
                            // running off; the stopped message is set in the same copy.
                            stoppedStatus = new CacheProgress(bookState.getCacheState().getCached(), bookState.getCacheState().getTotal(), false);
                        } while (!flow.compareAndSet(value,
                                NovelState.copyWith(bookState, null, null, null, 0, null, false, null, false, null, null,
                                false, null, context.getString(R.string.novel_cache_stopped), null, null, 0, null,
                                false, null, false, null, false, null, false, 0, 0.0f, null, null, null, 0.0f, null,
                                false, null, stoppedStatus, null, null, -4097, 13)));
                        // Book and chapters are read again after the update; onChaptersLoaded is
                        // skipped when no book is loaded.
                        Book book = ((NovelState) flow.getValue()).getBook();
                        List chapters = ((NovelState) flow.getValue()).getChapters();
                        if (book != null) {
                            viewModel.onChaptersLoaded(book, chapters);
                        }
                    }
                } else {
                    NovelState bookState = (NovelState) flow.getValue();
                    Book book = bookState.getBook();
                    if (book != null) {
                        // Local books are ignored. For other books, an empty chapter list only
                        // shows the no-chapters message.
                        if (!LocalBooks.INSTANCE.isLocal(book.getOrigin())) {
                            List chapters = bookState.getChapters();
                            if (chapters.isEmpty()) {
                                Object value;
                                while (!flow.compareAndSet(value = flow.getValue(),
                                        NovelState.copyWith((NovelState) value, null, null, null, 0, null, false, null,
                                        false, null, null, false, context.getString(R.string.novel_no_chapters), null,
                                        null, null, 0, null, false, null, false, null, false, null, false, 0, 0.0f,
                                        null, null, null, 0.0f, null, false, null, null, null, null, -2049, 15))) {}
                            } else {
                                // Loading starts only when the origin resolves to a source and no
                                // chapter job is active, so repeated clicks don't start a second
                                // loader.
                                BookSource bookSource = viewModel.findBookSource(book.getOrigin());
                                if (bookSource != null) {
                                    Job job = viewModel.chapterJob;
                                    if (job == null || !job.isActive()) {
                                        viewModel.chapterJob = CoroutineLauncher.launch(ScopeProvider.scopeOf(viewModel),
                                                null, null, new ChapterLoadTask(viewModel, chapters, book, bookSource, null), 3);
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            // Action 2 applies only to a non-local book. It cancels both the source and book jobs,
            // then launches a LaunchTask for the book and keeps it in sourceFlow.
            case 2: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                Book book = ((NovelState) viewModel.getState().getValue()).getBook();
                if (book != null) {
                    if (!LocalBooks.INSTANCE.isLocal(book.getOrigin())) {
                        Job sourceJob = viewModel.sourceFlow;
                        if (sourceJob != null) {
                            sourceJob.cancel(null);
                        }
                        Job bookJob = viewModel.bookFlow;
                        if (bookJob != null) {
                            bookJob.cancel(null);
                        }
                        viewModel.sourceFlow = CoroutineLauncher.launch(ScopeProvider.scopeOf(viewModel), null, null,
                                new LaunchTask(8, null, viewModel, book), 3);
                    }
                }
                return;
            }
            case 3:
                // Action 3 opens the import picker with JSON, plain-text, any-text and any-type
                // MIME filters.
                activity.importLauncher.launch(new String[]{"application/json", "text/plain", "text/*", "*/*"});
                return;
            case 4: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                MutableStateFlow flow = viewModel._state;
                // The current ordinal picks the next mode: 0 (DAY) gives NIGHT, 1 (NIGHT) gives
                // FOLLOW, 2 (FOLLOW) gives DAY. Any other ordinal counts as unreachable.
                int ordinal = ((NovelState) flow.getValue()).getTheme().ordinal();
                ThemeMode themeMode;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw new NoWhenBranchMatchedException();
                        }
                        themeMode = ThemeMode.DAY;
                    } else {
                        themeMode = ThemeMode.FOLLOW;
                    }
                } else {
                    themeMode = ThemeMode.NIGHT;
                }
                Object value;
                while (!flow.compareAndSet(value = flow.getValue(),
                        NovelState.copyWith((NovelState) value, null, null, null, 0, null, false, null, false, null, null,
                        false, null, null, null, null, 0, null, false, null, false, null, false, null, false, 0, 0.0f,
                        null, themeMode, null, 0.0f, null, false, null, null, null, null, -134217729, 15))) {}
                // Once the state holds the new theme, a task carrying that mode runs on the main
                // dispatcher in the view model's scope.
                CoroutineScope scope = ScopeProvider.scopeOf(viewModel);
                CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                CoroutineLauncher.launch(scope, Dispatchers.getMain(), null, new SuspendTask(8, null, viewModel, themeMode), 2);
                return;
            }
            // Actions 5 and 6 do the same thing: they refresh the chapter list state.
            case 5: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().updateChapterListState();
                return;
            }
            case 6: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().updateChapterListState();
                return;
            }
            // Action 7 flips autoScroll. It reads the flag from the same snapshot that
            // compareAndSet replaces, so a concurrent change is not overwritten.
            case 7: {
                int requestCode = NovelActivity.REQUEST_CODE;
                MutableStateFlow flow = activity.getViewModel()._state;
                Object value;
                NovelState bookState;
                do {
                    value = flow.getValue();
                    bookState = (NovelState) value;
                } while (!flow.compareAndSet(value,
                        NovelState.copyWith(bookState, null, null, null, 0, null, false, null, false, null, null, false,
                        null, null, null, null, 0, null, false, null, !bookState.getAutoScroll(), null, false, null, false,
                        0, 0.0f, null, null, null, 0.0f, null, false, null, null, null, null, -524289, 15)));
                return;
            }
            // Actions 8 and 9 step to the previous or next chapter.
            case 8: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().previousChapter(false);
                return;
            }
            case 9: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().nextChapter(false);
                return;
            }
            // Actions 10 and 12 shrink or grow the font by one step.
            case 10: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().adjustFontSize(-1);
                return;
            }
            // Action 11 lists the built-in source as item 0, then each entry of getSources with
            // item id and order index + 1. Item id n therefore refers to source n - 1.
            case 11: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelState bookState = (NovelState) activity.getViewModel().getState().getValue();
                NovelBinding binding = activity.binding;
                // Reading binding before the activity sets it throws
                // UninitializedPropertyAccessException.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                TextView sourceLabel = binding.sourceLabel;
                PopupMenu popupMenu = new PopupMenu(activity, sourceLabel);
                popupMenu.getMenu().add(0, 0, 0, activity.getString(R.string.novel_source_builtin));
                Iterator iterator = bookState.getSources().iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    int itemId = index + 1;
                    // Stops the running index before an int overflow could turn into a negative
                    // menu id.
                    if (index < 0) {
                        CollectionUtilsKt.throwIndexOverflow();
                        throw null;
                    }
                    SourceOption sourceItem = (SourceOption) item;
                    popupMenu.getMenu().add(0, itemId, itemId, sourceItem.getName());
                    index = itemId;
                }
                popupMenu.setOnMenuItemClickListener(new FilterListener(bookState, activity, 2));
                popupMenu.show();
                return;
            }
            case 12: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().adjustFontSize(1);
                return;
            }
            case 13: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                MutableStateFlow flow = viewModel._state;
                float fontScale = ((NovelState) flow.getValue()).getFontScale();
                // Pick the step after the current font scale, wrapping around to the first one.
                float[] steps = ReaderSettings.fontScaleSteps;
                int length = steps.length;
                for (int index = 0; index < length; index++) {
                    // A step counts as current when it is at least the scale minus 0.01, which
                    // absorbs float drift. With steps 1.0, 1.2 and 1.4, a scale of 1.195 matches
                    // 1.2 and the click picks 1.4.
                    if (steps[index] >= fontScale - 0.01f) {
                        stepIndex = index;
                        break;
                    }
                }
                float[] allSteps = ReaderSettings.fontScaleSteps;
                int nextIndex = stepIndex + 1;
                // With three steps, a match at index 2 wraps to index 0 through the modulo. A
                // scale above every step leaves stepIndex at -1, so the first step is chosen.
                float nextScale = allSteps[(nextIndex >= 0 ? nextIndex : firstStep) % allSteps.length];
                Object value;
                NovelState updated;
                do {
                    value = flow.getValue();
                    updated = NovelState.copyWith((NovelState) value, null, null, null, 0, null, false, null, false, null,
                            null, false, null, null, null, null, 0, null, false, null, false, null, false, null, false,
                            0, nextScale, null, null, null, 0.0f, null, false, null, null, null, null, -33554433, 15);
                } while (!flow.compareAndSet(value, updated));
                CoroutineScope scope = ScopeProvider.scopeOf(viewModel);
                CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                // The chosen scale is also passed to FontScaleTask on the main dispatcher.
                CoroutineLauncher.launch(scope, Dispatchers.getMain(), null, new FontScaleTask(viewModel, nextScale, null), 2);
                return;
            }
            // Action 14 switches page turning: vertical becomes horizontal, and any other
            // orientation becomes vertical.
            case 14: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                Context context = viewModel.getApplication();
                MutableStateFlow flow = viewModel._state;
                TurnMode current = ((NovelState) flow.getValue()).getOrientation();
                TurnMode horizontal = TurnMode.HORIZONTAL;
                TurnMode next = TurnMode.VERTICAL;
                if (current == next) {
                    next = horizontal;
                }
                int hintRes = next == horizontal ? R.string.novel_turn_horizontal_hint : R.string.novel_turn_vertical_hint;
                Object value;
                NovelState updated;
                do {
                    value = flow.getValue();
                    NovelState bookState = (NovelState) value;
                    // The hint text is passed only when getShowTurnHint is false; otherwise that
                    // argument is null.
                    updated = NovelState.copyWith(bookState, null, null, null, 0, null, false, null, false, null, null,
                            false, null, bookState.getShowTurnHint() ? null : context.getString(hintRes), null, null, 0,
                            null, false, null, false, null, false, null, false, 0, 0.0f, next, null, null, 0.0f, null,
                            false, null, null, null, null, -67112961, 15);
                } while (!flow.compareAndSet(value, updated));
                CoroutineScope scope = ScopeProvider.scopeOf(viewModel);
                CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                CoroutineLauncher.launch(scope, Dispatchers.getMain(), null, new SuspendTask(12, null, viewModel, next), 2);
                String mode;
                if (next == horizontal) {
                    mode = "horizontal";
                } else {
                    mode = "vertical";
                }
                // The mode is reported twice: as a bundle value cut to 40 characters, and as a
                // trimmed, lower-cased analytics map entry.
                Bundle bundle = new Bundle();
                bundle.putString("mode", StringsKt.take(mode, 40));
                RemoteIppClient.logNovelEvent(context, bundle, "novel_turn_mode");
                String lowerCase = StringsKt.trim((CharSequence) mode).toString().toLowerCase(Locale.ROOT);
                Map map = Collections.singletonMap("mode", lowerCase);
                RemoteIppClient.sendAnalytics(context, "novel_turn_mode", map);
                return;
            }
            // Action 15 reloads the view model.
            case 15: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().reload();
                return;
            }
            // Action 16 offers two sort choices handled by SortListener: item 0 for recent and
            // item 1 for name.
            case 16: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                MaterialButton sortButton = binding.sortButton;
                PopupMenu popupMenu = new PopupMenu(activity, sortButton);
                popupMenu.getMenu().add(0, 0, 0, activity.getString(R.string.novel_shelf_sort_recent));
                popupMenu.getMenu().add(0, 1, 1, activity.getString(R.string.novel_shelf_sort_name));
                popupMenu.setOnMenuItemClickListener(new SortListener(activity, 1));
                popupMenu.show();
                return;
            }
            // Action 17 leaves selection mode through clearPageMode, or enters it with an empty
            // set of selected keys.
            case 17: {
                int requestCode = NovelActivity.REQUEST_CODE;
                if (((NovelState) activity.getViewModel().getState().getValue()).getSelectionMode()) {
                    activity.getViewModel().clearPageMode();
                } else {
                    MutableStateFlow flow = activity.getViewModel()._state;
                    Object value;
                    while (!flow.compareAndSet(value = flow.getValue(),
                            NovelState.copyWith((NovelState) value, null, null, null, 0, null, false, null, false, null, null,
                            false, null, null, null, null, 0, null, false, null, false, null, true,
                            EmptySet.INSTANCE, false, 0, 0.0f, null, null, null, 0.0f, null, false, null, null,
                            null, null, -6291457, 15))) {}
                }
                return;
            }
            // Action 18 asks for confirmation before deleting, and only when at least one key is
            // selected; the count fills in the message.
            case 18: {
                int requestCode = NovelActivity.REQUEST_CODE;
                int size = ((NovelState) activity.getViewModel().getState().getValue()).getSelectedKeys().size();
                if (size != 0) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    String message = activity.getString(R.string.novel_shelf_delete_confirm, Integer.valueOf(size));
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setNegativeButton(R.string.novel_shelf_cancel, null);
                    dialogBuilder.setPositiveButton(R.string.novel_shelf_delete, new DeleteListener(activity, 1));
                    dialogBuilder.show();
                }
                return;
            }
            case 19: {
                int requestCode = NovelActivity.REQUEST_CODE;
                // Action 19 asks the activity to finish the page.
                activity.finishPage();
                return;
            }
            // Action 20 reopens the current chapter, or only shows the no-chapters message when
            // the list is empty.
            case 20: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                MutableStateFlow flow = viewModel._state;
                NovelState bookState = (NovelState) flow.getValue();
                if (bookState.getChapters().isEmpty()) {
                    Object value;
                    while (!flow.compareAndSet(value = flow.getValue(),
                            NovelState.copyWith((NovelState) value, null, null, null, 0, null, false, null, false, null, null,
                            false, viewModel.getApplication().getString(R.string.novel_no_chapters), null, null, null, 0, null,
                            false, null, false, null, false, null, false, 0, 0.0f, null, null, null, 0.0f, null, false,
                            null, null, null, null, -2049, 15))) {}
                } else {
                    // The stored index is clamped into the list: index 12 with 10 chapters loads
                    // 9, and -3 loads 0.
                    viewModel.loadChapter(RangesKt.coerceIn(bookState.getChapterIndex(), 0,
                            CollectionUtilsKt.lastIndexOf(bookState.getChapters())));
                }
                return;
            }
            default: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().setReadingNote("detail");
                return;
            }
        }
    }
}
