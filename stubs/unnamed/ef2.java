/* STAND-IN for a class of a library the code copied (a request builder and its request, which library cannot be told from the code, and no served library has these names): it holds just the members NovelSuspendTask task 5 (the shelf lookup) touches: the builder made with a context, whose a(data) gives the request. */
package unnamed;

import android.content.Context;

public final class ef2 {
    private final Context context;

    public ef2(Context context) {
        this.context = context;
    }

    public df2 a(String data) {
        return new df2(context, data);
    }
}
