/*
 * Coroutine body that saves a book's table of contents and metadata and counts its cached
 * chapters. Kind 0 counts first and saves only when at least one chapter is cached. Kind 1 saves
 * unconditionally and then counts. Either way the count is returned boxed as an Integer. invoke
 * builds a fresh copy through create for each call, so the captured book and chapter list are
 * shared but each run has its own continuation.
 */
package unnamed;

import io.legado.app.data.entities.Book;
import io.legado.app.help.book.BookHelp;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ChapterCacheTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final Book book;
    public final List chapters;

    public ChapterCacheTask(Book book, List chapters, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.book = book;
        this.chapters = chapters;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (kind) {
            // Both branches are identical; the kind is carried by the copy that create returns.
            case 0:
                return ((ChapterCacheTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ChapterCacheTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (kind) {
            case 0:
                // The copy keeps this task's kind, so a kind-1 task never turns into kind 0.
                return new ChapterCacheTask(book, chapters, continuation, 0);
            default:
                return new ChapterCacheTask(book, chapters, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        BookHelp bookHelp;
        int cachedChapterCount;
        switch (kind) {
            case 0:
                // Rethrows the failure if the resumed result holds one.
                ResultKt.throwOnFailure(result);
                bookHelp = BookHelp.INSTANCE;
                cachedChapterCount = bookHelp.cachedChapterCount(book, chapters);
                // With zero cached chapters nothing is written, and 0 is returned.
                if (cachedChapterCount > 0) {
                    bookHelp.saveToc(book, chapters);
                    bookHelp.saveBookMeta(book);
                }
                return new Integer(cachedChapterCount);
            default:
                ResultKt.throwOnFailure(result);
                bookHelp = BookHelp.INSTANCE;
                bookHelp.saveToc(book, chapters);
                bookHelp.saveBookMeta(book);
                // The count runs after the saves, so it reflects the state after writing.
                cachedChapterCount = bookHelp.cachedChapterCount(book, chapters);
                return new Integer(cachedChapterCount);
        }
    }
}
