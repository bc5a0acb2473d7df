package unnamed

import java.util.Locale

/**
 * Byte counts as the home cards show them: whole bytes below 1 KB, then KB, MB and GB (1024 each)
 * with one decimal ("0 B", "512 B", "1.5 KB", "2.0 MB", "1.3 GB"); a negative count shows as 0 B.
 */
object TrafficFormatter {
    @JvmStatic
    fun format(bytes: Long): String {
        val b = bytes.coerceAtLeast(0L)
        if (b < 1024L) return "$b B"
        val units = arrayOf("KB", "MB", "GB")
        var value = b / 1024.0
        var unit = 0
        while (value >= 1024.0 && unit < units.size - 1) {
            value /= 1024.0
            unit++
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }
}
