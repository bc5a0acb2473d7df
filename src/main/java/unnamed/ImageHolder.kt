package unnamed

/**
 * The size an image is loaded at: each side is a [PixelDimension] or undefined (any other value).
 * [original] leaves both sides undefined, i.e. the image's own size.
 */
data class ImageHolder(@JvmField val width: Any, @JvmField val height: Any) {
    companion object {
        @JvmField
        val original = ImageHolder(Undefined, Undefined)
    }

    private object Undefined
}
