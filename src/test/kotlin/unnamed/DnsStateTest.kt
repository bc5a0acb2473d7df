/*
 * Checks DnsState.of. The row whose name matches the server in use, ignoring case, is selected.
 * Only the fastest row that is available and not still probing is highlighted, so b wins over the
 * unavailable c and the probing d.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class DnsStateTest {
    private fun row(name: String, available: Boolean, latencyMs: Long, probing: Boolean = false) =
        DnsEntry(name, "$name/dns-query", available, latencyMs, probing, false, null)

    @Test
    fun theServerInUseIsSelectedAndOnlyTheFastestMeasuredRowIsHighlighted() {
        val rows = DnsState.of(
            "https://B.example",
            listOf(row("https://a.example", true, 40), row("https://b.example", true, 25),
                row("https://c.example", false, 5), row("https://d.example", true, 3, probing = true)),
        )
        assertEquals(listOf(false, true, false, false), rows.map { it.selected })
        assertEquals(listOf(false, true, false, false), rows.map { it.highlighted })
    }
}
