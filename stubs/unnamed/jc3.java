/* STAND-IN for a class of a library the code copied (a request builder and its request, which library cannot be told from the code, and no served library has these names): it holds just the members NovelSuspendTask task 5 (the shelf lookup) touches: the lookup's answer: the request with whether the book is on the shelf. */
package unnamed;

public final class jc3 {
    public final df2 request;
    public final boolean found;

    public jc3(df2 request, boolean found) {
        this.request = request;
        this.found = found;
    }
}
