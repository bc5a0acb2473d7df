package unnamed

/** The type of MainActivity.quickPanel; no part of the program sets that field, so it stays null. */
class QuickPanel
