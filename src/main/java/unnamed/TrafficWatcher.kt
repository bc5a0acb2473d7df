package unnamed

/** The type of MainActivity.trafficWatcher; no part of the program sets that field, so it stays null. */
class TrafficWatcher
