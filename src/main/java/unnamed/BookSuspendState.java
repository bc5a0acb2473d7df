/*
 * Continuation for a suspending NovelCache.load call. Its fields carry values across suspensions,
 * and invokeSuspend stores the result, sets the sign bit of state to mark a resume, and calls load
 * again with itself.
 */
package unnamed;

import io.legado.app.data.entities.Book;

public final class BookSuspendState extends Continuation2 {
    public Book book;
    public String title;
    public Float progress;
    public int index;
    public Object result;
    public int state;
    public final NovelCache bookUrl;

    public BookSuspendState(NovelCache novelCache, Continuation2 completion) {
        super(completion);
        this.bookUrl = novelCache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.bookUrl.load(null, 0, null, null, this);
    }
}
