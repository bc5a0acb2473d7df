/*
 * Checks how MusicQualityFilter.filterByQuality orders the qualities a server offers, driven by
 * the play_quality value kept in the music_quality_prefs preferences. The helper writes that value
 * before each call.
 */
package unnamed

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicQualityFilterTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Sets or removes the stored preference, then filters a copy of the offer. A null stored value
     * removes the key, so the filter sees no preference at all. commit() writes synchronously, so
     * the read inside filterByQuality already sees the new value.
     */
    private fun filter(stored: String?, offered: List<String>): List<*> {
        val prefs = context.getSharedPreferences("music_quality_prefs", 0).edit()
        if (stored == null) prefs.remove("play_quality") else prefs.putString("play_quality", stored)
        prefs.commit()
        return MusicQualityFilter.filterByQuality(context, ArrayList(offered))
    }

    @Test
    fun storedPreferenceOrdersWhatTheServerOffers() {
        // With no stored preference, the offer comes back as 128k, 320k, flac, whatever order it
        // arrived in.
        assertEquals(listOf("128k", "320k", "flac"), filter(null, listOf("flac", "320k", "128k")))
        // HIGH puts 320k first and drops flac. LOSSLESS puts flac first and keeps 128k.
        assertEquals(listOf("320k", "128k"), filter("HIGH", listOf("128k", "flac", "320k")))
        assertEquals(listOf("flac", "128k"), filter("LOSSLESS", listOf("128k", "flac")))
    }

    @Test
    fun unknownPreferenceFallsBackToAutoAndNoMatchKeepsTheWholeOrder() {
        // An unknown value behaves like no preference. An offer with no known quality ("mp3")
        // yields the two-item default order instead of the offer itself.
        assertEquals(listOf("128k", "320k"), filter("bogus", listOf("320k", "128k")))
        assertEquals(listOf("128k", "320k"), filter("STANDARD", listOf("mp3")))
    }
}
