package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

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

/**
 * One listener type serves many controls. action picks the behaviour: 0 to 20, and any other value
 * uses the default branch.
 */
public final class NovelMenuClickListener implements View.OnClickListener {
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
            case 0: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getBackDispatcherOwner().getBackDispatcher().onBackPressed();
                return;
            }
            case 1: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                Context context = viewModel.context;
                ValueFlow flow = viewModel.state;
                // An active download with a running chapter job is cancelled, marked stopped and
                // its chapters handed back. Otherwise a chapter load is started.
                if (((BookState) flow.getValue()).downloadState.active) {
                    TaskHandle job = viewModel.chapterJob;
                    if (job != null && job.isRunning()) {
                        TaskHandle job2 = viewModel.chapterJob;
                        if (job2 != null) {
                            job2.cancel(null);
                        }
                        // Cleared so that a later press can launch a new job.
                        viewModel.chapterJob = null;
                        Object value;
                        BookState bookState;
                        DownloadStatus stoppedStatus;
                        // Retry until the state update is not overtaken by another writer.
                        do {
                            value = flow.getValue();
                            bookState = (BookState) value;
                            stoppedStatus = DownloadStatus.stopped(bookState.downloadState);
                        } while (!flow.compareAndSet(value,
                                BookState.copy(bookState, null, null, null, 0, null, false, null, false, null, null,
                                false, null, context.getString(R.string.novel_cache_stopped), null, null, 0, null,
                                false, null, false, null, false, null, false, 0, 0.0f, null, null, null, 0.0f, null,
                                false, null, stoppedStatus, null, null, -4097, 13)));
                        // Read after the update so that the latest book and chapters are used.
                        Book book = ((BookState) flow.getValue()).book;
                        List chapters = ((BookState) flow.getValue()).chapters;
                        if (book != null) {
                            viewModel.onChaptersLoaded(book, chapters);
                        }
                    }
                } else {
                    BookState bookState = (BookState) flow.getValue();
                    Book book = bookState.book;
                    if (book != null) {
                        PageState pageState = PageStates.instance;
                        // Nothing happens for local books.
                        if (!OriginChecks.isLocal(book.getOrigin())) {
                            List chapters = bookState.chapters;
                            // With no chapters, only a message is set in the state.
                            if (chapters.isEmpty()) {
                                Object value;
                                while (!flow.compareAndSet(value = flow.getValue(),
                                        BookState.copy((BookState) value, null, null, null, 0, null, false, null,
                                        false, null, null, false, context.getString(R.string.novel_no_chapters), null,
                                        null, null, 0, null, false, null, false, null, false, null, false, 0, 0.0f,
                                        null, null, null, 0.0f, null, false, null, null, null, null, -2049, 15))) {}
                            } else {
                                BookSource bookSource = viewModel.findBookSource(book.getOrigin());
                                if (bookSource != null) {
                                    TaskHandle job = viewModel.chapterJob;
                                    // A press while a job is still running does not start a second
                                    // one.
                                    if (job == null || !job.isRunning()) {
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
            case 2: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                Book book = ((BookState) viewModel.state.getValue()).book;
                if (book != null) {
                    PageState pageState = PageStates.instance;
                    if (!OriginChecks.isLocal(book.getOrigin())) {
                        // Both earlier jobs are cancelled before the new one starts, so only one
                        // refresh is in flight.
                        TaskHandle sourceJob = viewModel.sourceFlow;
                        if (sourceJob != null) {
                            sourceJob.cancel(null);
                        }
                        TaskHandle bookJob = viewModel.bookFlow;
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
                activity.importLauncher.launch(new String[]{"application/json", "text/plain", "text/*", "*/*"});
                return;
            case 4: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                ValueFlow flow = viewModel.state;
                // The current ordinal picks the new mode: 0 gives DAY, 1 gives NIGHT, 2 gives
                // FOLLOW. Any other ordinal counts as unreachable.
                int ordinal = ((BookState) flow.getValue()).themeMode.ordinal();
                ThemeMode themeMode;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            Failures.unreachable();
                            return;
                        }
                        themeMode = ThemeMode.FOLLOW;
                    } else {
                        themeMode = ThemeMode.NIGHT;
                    }
                } else {
                    themeMode = ThemeMode.DAY;
                }
                Object value;
                // The compare-and-set loop copies the latest value again if another writer changed
                // the state in between.
                while (!flow.compareAndSet(value = flow.getValue(),
                        BookState.copy((BookState) value, null, null, null, 0, null, false, null, false, null, null,
                        false, null, null, null, null, 0, null, false, null, false, null, false, null, false, 0, 0.0f,
                        null, themeMode, null, 0.0f, null, false, null, null, null, null, -134217729, 15))) {}
                TaskScope scope = ScopeProvider.scopeOf(viewModel);
                TaskDispatcher defaultDispatcher = DispatcherDefaults.defaultDispatcher;
                CoroutineLauncher.launch(scope, UiDispatcher.INSTANCE, null, new SuspendTask(8, null, viewModel, themeMode), 2);
                return;
            }
            case 5: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().updateChapterListState();
                return;
            }
            case 6: {
                int requestCode = NovelActivity.REQUEST_CODE;
                // Same action as case 5.
                activity.getViewModel().updateChapterListState();
                return;
            }
            case 7: {
                int requestCode = NovelActivity.REQUEST_CODE;
                ValueFlow flow = activity.getViewModel().state;
                Object value;
                BookState bookState;
                // autoScroll is flipped from the value read in the same attempt, so a retry flips
                // the current value, not a stale one.
                do {
                    value = flow.getValue();
                    bookState = (BookState) value;
                } while (!flow.compareAndSet(value,
                        BookState.copy(bookState, null, null, null, 0, null, false, null, false, null, null, false,
                        null, null, null, null, 0, null, false, null, !bookState.autoScroll, null, false, null, false,
                        0, 0.0f, null, null, null, 0.0f, null, false, null, null, null, null, -524289, 15)));
                return;
            }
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
            case 10: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().adjustFontSize(-1);
                return;
            }
            case 11: {
                int requestCode = NovelActivity.REQUEST_CODE;
                BookState bookState = (BookState) activity.getViewModel().bookSources.state.getValue();
                NovelBinding binding = activity.binding;
                if (binding == null) {
                    NullChecks.throwUninitialized("binding");
                    throw null;
                }
                TextView sourceLabel = binding.sourceLabel;
                PopupMenu popupMenu = new PopupMenu(activity, sourceLabel);
                popupMenu.getMenu().add(0, 0, 0, activity.getString(R.string.novel_source_builtin));
                Iterator iterator = bookState.sources.iterator();
                // Item 0 is the built-in source. The source at list position n gets item id and
                // order n + 1.
                int index = 0;
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    int itemId = index + 1;
                    if (index < 0) {
                        CollectionUtilsKt.throwIndexOverflow();
                        throw null;
                    }
                    ChapterItem sourceItem = (ChapterItem) item;
                    popupMenu.getMenu().add(0, itemId, itemId, sourceItem.name);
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
                ReaderStyle style = ReaderSettings.defaultStyle;
                ValueFlow flow = viewModel.state;
                float fontScale = ((BookState) flow.getValue()).fontScale;
                // Pick the step after the current font scale, wrapping around to the first one.
                float[] steps = ReaderSettings.fontScaleSteps;
                int length = steps.length;
                for (int index = 0; index < length; index++) {
                    // Finds the first step not below the current scale, with a 0.01 tolerance.
                    // With steps {0.8, 1.0, 1.2}, scale 1.0 selects 1.2 and scale 1.2 wraps to
                    // 0.8. A scale above every step leaves stepIndex at -1, so the first step is
                    // chosen.
                    if (steps[index] >= fontScale - 0.01f) {
                        stepIndex = index;
                        break;
                    }
                }
                float[] allSteps = ReaderSettings.fontScaleSteps;
                int nextIndex = stepIndex + 1;
                float nextScale = allSteps[(nextIndex >= 0 ? nextIndex : firstStep) % allSteps.length];
                Object value;
                BookState updated;
                do {
                    value = flow.getValue();
                    updated = BookState.copy((BookState) value, null, null, null, 0, null, false, null, false, null,
                            null, false, null, null, null, null, 0, null, false, null, false, null, false, null, false,
                            0, nextScale, null, null, null, 0.0f, null, false, null, null, null, null, -33554433, 15);
                } while (!flow.compareAndSet(value, updated));
                TaskScope scope = ScopeProvider.scopeOf(viewModel);
                TaskDispatcher defaultDispatcher = DispatcherDefaults.defaultDispatcher;
                CoroutineLauncher.launch(scope, UiDispatcher.INSTANCE, null, new FontScaleTask(viewModel, nextScale, null), 2);
                return;
            }
            case 14: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                Context context = viewModel.context;
                ValueFlow flow = viewModel.state;
                TurnMode current = ((BookState) flow.getValue()).turnMode;
                TurnMode horizontal = TurnMode.HORIZONTAL;
                TurnMode next = TurnMode.VERTICAL;
                // Any mode other than VERTICAL becomes VERTICAL, and VERTICAL becomes HORIZONTAL.
                if (current == next) {
                    next = horizontal;
                }
                int hintRes = next == horizontal ? R.string.novel_turn_horizontal_hint : R.string.novel_turn_vertical_hint;
                Object value;
                BookState updated;
                do {
                    value = flow.getValue();
                    BookState bookState = (BookState) value;
                    // The hint text is set only while showTurnHint is false.
                    updated = BookState.copy(bookState, null, null, null, 0, null, false, null, false, null, null,
                            false, null, bookState.showTurnHint ? null : context.getString(hintRes), null, null, 0,
                            null, false, null, false, null, false, null, false, 0, 0.0f, next, null, null, 0.0f, null,
                            false, null, null, null, null, -67112961, 15);
                } while (!flow.compareAndSet(value, updated));
                TaskScope scope = ScopeProvider.scopeOf(viewModel);
                TaskDispatcher defaultDispatcher = DispatcherDefaults.defaultDispatcher;
                CoroutineLauncher.launch(scope, UiDispatcher.INSTANCE, null, new SuspendTask(12, null, viewModel, next), 2);
                String mode;
                if (next == horizontal) {
                    mode = "horizontal";
                } else {
                    mode = "vertical";
                }
                Bundle bundle = new Bundle();
                // The event parameter is cut to 40 characters. The analytics map gets the trimmed,
                // lower-case mode.
                bundle.putString("mode", StringExtensions.truncate(40, mode));
                RemoteIppClient.logEvent(context, bundle, "novel_turn_mode");
                String lowerCase = StringExtensions.trim(mode).toString().toLowerCase(Locale.ROOT);
                Map map = Collections.singletonMap("mode", lowerCase);
                RemoteIppClient.sendAnalytics(context, "novel_turn_mode", map);
                return;
            }
            case 15: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.getViewModel().reload();
                return;
            }
            case 16: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelBinding binding = activity.binding;
                if (binding == null) {
                    NullChecks.throwUninitialized("binding");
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
            case 17: {
                int requestCode = NovelActivity.REQUEST_CODE;
                // In selection mode this press clears it. Otherwise the flag is turned on with an
                // empty item set.
                if (((BookState) activity.getViewModel().bookSources.state.getValue()).selectionMode) {
                    activity.getViewModel().clearPageMode();
                } else {
                    ValueFlow flow = activity.getViewModel().state;
                    Object value;
                    while (!flow.compareAndSet(value = flow.getValue(),
                            BookState.copy((BookState) value, null, null, null, 0, null, false, null, false, null, null,
                            false, null, null, null, null, 0, null, false, null, false, null, true,
                            EmptyItemSet.INSTANCE, false, 0, 0.0f, null, null, null, 0.0f, null, false, null, null,
                            null, null, -6291457, 15))) {}
                }
                return;
            }
            case 18: {
                int requestCode = NovelActivity.REQUEST_CODE;
                int size = ((BookState) activity.getViewModel().bookSources.state.getValue()).selectedItems.size();
                // With nothing selected no dialog is shown. The count is shown in the message.
                if (size != 0) {
                    DialogBuilder dialogBuilder = new DialogBuilder(activity);
                    String message = activity.getString(R.string.novel_shelf_delete_confirm, Integer.valueOf(size));
                    ((AlertParams) dialogBuilder.params).message = message;
                    dialogBuilder.setNegativeButton(R.string.novel_shelf_cancel, null);
                    dialogBuilder.setPositiveButton(R.string.novel_shelf_delete, new DeleteListener(activity, 1));
                    dialogBuilder.show();
                }
                return;
            }
            case 19: {
                int requestCode = NovelActivity.REQUEST_CODE;
                activity.finishPage();
                return;
            }
            case 20: {
                int requestCode = NovelActivity.REQUEST_CODE;
                NovelReaderViewModel viewModel = activity.getViewModel();
                ValueFlow flow = viewModel.state;
                BookState bookState = (BookState) flow.getValue();
                // With no chapters only a message is set. Otherwise the current index is passed
                // together with bounds 0 and the last index.
                if (bookState.chapters.isEmpty()) {
                    Object value;
                    while (!flow.compareAndSet(value = flow.getValue(),
                            BookState.copy((BookState) value, null, null, null, 0, null, false, null, false, null, null,
                            false, viewModel.context.getString(R.string.novel_no_chapters), null, null, null, 0, null,
                            false, null, false, null, false, null, false, 0, 0.0f, null, null, null, 0.0f, null, false,
                            null, null, null, null, -2049, 15))) {}
                } else {
                    viewModel.loadChapter(ChapterSelector.select(bookState.chapterIndex, 0,
                            CollectionUtilsKt.lastIndexOf(bookState.chapters)));
                }
                return;
            }
            default: {
                int requestCode = NovelActivity.REQUEST_CODE;
                // Every unlisted action value ends here.
                activity.getViewModel().setReadingNote("detail");
                return;
            }
        }
    }
}
