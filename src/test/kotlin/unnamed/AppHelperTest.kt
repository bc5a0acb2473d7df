package unnamed

import android.app.Application
import com.renviro.app.data.music.MusicPlaylistItemEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHelperTest {
    private fun item(state: String?, remoteId: String? = null) =
        MusicPlaylistItemEntity(1L, "k", "kw", "m", "n", "s", "{}", 0, remoteId, state)

    @Test
    fun aPlaylistsCloudStatusFollowsItsTracks() {
        val synced = item("synced", "r1")
        // A transfer of any track outranks everything; downloading before uploading.
        assertEquals("downloading", AppHelper.aggregateCloudStatus("synced", listOf(synced, item("uploading"), item("downloading"))))
        assertEquals("uploading", AppHelper.aggregateCloudStatus("synced", listOf(synced, item("uploading"))))
        assertEquals("synced", AppHelper.aggregateCloudStatus("local_only", listOf(synced, item("synced", "r2"))))
        // "synced" without a remote id doesn't count as synced.
        assertEquals("local_only", AppHelper.aggregateCloudStatus("local_only", listOf(item("synced", " "), item(null))))
        assertEquals("partial", AppHelper.aggregateCloudStatus("local_only", listOf(synced, item("failed"))))
        assertEquals("failed", AppHelper.aggregateCloudStatus("synced", listOf(item("failed"), item("failed"))))
        // A pending playlist stays pending until some but not all tracks are synced.
        assertEquals("pending", AppHelper.aggregateCloudStatus("pending", listOf(item(null))))
        assertEquals("partial", AppHelper.aggregateCloudStatus("pending", listOf(synced, item(null))))
        // The playlist's own transfer state stands when no track is in transfer.
        assertEquals("uploading", AppHelper.aggregateCloudStatus("uploading", listOf(synced)))
        // Without tracks the stored status stands, a blank one falls back.
        assertEquals("synced", AppHelper.aggregateCloudStatus("synced", emptyList<MusicPlaylistItemEntity>()))
        assertEquals("local_only", AppHelper.aggregateCloudStatus(" ", emptyList<MusicPlaylistItemEntity>()))
    }

    @Test
    fun theLetterAvatarTakesTheFirstLetterOrDigitsColour() {
        val avatar = AppHelper.createLetterAvatar("  ümlaut")
        assertEquals(128, avatar.width)
        assertEquals(AvatarPalette.colors[("Ü".hashCode() and 0x7fffffff) % 9], avatar.getPixel(64, 2))
        assertEquals(AvatarPalette.colors[8], AppHelper.createLetterAvatar("🙂 !").getPixel(64, 2))
    }
}
