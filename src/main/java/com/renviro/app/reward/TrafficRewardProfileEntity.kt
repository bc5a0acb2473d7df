package com.renviro.app.reward

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The one reward profile row (id 1): install id, first and last seen day, the day/month keys and granted totals. */
@Entity(tableName = "traffic_reward_profile")
data class TrafficRewardProfileEntity(
    @PrimaryKey val id: Long,
    val installId: String,
    val firstEpochDay: Long,
    val lastObservedEpochDay: Long,
    val currentDayKey: Long,
    val dailyGrantedMb: Int,
    val currentMonthKey: String,
    val monthlyGrantedMb: Int,
    val totalGrantedMb: Int,
    val lastBrowseRewardElapsedMs: Long,
    val isRestricted: Boolean,
    /** When the profile was made. */
    val installedAtMs: Long,
    /** When the profile last changed: every stored change stamps it anew. */
    val createdAtMs: Long,
    val pendingReward: Boolean = false,
    /** Whether the reward reminder notification is on. */
    val reminderEnabled: Boolean = false,
)
