/*
 * Click handler for a playlist dialog. It reads a title and an artist from two text fields, then
 * creates a playlist when playlist is null, or otherwise updates the existing one by its id. On
 * both paths, a title that trims to empty is reported through a callback; otherwise a coroutine is
 * launched in the view model's scope, so onClick returns before any work is done.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.Editable;

import com.google.android.material.textfield.TextInputEditText;
import com.renviro.app.ui.music.MusicActivity;
import com.renviro.browser.R;

public final class MusicPlaylistDialogListener implements DialogInterface.OnClickListener {

    public final TextInputEditText titleInput;
    public final TextInputEditText artistInput;
    public final PlaylistRef playlist;
    public final MusicActivity activity;
    public final ValueRef uriRef;
    public final SuspendFunction1 completion;

    public MusicPlaylistDialogListener(TextInputEditText titleInput, TextInputEditText artistInput,
                                       PlaylistRef playlist, MusicActivity musicActivity,
                                       ValueRef uri, SuspendFunction1 completion) {
        this.titleInput = titleInput;
        this.artistInput = artistInput;
        this.playlist = playlist;
        this.activity = musicActivity;
        this.uriRef = uri;
        this.completion = completion;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Editable titleText = this.titleInput.getText();
        // A missing Editable counts as empty text, so neither value can be null past this point.
        String title = titleText == null ? null : titleText.toString();
        if (title == null) {
            title = "";
        }
        Editable artistText = this.artistInput.getText();
        String artist = artistText == null ? null : artistText.toString();
        if (artist == null) {
            artist = "";
        }

        PlaylistRef playlist = this.playlist;
        MusicActivity activity = this.activity;
        ValueRef uriRef = this.uriRef;

        // 1. 创建新播放列表
        if (playlist == null) {
            MusicViewModel searchViewModel = activity.getViewModel();
            // The Uri is read from the shared ref at click time, not when the listener was built.
            Uri uri = (Uri) uriRef.value;

            PlaylistCallback playlistCallback = new PlaylistCallback(
                    activity, this.completion, 0);
            // Only the title is trimmed; the artist is passed exactly as typed, spaces included.
            String playlistTitle = StringHelpers.trim(title).toString();
            String playlistArtist = artist;
            // A title of only spaces trims to empty and fails here: the error string goes to the
            // callback and no coroutine starts.
            if (playlistTitle.length() == 0) {
                String message = searchViewModel.context.getString(R.string.music_local_playlist_name_empty);
                playlistCallback.invoke(null, message);
                return;
            }

            CoroutineLauncher.launch(ScopeProvider.scopeOf(searchViewModel), null, null,
                    new BrowserTaskLambda(searchViewModel, playlistTitle, playlistArtist, uri, playlistCallback, null), 3);
            return;
        }

        // 2. 修改现有播放列表的标题与描述
        long playlistId = playlist.id;
        MusicViewModel searchViewModel = activity.getViewModel();
        Uri uri = (Uri) uriRef.value;

        // The edit path reports through BooleanCallback instead of completion, so completion is
        // used only when creating.
        BooleanCallback booleanCallback = new BooleanCallback(activity, 29);
        String newTitle = StringHelpers.trim(title).toString();
        String newArtist = artist;

        if (newTitle.length() == 0) {
            // A blank title is reported as false and the stored playlist is left untouched.
            booleanCallback.invoke(Boolean.FALSE);
            return;
        }

        CoroutineLauncher.launch(ScopeProvider.scopeOf(searchViewModel), null, null,
                new UriMetadataUpdateCoroutine(searchViewModel, playlistId, booleanCallback, uri, newTitle, newArtist, null), 3);
    }
}
