package unnamed;

import io.legado.app.data.entities.Book;
import io.legado.app.help.book.BookHelp;

import java.util.List;

public final class ChapterCacheTask extends bg4 implements eo1 {
    public final int kind;
    public final Book book;
    public final List chapters;

    public ChapterCacheTask(Book book, List chapters, sl0 continuation, int kind) {
        this.kind = kind;
        this.book = book;
        this.chapters = chapters;
        super(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (kind) {
            case 0:
                // Both kinds run the same way; the behaviour differs only in invokeSuspend.
                return ((ChapterCacheTask) create((mn0) scope, (sl0) completion)).invokeSuspend(fx4.a);
            default:
                return ((ChapterCacheTask) create((mn0) scope, (sl0) completion)).invokeSuspend(fx4.a);
        }
    }

    @Override
    public final sl0 create(Object value, sl0 continuation) {
        switch (kind) {
            case 0:
                // Keeps kind, so the new instance runs the same branch.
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
                ne7.b(result);
                bookHelp = BookHelp.INSTANCE;
                // Kind 0 counts first and saves the TOC and metadata only when at least one
                // chapter is cached.
                cachedChapterCount = bookHelp.cachedChapterCount(book, chapters);
                if (cachedChapterCount > 0) {
                    bookHelp.saveToc(book, chapters);
                    bookHelp.saveBookMeta(book);
                }
                return new Integer(cachedChapterCount);
            default:
                ne7.b(result);
                bookHelp = BookHelp.INSTANCE;
                // Kind 1 always saves and then counts, so the returned count reflects the saved
                // state.
                bookHelp.saveToc(book, chapters);
                bookHelp.saveBookMeta(book);
                cachedChapterCount = bookHelp.cachedChapterCount(book, chapters);
                return new Integer(cachedChapterCount);
        }
    }
}
