/*
 * Pins TrafficFormatter's output: plain bytes below 1024, then KB, MB or GB with one decimal. GB
 * is the top unit, and negative counts show as zero bytes.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class TrafficFormatterTest {
    @Test
    fun countsGoUpByUnitsOf1024WithOneDecimal() {
        assertEquals("0 B", TrafficFormatter.format(0))
        assertEquals("1023 B", TrafficFormatter.format(1023))
        assertEquals("1.0 KB", TrafficFormatter.format(1024))
        assertEquals("1.5 KB", TrafficFormatter.format(1536))
        assertEquals("2.0 MB", TrafficFormatter.format(2L * 1024 * 1024))
        // An exact 1.25 GB shows as 1.3, so a trailing 5 rounds up.
        assertEquals("1.3 GB", TrafficFormatter.format((1.25 * 1024 * 1024 * 1024).toLong()))
        // Beyond GB there is no larger unit.
        assertEquals("2048.0 GB", TrafficFormatter.format(2048L * 1024 * 1024 * 1024))
    }

    @Test
    fun aNegativeCountShowsAsZero() {
        assertEquals("0 B", TrafficFormatter.format(-5))
    }
}
