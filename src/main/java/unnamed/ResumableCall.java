/*
 * Suspension state for owner.getDownloadedTracks, holding the resume label and the last result
 * passed back in.
 */
package unnamed;

public final class ResumableCall extends Continuation2
{

    public int label;

    public final RemotePlaylistSync owner;

    public Object result;

    public ResumableCall(RemotePlaylistSync fileDownloader, Continuation2 continuation)
    {
        super(continuation);
        this.owner = fileDownloader;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // Sets the highest bit of label before re-entering getDownloadedTracks with this same
        // object.
        label |= 0x80000000;
        return this.owner.getDownloadedTracks(this);
    }
}
