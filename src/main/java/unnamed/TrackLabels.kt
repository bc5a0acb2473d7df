package unnamed

/** Extra texts of a track row's subtitle around artist and album. */
object TrackLabels {
    /** The best quality the source offers when it is lossless ("FLAC", "FLAC 24bit"), else null. */
    @JvmStatic
    fun leadingInfo(track: FavoriteSong): String? {
        val types = track.qualities.map { it.type }
        return when {
            "flac24bit" in types -> "FLAC 24bit"
            "flac" in types -> "FLAC"
            else -> null
        }
    }

    /** The duration text, when the source gave one. */
    @JvmStatic
    fun trailingInfo(track: FavoriteSong): String? = track.interval?.takeIf { it.isNotBlank() }
}
