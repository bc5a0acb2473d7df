package unnamed

/** The type of MainActivity.pageController; no part of the program sets that field, so it stays null. */
class PageController
