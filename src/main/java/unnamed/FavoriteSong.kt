package unnamed

/**
 * One song as the music sources describe it (the fields a source script's `musicInfo` carries):
 * what search, discover, favourites, downloads and playback pass around.
 */
data class FavoriteSong @JvmOverloads constructor(
    val name: String,
    val singer: String,
    val source: String,
    val songmid: String,
    val albumName: String,
    val albumId: String,
    val interval: String?,
    val img: String?,
    val hash: String? = null,
    val strMediaMid: String? = null,
    val copyrightId: String? = null,
    val qualities: List<SongQuality> = emptyList(),
    /** The audio files a remote playlist's manifest gives for the song (played before the source scripts are asked). */
    val sources: List<IppSource> = emptyList(),
)
