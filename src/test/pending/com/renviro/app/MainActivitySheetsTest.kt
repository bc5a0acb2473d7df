package com.renviro.app

import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renviro.browser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.PermissionState
import unnamed.RewardReport
import unnamed.SitePermission
import unnamed.SitePermissionStore
import unnamed.SiteSettingsStore

/** The site-settings, secure-DNS and reward sheets through MainActivity (pending: needs MainActivity in the build). */
@RunWith(RobolectricTestRunner::class)
class MainActivitySheetsTest {
    private fun started(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    private fun MainActivity.openPage(url: String) {
        onAddressEntered(url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun siteSettingsSheetStoresTextSizeAndPermissionForThePage() {
        val a = started()
        a.openPage("https://example.com/page")
        a.showSiteSettingsSheet()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<ImageButton>(R.id.button_site_font_plus)!!.performClick()
        assertEquals(110, SiteSettingsStore.get(a, "example.com")?.textZoom)
        assertEquals("110%", sheet.findViewById<TextView>(R.id.text_site_font_value)!!.text.toString())

        sheet.findViewById<View>(R.id.row_site_permission_camera)!!.performClick()
        assertEquals(PermissionState.ALLOW, SitePermissionStore.instance.getPermission(a, "https://example.com", SitePermission.CAMERA))
    }

    @Test
    fun dailyCapFooterNamesTheLimit() {
        val a = started()
        a.updateRewardPanel(RewardReport(cardVisible = true, experimentVariant = "treatment", dailyCapReached = true, dailyLimit = 500))
        assertEquals("Daily limit of 500 MB reached", a.binding.rewardBanner.footerText.text.toString())
    }

    @Test
    fun secureDnsSheetListsTheServersItProbes() {
        val a = started()
        a.showSecureDnsSheet()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        assertTrue(sheet.findViewById<RecyclerView>(R.id.recycler)!!.adapter!!.itemCount > 0)
    }
}
