package unnamed

/** A playlist the playlist API created: its id and status ("draft" until published). */
data class CreatedPlaylist(val playlistId: String, val status: String)
