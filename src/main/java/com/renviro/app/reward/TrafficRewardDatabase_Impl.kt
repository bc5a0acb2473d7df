/*
 * Supplies the concrete database: an open delegate that creates or drops the profile and ledger
 * tables, an invalidation tracker over both tables, and a DAO that is built lazily. Room calls
 * createOpenDelegate when it opens the file. createAllTables runs on a fresh file, and onOpen
 * starts invalidation tracking so that observers see writes to either table.
 */
package com.renviro.app.reward

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/** What Room's compiler would generate for [TrafficRewardDatabase]: the schema and the DAO. */
class TrafficRewardDatabase_Impl : TrafficRewardDatabase() {
    /**
     * Built on the first rewardDao call and then reused, so every caller shares one DAO bound to
     * this database.
     */
    private val dao = lazy { TrafficRewardDao_Impl(this) }

    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, "traffic_reward_v1", "traffic_reward_v1") {
        override fun createAllTables(connection: SQLiteConnection) {
            connection.execSQL(
                "CREATE TABLE IF NOT EXISTS `traffic_reward_profile` (`id` INTEGER NOT NULL, `installId` TEXT NOT NULL, " +
                    "`firstEpochDay` INTEGER NOT NULL, `lastObservedEpochDay` INTEGER NOT NULL, `currentDayKey` INTEGER NOT NULL, " +
                    "`dailyGrantedMb` INTEGER NOT NULL, `currentMonthKey` TEXT NOT NULL, `monthlyGrantedMb` INTEGER NOT NULL, " +
                    "`totalGrantedMb` INTEGER NOT NULL, `lastBrowseRewardElapsedMs` INTEGER NOT NULL, `isRestricted` INTEGER NOT NULL, " +
                    "`installedAtMs` INTEGER NOT NULL, `createdAtMs` INTEGER NOT NULL, `pendingReward` INTEGER NOT NULL, `reminderEnabled` INTEGER NOT NULL, PRIMARY KEY(`id`))"
            )
            connection.execSQL(
                "CREATE TABLE IF NOT EXISTS `traffic_reward_ledger` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`rewardKey` TEXT NOT NULL, `rewardType` TEXT NOT NULL, `amountMb` INTEGER NOT NULL, `epochDay` INTEGER NOT NULL, " +
                    "`monthKey` TEXT NOT NULL, `lifetimeMb` INTEGER NOT NULL, `createdAtMs` INTEGER NOT NULL)"
            )
            // The unique index allows at most one ledger row per rewardKey.
            connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_traffic_reward_ledger_rewardKey` ON `traffic_reward_ledger` (`rewardKey`)")
        }

        override fun dropAllTables(connection: SQLiteConnection) {
            connection.execSQL("DROP TABLE IF EXISTS `traffic_reward_profile`")
            connection.execSQL("DROP TABLE IF EXISTS `traffic_reward_ledger`")
        }

        override fun onCreate(connection: SQLiteConnection) {}
        // Hands each opened connection to the invalidation tracker so that changes to the two
        // tables reach observers.
        override fun onOpen(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)
        override fun onPreMigrate(connection: SQLiteConnection) {}
        override fun onPostMigrate(connection: SQLiteConnection) {}
        override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)
    }

    /**
     * The table names here must match the tables created above. The two empty maps mean there are
     * no shadow tables and no views to track.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, mutableMapOf(), mutableMapOf(), "traffic_reward_profile", "traffic_reward_ledger")

    override fun clearAllTables() {
        // Empties both tables, with true passed as the foreign-key flag.
        performClear(true, "traffic_reward_profile", "traffic_reward_ledger")
    }

    /**
     * The DAO needs no type converters.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = mapOf(TrafficRewardDao::class to emptyList())
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = emptyList()
    override fun rewardDao(): TrafficRewardDao = dao.value
}
