package unnamed

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** The reward's calendar: today's epoch day in the device zone (also the day key) and the month key format. */
open class MonotonicClock(val id: Int) {
    val zoneId: ZoneId get() = ZoneId.systemDefault()
    val monthFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM")

    open fun epochDay(): Long = LocalDate.now(zoneId).toEpochDay()

    fun dayKey(): Long = epochDay()
}
