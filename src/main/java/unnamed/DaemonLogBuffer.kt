package unnamed

/** The ECH daemon's latest output lines (at most [MAX_LINES]), kept for the ECH log screen. */
object DaemonLogBuffer {
    private const val MAX_LINES = 500
    private val lines = ArrayDeque<String>()

    @JvmStatic
    fun append(line: String) {
        synchronized(lines) {
            lines.addLast(line)
            while (lines.size > MAX_LINES) lines.removeFirst()
        }
    }

    /** The kept lines, oldest first, one a line. */
    @JvmStatic
    fun text(): String = synchronized(lines) { lines.joinToString("\n") }
}
