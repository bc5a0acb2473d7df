/*
 * Implements TrafficRewardDao on Room's SQLite connection API. Two private helpers carry every
 * query. write prepares, binds and steps once inside a write transaction, and read steps through
 * all rows inside a read-only call. Each helper closes its statement in a finally block. Row
 * mappers build the profile and ledger entities by column name, and bindProfile writes the fifteen
 * profile fields in the same order as profileColumns.
 */
package com.renviro.app.reward

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/** What Room's compiler would generate for [TrafficRewardDao]; every value is bound as a parameter. */
class TrafficRewardDao_Impl(private val db: RoomDatabase) : TrafficRewardDao {
    /**
     * Fifteen columns. Their order matches bindProfile's indices 1 to 15 and the fifteen
     * placeholders in the insert statements.
     */
    private val profileColumns = "`id`,`installId`,`firstEpochDay`,`lastObservedEpochDay`,`currentDayKey`,`dailyGrantedMb`," +
        "`currentMonthKey`,`monthlyGrantedMb`,`totalGrantedMb`,`lastBrowseRewardElapsedMs`,`isRestricted`,`installedAtMs`," +
        "`createdAtMs`,`pendingReward`,`reminderEnabled`"

    /**
     * The statement is stepped once and its result ignored. Closing happens even if binding or
     * stepping throws.
     */
    private suspend fun write(sql: String, bind: (SQLiteStatement) -> Unit): Unit = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare(sql)
        try {
            bind(statement)
            statement.step()
            Unit
        } finally {
            statement.close()
        }
    }

    /**
     * The bind callback runs before the first step, and each row goes through the mapper. No
     * matching rows gives an empty list.
     */
    private suspend fun <T> read(sql: String, bind: (SQLiteStatement) -> Unit, row: (SQLiteStatement) -> T): List<T> =
        performSuspending(db, true, false) { connection ->
            val statement = connection.prepare(sql)
            try {
                bind(statement)
                val out = ArrayList<T>()
                while (statement.step()) out += row(statement)
                out
            } finally {
                statement.close()
            }
        }

    /**
     * Int fields widen to long and booleans go through bindBoolean. The index order must stay
     * aligned with profileColumns.
     */
    private fun bindProfile(s: SQLiteStatement, p: TrafficRewardProfileEntity) {
        s.bindLong(1, p.id)
        s.bindText(2, p.installId)
        s.bindLong(3, p.firstEpochDay)
        s.bindLong(4, p.lastObservedEpochDay)
        s.bindLong(5, p.currentDayKey)
        s.bindLong(6, p.dailyGrantedMb.toLong())
        s.bindText(7, p.currentMonthKey)
        s.bindLong(8, p.monthlyGrantedMb.toLong())
        s.bindLong(9, p.totalGrantedMb.toLong())
        s.bindLong(10, p.lastBrowseRewardElapsedMs)
        s.bindBoolean(11, p.isRestricted)
        s.bindLong(12, p.installedAtMs)
        s.bindLong(13, p.createdAtMs)
        s.bindBoolean(14, p.pendingReward)
        s.bindBoolean(15, p.reminderEnabled)
    }

    /**
     * Column indices are looked up by name on every call, so the mapper does not depend on the
     * order of SELECT *.
     */
    private fun profile(s: SQLiteStatement): TrafficRewardProfileEntity {
        fun c(name: String) = getColumnIndexOrThrow(s, name)
        return TrafficRewardProfileEntity(
            s.getLong(c("id")), s.getText(c("installId")), s.getLong(c("firstEpochDay")), s.getLong(c("lastObservedEpochDay")),
            s.getLong(c("currentDayKey")), s.getLong(c("dailyGrantedMb")).toInt(), s.getText(c("currentMonthKey")),
            s.getLong(c("monthlyGrantedMb")).toInt(), s.getLong(c("totalGrantedMb")).toInt(), s.getLong(c("lastBrowseRewardElapsedMs")),
            s.getBoolean(c("isRestricted")), s.getLong(c("installedAtMs")), s.getLong(c("createdAtMs")), s.getBoolean(c("pendingReward")),
            s.getBoolean(c("reminderEnabled")),
        )
    }

    /**
     * insertLedger leaves id out of its column list, so the id read here comes from the table's
     * own definition.
     */
    private fun ledger(s: SQLiteStatement): TrafficRewardLedgerEntity {
        fun c(name: String) = getColumnIndexOrThrow(s, name)
        return TrafficRewardLedgerEntity(
            s.getLong(c("id")), s.getText(c("rewardKey")), s.getText(c("rewardType")), s.getLong(c("amountMb")).toInt(),
            s.getLong(c("epochDay")), s.getText(c("monthKey")), s.getLong(c("lifetimeMb")).toInt(), s.getLong(c("createdAtMs")),
        )
    }

    /**
     * Only the row with id 1 is read; null means no profile has been stored yet.
     */
    override suspend fun loadProfile() =
        read("SELECT * FROM `traffic_reward_profile` WHERE `id` = 1", {}, ::profile).firstOrNull()

    /**
     * OR ABORT makes the insert fail with a constraint error when it conflicts with an existing
     * row.
     */
    override suspend fun insertProfile(profile: TrafficRewardProfileEntity) =
        write("INSERT OR ABORT INTO `traffic_reward_profile` ($profileColumns) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)") { bindProfile(it, profile) }

    /**
     * OR REPLACE deletes a conflicting row and writes this one, so the call also creates the
     * profile when none exists.
     */
    override suspend fun updateProfile(profile: TrafficRewardProfileEntity) =
        write("INSERT OR REPLACE INTO `traffic_reward_profile` ($profileColumns) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)") { bindProfile(it, profile) }

    /**
     * Returns the first entry with this key, or null when there is none.
     */
    override suspend fun findLedger(rewardKey: String) =
        read("SELECT * FROM `traffic_reward_ledger` WHERE `rewardKey` = ? LIMIT 1", { it.bindText(1, rewardKey) }, ::ledger).firstOrNull()

    /**
     * Newest first; entries with the same createdAtMs are ordered by id, highest first.
     */
    override suspend fun listLedger() =
        read("SELECT * FROM `traffic_reward_ledger` ORDER BY `createdAtMs` DESC, `id` DESC", {}, ::ledger)

    override suspend fun insertLedger(entry: TrafficRewardLedgerEntity) =
        write(
            "INSERT OR ABORT INTO `traffic_reward_ledger` (`rewardKey`,`rewardType`,`amountMb`,`epochDay`,`monthKey`,`lifetimeMb`,`createdAtMs`) VALUES (?,?,?,?,?,?,?)"
        ) {
            it.bindText(1, entry.rewardKey)
            it.bindText(2, entry.rewardType)
            it.bindLong(3, entry.amountMb.toLong())
            it.bindLong(4, entry.epochDay)
            it.bindText(5, entry.monthKey)
            it.bindLong(6, entry.lifetimeMb.toLong())
            it.bindLong(7, entry.createdAtMs)
        }

    /**
     * The comparison is strict: an entry created exactly at thresholdMs is kept.
     */
    override suspend fun purgeBefore(thresholdMs: Long) =
        write("DELETE FROM `traffic_reward_ledger` WHERE `createdAtMs` < ?") { it.bindLong(1, thresholdMs) }

    /**
     * Returns the latest BROWSE_REWARD entry by createdAtMs, or null when none exists.
     */
    override suspend fun findRecentBrowseReward() =
        read(
            "SELECT * FROM `traffic_reward_ledger` WHERE `rewardType` = ? ORDER BY `createdAtMs` DESC LIMIT 1",
            { it.bindText(1, "BROWSE_REWARD") }, ::ledger,
        ).firstOrNull()

    /**
     * COUNT(*) always yields exactly one row, so first() has a row to take. Column 0 is the count,
     * narrowed to Int.
     */
    override suspend fun countBrowseReward(epochDay: Long) =
        read(
            "SELECT COUNT(*) FROM `traffic_reward_ledger` WHERE `rewardType` = ? AND `epochDay` = ?",
            { it.bindText(1, "BROWSE_REWARD"); it.bindLong(2, epochDay) }, { it.getLong(0).toInt() },
        ).first()
}
