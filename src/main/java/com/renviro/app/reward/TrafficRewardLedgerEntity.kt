package com.renviro.app.reward

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One granted reward; its key (e.g. "<installId>:day_2") is unique, so a reward is granted once. */
@Entity(tableName = "traffic_reward_ledger", indices = [Index(value = ["rewardKey"], unique = true)])
data class TrafficRewardLedgerEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val rewardKey: String,
    val rewardType: String,
    val amountMb: Int,
    val epochDay: Long,
    val monthKey: String,
    val lifetimeMb: Int,
    val createdAtMs: Long,
)
