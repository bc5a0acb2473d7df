/* STAND-IN for a class of a library the code copied (a request builder and its request, which library cannot be told from the code, and no served library has these names): it holds just the members NovelSuspendTask task 5 (the shelf lookup) touches: the request for a piece of data. */
package unnamed;

import android.content.Context;

public final class df2 {
    public final Context context;
    public final String data;

    public df2(Context context, String data) {
        this.context = context;
        this.data = data;
    }
}
