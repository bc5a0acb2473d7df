package unnamed

/** A run of white space (web-search queries collapse each run to one space). */
val whitespaceRegex = Regex("\\s+")
