/*
 * Robolectric tests of the home page's traffic reward card. Each test puts one reward profile
 * straight into the reward DAO, launches MainActivity, and polls the main looper until the card,
 * the ledger or the reminder work reaches the expected state. The install id in the profile
 * decides the experiment side, and installId reproduces that bucket rule to pick one. Amounts are
 * in MB, and the assertions compare the card's rendered text.
 */
package com.renviro.app

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renviro.app.reward.TrafficRewardProfileEntity
import com.renviro.browser.R
import java.security.MessageDigest
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import androidx.work.WorkInfo
import androidx.work.WorkManager
import android.app.NotificationManager
import com.google.android.material.switchmaterial.SwitchMaterial
import unnamed.TrafficReminder
import unnamed.RewardReport
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home page's reward card as MainActivity fills it on start, and its claim button. */
@RunWith(RobolectricTestRunner::class)
class MainActivityRewardTest {
    /**
     * Today as an epoch day in the default zone; the profile's day fields are set from it.
     */
    private val today = LocalDate.now(ZoneId.systemDefault()).toEpochDay()
    /**
     * The current month as yyyy-MM, passed as the profile's month field.
     */
    private val month = LocalDate.now(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM"))
    /**
     * A getter rather than a stored value, so the DAO is looked up again on every use.
     */
    private val dao get() = BrowserApp.instance.rewardDatabase.rewardDao()

    @Before
    fun freshDatabase() {
        freshAppDatabase()
    }

    /** An install id on the asked side of the A/B split, found by the bucket rule itself. */
    private fun installId(treatment: Boolean): String = generateSequence(0) { it + 1 }.map { "install-$it" }.first {
        // Tries install-0, install-1 and so on, and returns the first id whose salted SHA-256
        // lands on the asked side. The first byte is read as 0..255 and taken mod 100, and 10 or
        // more means treatment. For example, a first byte of 110 gives 10, so treatment; a first
        // byte of 5 gives 5, so control.
        val digest = MessageDigest.getInstance("SHA-256").digest("ikun-traffic-reward-v1:$it".toByteArray())
        ((digest[0].toInt() and 0xff) % 100 >= 10) == treatment
    }

    /** The reward profile an earlier run left: installed [daysAgo] days ago, with what it earned so far. */
    private fun installed(daysAgo: Long, treatment: Boolean = true, daily: Int = 0, monthly: Int = 0) = runBlocking {
        // Only the install id, the install day (today minus daysAgo) and the daily and monthly
        // amounts vary between tests; the other positional fields stay fixed.
        dao.insertProfile(TrafficRewardProfileEntity(1L, installId(treatment), today - daysAgo, today, today, daily, month, monthly, monthly, 0L, false, 0L, 0L))
    }

    /**
     * Idles once after launch so that work posted during startup has run before the test looks at
     * the card.
     */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity = launchMain(intent).get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 s of wall time, draining the main looper between checks. On timeout
        // it returns quietly and leaves the failure to the assertion that follows; the final idle
        // runs whatever was posted last.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theCardShowsThisMonthsAndTodaysEarningsOnStart() {
        installed(daysAgo = 10, daily = 20, monthly = 1300)
        val card = launch().binding.rewardBanner
        waitFor { card.monthText.text.isNotEmpty() }
        assertEquals(View.VISIBLE, card.root.visibility)
        // 1300 MB is shown as 1.3 GB against the 10 GB monthly cap, and today's 20 MB against the
        // 500 MB daily cap.
        assertEquals("This month 1.3 GB of 10 GB", card.monthText.text.toString())
        assertEquals("Today 20 MB of 500 MB", card.dailyText.text.toString())
        // Ten days after install the card offers no claim.
        assertEquals(View.GONE, card.claimRow.visibility)
    }

    @Test
    fun theDayTwoRewardIsClaimedFromTheCard() {
        installed(daysAgo = 1)
        val a = launch()
        val card = a.binding.rewardBanner
        waitFor { card.claimRow.visibility == View.VISIBLE }
        // Installed one day ago, the profile is on day 2, and the card offers that day's 800 MB
        // claim.
        assertEquals("Claim day 2 reward (800 MB)", card.claimText.text.toString())
        card.claimButton.performClick()
        waitFor { card.claimRow.visibility == View.GONE }
        assertEquals(View.GONE, card.claimRow.visibility)
        assertEquals("You received 800 MB", ShadowToast.getTextOfLatestToast())
        // The claim writes exactly one ledger entry, of type DAY_2_RETURN.
        assertEquals(listOf("DAY_2_RETURN"), runBlocking { dao.listLedger() }.map { it.rewardType })
    }

    @Test
    fun aNewInstallInTheTreatmentGroupGetsTheNewUserReward() {
        installed(daysAgo = 0)
        val card = launch().binding.rewardBanner
        waitFor { runBlocking { dao.listLedger() }.isNotEmpty() && card.monthText.text.isNotEmpty() }
        // Installed today in the treatment group, the launch itself grants NEW_USER 500 MB without
        // any click.
        assertEquals(listOf("NEW_USER" to 500), runBlocking { dao.listLedger() }.map { it.rewardType to it.amountMb })
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.home_traffic_reward_new_user, "500 MB"), card.monthText.text.toString())
    }

    @Test
    fun aNewInstallInTheControlGroupGetsNothing() {
        installed(daysAgo = 0, treatment = false)
        val card = launch().binding.rewardBanner
        waitFor { card.dailyText.text.isNotEmpty() }
        // In the control group nothing is granted, and the card says so instead of showing
        // earnings.
        assertEquals("Browse reward not available now", card.dailyText.text.toString())
        assertTrue(runBlocking { dao.listLedger() }.isEmpty())
    }

    @Test
    fun theReminderNotificationOpensTheAppOnTheCard() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        installed(daysAgo = 1)
        val first = launch()
        waitFor { first.layoutConfig.cardVisible }
        // Marks the disclaimer as seen, so that the card click opens the detail sheet, which holds
        // the reminder switch, straight away.
        first.getSharedPreferences("traffic_reward_ui", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_shown", true).commit()
        first.binding.rewardBanner.root.performClick()
        ShadowDialog.getLatestDialog().findViewById<SwitchMaterial>(R.id.switch_reward_reminder)!!.isChecked = true
        // The daily check runs on the program's WorkManager and finds the day 2 reward waiting.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun reminder() = notifications.allNotifications.firstOrNull { it.channelId == "traffic_reward_reminder" }
        waitFor { reminder() != null }
        // The notification's PendingIntent keeps the intent it will launch, and that intent
        // carries the waiting reward type.
        val open = shadowOf(reminder()!!.contentIntent).savedIntent
        assertEquals("DAY_2_RETURN", open.getStringExtra("extra_traffic_reward_type"))
        val a = launch(open)
        // Launching from that intent ends with rewardFocus cleared, the home page shown with the
        // card visible, and the focus extra gone from the activity's intent.
        waitFor { !a.rewardFocus }
        assertFalse(a.rewardFocus)
        assertTrue(a.homeShowing)
        assertEquals(View.VISIBLE, a.binding.rewardBanner.root.visibility)
        assertFalse(a.intent.hasExtra("extra_traffic_reward_focus"))
    }

    @Test
    fun aPageOfANewDomainEarnsTheBrowseRewardOnce() {
        installed(daysAgo = 10)
        val a = launch()
        a.onHistoryCommit("https://a.example/one", "One")
        // The first page on a.example earns 10 MB, which shows as today's total.
        waitFor { a.binding.rewardBanner.dailyText.text.toString() == "Today 10 MB of 500 MB" }
        a.onHistoryCommit("https://a.example/two", "Two")
        // The same domain again earns nothing (nothing is even asked).
        shadowOf(Looper.getMainLooper()).idle()
        // The second page on the same domain adds no ledger entry, so only one BROWSE_REWARD of 10
        // MB exists.
        assertEquals(listOf("BROWSE_REWARD" to 10), runBlocking { dao.listLedger() }.map { it.rewardType to it.amountMb })
        assertEquals("Today 10 MB of 500 MB", a.binding.rewardBanner.dailyText.text.toString())
    }

    @Test
    fun theCardOpensTheDetailSheetAfterTheDisclaimerShownOnce() {
        installed(daysAgo = 0)
        val a = launch()
        val card = a.binding.rewardBanner.root
        // Waits for the NEW_USER entry so the sheet has a ledger row to show.
        waitFor { a.layoutConfig.ledger.isNotEmpty() }
        card.performClick()
        val disclaimer = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.home_traffic_reward_disclaimer_message), disclaimer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Accepting the disclaimer stores disclaimer_shown and then opens the sheet.
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("500 MB · NEW_USER", sheet.findViewById<TextView>(R.id.text_reward_sheet_ledger)!!.text.toString())
        assertTrue(sheet.findViewById<TextView>(R.id.text_reward_sheet_summary)!!.text.startsWith("Earned 500 MB · "))
        assertTrue(a.getSharedPreferences("traffic_reward_ui", Context.MODE_PRIVATE).getBoolean("disclaimer_shown", false))
        sheet.dismiss()
        // Because the flag is now set, the second click skips the disclaimer and opens the sheet
        // directly.
        card.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theFooterNamesTheCapThatApplies() {
        val a = launch()
        fun footer(state: RewardReport): String {
            // updateRewardPanel renders the given report directly, so each case checks one footer
            // rule without touching the database.
            a.updateRewardPanel(state)
            return a.binding.rewardBanner.footerText.text.toString()
        }
        val earning = RewardReport(cardVisible = true, experimentVariant = "treatment")
        // When both caps are reached, the monthly one is named.
        assertEquals("Monthly limit of 10 GB reached", footer(earning.copy(monthlyCapReached = true, dailyCapReached = true)))
        assertEquals("Daily limit of 500 MB reached", footer(earning.copy(dailyCapReached = true)))
        // With the 500 MB daily cap, 490 earned leaves room for one more reward. At 470 the 30 MB
        // still open is named. At 460 only the general line shows.
        assertEquals("One more reward until the limit of 500 MB", footer(earning.copy(todayEarned = 490)))
        assertEquals("Only 30 MB left to earn this month", footer(earning.copy(todayEarned = 470)))
        assertEquals("Keep browsing to earn more data", footer(earning.copy(todayEarned = 460)))
    }

    @Test
    fun theReminderSwitchSchedulesTheDailyCheckAndTurnsItOff() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        installed(daysAgo = 10)
        val a = launch()
        waitFor { a.layoutConfig.cardVisible }
        a.getSharedPreferences("traffic_reward_ui", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_shown", true).commit()
        a.binding.rewardBanner.root.performClick()
        val reminder = ShadowDialog.getLatestDialog().findViewById<SwitchMaterial>(R.id.switch_reward_reminder)!!
        // State of the single unique reminder work, or null while none is enqueued.
        fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(TrafficReminder.WORK_NAME).get().singleOrNull()?.state
        reminder.isChecked = true
        waitFor { a.layoutConfig.reminderEnabled && work() != null }
        // Turning the switch on also saves reminderEnabled in the stored profile.
        assertTrue(runBlocking { dao.loadProfile() }!!.reminderEnabled)
        // Scheduled: waiting for its time, or already started by the program's WorkManager.
        assertFalse(work()!!.isFinished)
        reminder.isChecked = false
        // Turning the switch off clears the flag and cancels the unique work, which stays listed
        // with state CANCELLED.
        waitFor { !a.layoutConfig.reminderEnabled && work() == WorkInfo.State.CANCELLED }
        assertEquals(WorkInfo.State.CANCELLED, work())
    }
}
