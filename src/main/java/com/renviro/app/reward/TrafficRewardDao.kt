/*
 * Declares the storage calls for the traffic reward profile and its ledger of granted rewards,
 * including lookups of browse rewards by recency and day.
 */
package com.renviro.app.reward

/** Reads and writes of the reward profile and ledger. */
interface TrafficRewardDao {
    suspend fun loadProfile(): TrafficRewardProfileEntity?
    suspend fun insertProfile(profile: TrafficRewardProfileEntity)
    suspend fun updateProfile(profile: TrafficRewardProfileEntity)
    suspend fun findLedger(rewardKey: String): TrafficRewardLedgerEntity?
    suspend fun listLedger(): List<TrafficRewardLedgerEntity>
    suspend fun insertLedger(entry: TrafficRewardLedgerEntity)
    /**
     * Deletes ledger entries created strictly before thresholdMs.
     */
    suspend fun purgeBefore(thresholdMs: Long)
    suspend fun findRecentBrowseReward(): TrafficRewardLedgerEntity?
    suspend fun countBrowseReward(epochDay: Long): Int
}
