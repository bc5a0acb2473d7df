package unnamed

/** One side of an image size given in pixels. */
class PixelDimension(@JvmField val px: Int) {
    override fun equals(other: Any?): Boolean = other is PixelDimension && other.px == px
    override fun hashCode(): Int = px
}
