package unnamed

/** Two values handed back together, read as key and value. */
data class KeyValuePair<out K, out V>(val key: K, val value: V)
