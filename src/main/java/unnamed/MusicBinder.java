/*
 * A Binder that holds the MusicPlaybackService, so a client bound to it can reach the service
 * object.
 */
package unnamed;

import android.os.Binder;

import com.renviro.app.ui.music.MusicPlaybackService;

public final class MusicBinder extends Binder {
    public final MusicPlaybackService service;

    public MusicBinder(MusicPlaybackService service2) {
        this.service = service2;
    }
}
