/*
 * Declares the Room database that holds the reward profile and ledger tables at schema version 1.
 * create builds it on the application context, backed by the file traffic-reward.db.
 */
package com.renviro.app.reward

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TrafficRewardProfileEntity::class, TrafficRewardLedgerEntity::class], version = 1, exportSchema = false)
abstract class TrafficRewardDatabase : RoomDatabase() {
    abstract fun rewardDao(): TrafficRewardDao

    companion object {
        fun create(context: Context): TrafficRewardDatabase =
            Room.databaseBuilder(context.applicationContext, TrafficRewardDatabase::class.java, "traffic-reward.db").build()
    }
}
