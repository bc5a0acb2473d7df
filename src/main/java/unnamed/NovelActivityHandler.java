/*
 * Serves as one Kotlin Function1 callback class for a NovelActivity, and the opcode fixed at
 * construction chooses which UI event an instance handles. invoke casts its argument to the type
 * that opcode expects and forwards it to the activity's NovelReaderViewModel. It does so either by
 * a direct call or by launching a coroutine in viewModelScope, so that work ends when the view
 * model is cleared. The search-history case drives the activity's own views instead.
 */
package unnamed;

import com.renviro.app.data.novel.NovelShelfEntity;
import com.renviro.app.ui.novel.NovelActivity;

import io.legado.app.data.entities.Book;
import io.legado.app.data.entities.BookChapter;
import io.legado.app.data.entities.BookSource;
import io.legado.app.data.entities.SearchBook;
import io.legado.app.help.book.CachedBookIndex;

import androidx.lifecycle.ViewModelKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.StateFlow;

public final class NovelActivityHandler implements Function1 {
    public final int opcode;
    public final NovelActivity activity;

    /**
     * The opcode must match the argument type the caller passes; otherwise invoke throws
     * ClassCastException.
     */
    public NovelActivityHandler(NovelActivity activity, int opcode) {
        this.opcode = opcode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object argument) {
        int opcode = this.opcode;
        // Starts true, but case 3 overwrites it with the shelf flag before using it, and no other
        // case reads it.
        boolean flag = true;
        Unit unit = Unit.INSTANCE;
        NovelActivity activity = this.activity;
        switch (opcode) {
            case 0: {
                SearchBook searchBook = (SearchBook) argument;
                searchBook.getClass();
                NovelReaderViewModel viewModel = activity.getViewModel();
                BookSource bookSource = viewModel.findSource(searchBook.getOrigin());
                // Sources are matched by the result's origin; an unknown origin makes the tap do
                // nothing.
                if (bookSource != null) {
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NovelSuspendTask(viewModel, bookSource, searchBook, null, 4));
                }
                return unit;
            }
            case 1:
                // The argument is a boxed chapter index.
                activity.getViewModel().openChapter(((Integer) argument).intValue());
                return unit;
            case 2: {
                NovelItem item = (NovelItem) argument;
                item.getClass();
                NovelReaderViewModel viewModel = activity.getViewModel();
                String key = item.key;
                // A null key throws here, before any coroutine is launched.
                key.getClass();
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NovelSuspendTask(1, null, viewModel, key));
                return unit;
            }
            // Switches the open book to another source. It carries over the current chapter title
            // ("" if none), scroll progress and restore flag, and whether the book is on the shelf
            // (its row moves along). Does nothing without an open book or a known source.
            case 3: {
                SearchBook searchBook = (SearchBook) argument;
                searchBook.getClass();
                NovelReaderViewModel viewModel = activity.getViewModel();
                StateFlow stateFlow = viewModel.getState();
                Book book = ((NovelState) stateFlow.getValue()).getBook();
                if (book != null) {
                    // getOrNull gives null when the chapter index is out of range, which leads to
                    // the empty title.
                    BookChapter chapter = (BookChapter) CollectionsKt.getOrNull(((NovelState) stateFlow.getValue()).getChapters(), ((NovelState) stateFlow.getValue()).getChapterIndex());
                    String chapterTitle = chapter != null ? chapter.getTitle() : null;
                    if (chapterTitle == null) {
                        chapterTitle = "";
                    }
                    boolean restorePosition = ((NovelState) stateFlow.getValue()).getRestorePosition();
                    flag = ((NovelState) stateFlow.getValue()).getInShelf();
                    float progress = viewModel.scrollProgress;
                    BookSource bookSource = viewModel.findSource(searchBook.getOrigin());
                    if (bookSource != null) {
                        // Both earlier jobs are cancelled before the new one is stored in
                        // bookFlow, so a previous switch or book load cannot finish after this
                        // one.
                        Job sourceJob = viewModel.sourceFlow;
                        if (sourceJob != null) {
                            sourceJob.cancel(null);
                        }
                        Job bookJob = viewModel.bookFlow;
                        if (bookJob != null) {
                            bookJob.cancel(null);
                        }
                        viewModel.bookFlow = new ChangeSourceCoroutine(viewModel, bookSource, searchBook, chapterTitle, flag, book, restorePosition, progress).start();
                    }
                }
                return unit;
            }
            // Picking a history entry hides the panel, fills the search box, moves the cursor to
            // the end and runs the search.
            case 4: {
                String query = (String) argument;
                query.getClass();
                SearchHistory searchHistory = activity.searchHistory;
                if (searchHistory != null) {
                    searchHistory.hide();
                    NovelBinding binding = activity.binding;
                    if (binding != null) {
                        binding.searchInput.setText(query);
                        NovelBinding currentBinding = activity.binding;
                        if (currentBinding != null) {
                            currentBinding.searchInput.setSelection(query.length());
                            activity.performSearch();
                            return unit;
                        }
                        // binding and searchHistory are late-initialised; reaching here while
                        // either is unset throws UninitializedPropertyAccessException.
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("searchHistory");
                throw null;
            }
            case 5: {
                String text = (String) argument;
                text.getClass();
                NovelReaderViewModel viewModel = activity.getViewModel();
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new QueryTask(viewModel, text, null, 3));
                return unit;
            }
            case 6: {
                NovelShelfEntity shelfEntity = (NovelShelfEntity) argument;
                shelfEntity.getClass();
                // In selection mode a tap toggles the shelf row instead of opening it.
                if (((NovelState) activity.getViewModel().getState().getValue()).getSelectionMode()) {
                    activity.getViewModel().toggleSelection(shelfEntity);
                } else {
                    activity.getViewModel().openShelfBook(shelfEntity, true);
                }
                return unit;
            }
            case 7: {
                NovelShelfEntity shelfEntity = (NovelShelfEntity) argument;
                shelfEntity.getClass();
                // Always opens the book, whatever the selection mode.
                activity.getViewModel().openShelfBook(shelfEntity, true);
                return unit;
            }
            // Every opcode other than 0 to 7 lands here and expects a CachedBookIndex.
            default: {
                CachedBookIndex cachedBookIndex = (CachedBookIndex) argument;
                cachedBookIndex.getClass();
                activity.getViewModel().addToShelf(cachedBookIndex);
                return unit;
            }
        }
    }
}
