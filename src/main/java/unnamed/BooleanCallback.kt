package unnamed

import android.widget.Toast
import com.renviro.app.ui.music.MusicActivity
import com.renviro.browser.R

/**
 * A result handed back to a screen, by kind. Kind 29 (MusicActivity, after editing a local
 * playlist's title): false means the title was empty, which the screen says in a toast; true needs
 * nothing more (the list reloads itself).
 */
class BooleanCallback(private val target: Any, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (kind == 29 && value == false) {
            Toast.makeText(target as MusicActivity, R.string.music_local_playlist_name_empty, Toast.LENGTH_SHORT).show()
        }
    }
}
