package unnamed

/** The type of MainActivity.pageActions; no part of the program sets that field, so it stays null. */
class PageActions
