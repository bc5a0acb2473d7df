package unnamed

/** The type of MainActivity.surfaceManager; no part of the program sets that field, so it stays null. */
class SurfaceManager
