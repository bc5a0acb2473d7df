package unnamed

/** One reading of the proxy daemon's raw byte counters; startedAt names the daemon run they belong to. */
class TrafficSample(@JvmField val startedAt: Long, @JvmField val rawUp: Long, @JvmField val rawDown: Long)
