package unnamed

/**
 * One per-site switch: kind 1 desktop mode, 2 load images, 3 JavaScript; value is the new
 * setting.
 */
class SiteToggle(val kind: Int, val value: Boolean)
