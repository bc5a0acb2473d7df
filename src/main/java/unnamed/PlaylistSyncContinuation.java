/*
 * Resume point for the playlist sync coroutine. Its fields hold the suspended call's saved locals,
 * and invokeSuspend re-enters the owner's method with this continuation.
 */
package unnamed;

import com.renviro.app.data.music.MusicPlaylistEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public final class PlaylistSyncContinuation extends Continuation2 {
    public Object result;
    public int stateIndex;
    public final RemotePlaylistSync owner;
    public long cursor;
    public String playlistKey;
    public String playlistName;
    public MusicPlaylistEntity playlist;
    public PlaylistSource playlistSource;

    public PlaylistSyncContinuation(RemotePlaylistSync owner, Continuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) throws UnsupportedEncodingException, JSONException {
        this.result = value;
        // Setting the sign bit tells createAndPushPlaylist that it is being resumed, so it reads
        // its state from this object rather than from the zero and null arguments.
        this.stateIndex |= Integer.MIN_VALUE;
        return this.owner.createAndPushPlaylist(0L, null, null, null, this);
    }
}
