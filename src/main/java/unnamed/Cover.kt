package unnamed

/** A playlist manifest's cover image: its content id and the URI it is served at. */
data class Cover(
    val cid: String,
    val uri: String,
)
