/*
 * A one-argument function with two behaviors, fixed by the constructor used. classId 0 decodes a
 * response string through AnalyzeUrl.decodeBody with the stored flag and charset. classId 1
 * ignores its argument and builds a MusicPlaybackController for the stored song.
 */
package unnamed;

import com.renviro.app.ui.music.MusicPlaybackService;

import io.legado.app.model.analyzeRule.AnalyzeUrl;

import java.nio.charset.Charset;
import java.util.List;

public final class PlaybackTransform implements Function1 {
    public final int classId;
    public final Object owner;
    public final boolean flag;
    public final Object extra;

    public PlaybackTransform(AnalyzeUrl analyzeUrl, boolean z, Charset charset) {
        this.classId = 0;
        this.flag = z;
        this.extra = charset;
        this.owner = analyzeUrl;
    }

    public PlaybackTransform(boolean z, MusicPlaybackService musicPlaybackService, FavoriteSong favoriteSong) {
        this.classId = 1;
        this.flag = z;
        this.owner = musicPlaybackService;
        this.extra = favoriteSong;
    }

    @Override
    public Object invoke(Object response) {
        switch (this.classId) {
            case 0:
                AnalyzeUrl analyzeUrl = (AnalyzeUrl) this.owner;
                boolean z = this.flag;
                return AnalyzeUrl.decodeBody(analyzeUrl, z, (Charset) this.extra, (String) response);
            default:
                MusicPlaybackService musicPlaybackService = (MusicPlaybackService) this.owner;
                // Playlist, index and repeat mode are read from the service when invoke runs, not
                // when the transform is built.
                List list = musicPlaybackService.playlist;
                int i = musicPlaybackService.currentIndex;
                RepeatMode retryState = musicPlaybackService.repeatMode;
                // These getClass() calls throw NullPointerException before construction if the
                // playlist or repeat mode is unset.
                list.getClass();
                retryState.getClass();
                // The stored flag is passed inverted into the controller.
                return new MusicPlaybackController((FavoriteSong) this.extra, list, i, false, 0L, 0L, true, !this.flag, null, retryState);
        }
    }
}
