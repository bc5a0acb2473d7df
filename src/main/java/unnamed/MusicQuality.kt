package unnamed

/**
 * Playback quality preference stored under `music_quality_prefs/play_quality`. The declaration
 * order is the ordinal MusicQualityFilter switches on.
 */
enum class MusicQuality {
    AUTO,
    STANDARD,
    HIGH,
    LOSSLESS,
}
