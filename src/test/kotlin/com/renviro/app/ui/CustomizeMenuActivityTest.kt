/*
 * Checks that CustomizeMenuActivity saves hiding, moving and reset through SettingsRepository's
 * DataStore. storedLayout reads the current snapshot and parses it with MenuLayouts, the same way
 * the menu is built. Each step waits until the parsed visible and hidden lists show the change,
 * and reset is checked by both keys being gone.
 */
package com.renviro.app.ui

import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import com.renviro.browser.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.MenuLayout
import unnamed.MenuLayouts
import unnamed.NavigationEvent
import unnamed.SettingsRepository
import com.renviro.app.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CustomizeMenuActivityTest {
    /** The layout MainActivity builds its menu from (MenuLayouts.parse over the stored lists). */
    private fun storedLayout(activity: CustomizeMenuActivity): MenuLayout = runBlocking {
        val data = activity.settingsRepo.dataStore.data.first()
        MenuLayouts.parse(data[SettingsRepository.MENU_VISIBLE], data[SettingsRepository.MENU_HIDDEN])
    }

    @Test
    fun hidingAndMovingItemsIsSavedAndResetRemovesTheSavedMenu() {
        val activity = Robolectric.buildActivity(CustomizeMenuActivity::class.java).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.customize_menu_list)
        // There is one row per NavigationEvent entry, and before any change a row's index equals
        // its entry's ordinal, which the next click relies on.
        waitFor { list.childCount == NavigationEvent.entries.size }

        list.getChildAt(NavigationEvent.HISTORY.ordinal).findViewById<CheckBox>(R.id.check_menu_item).performClick()
        waitFor { NavigationEvent.HISTORY in storedLayout(activity).hiddenItems }
        // The up button on row 1 moves that row's item ahead of the one above it; the checks
        // expect BOOKMARKS then NIGHT as the first two shown items.
        list.getChildAt(1).findViewById<Button>(R.id.button_menu_item_up).performClick()
        waitFor { storedLayout(activity).visibleItems.first() == NavigationEvent.BOOKMARKS }
        assertEquals(NavigationEvent.NIGHT, storedLayout(activity).visibleItems[1])
        assertTrue(NavigationEvent.HISTORY !in storedLayout(activity).visibleItems)

        // Ticking the hidden row moves it to the end of the shown items.
        val hiddenRow = activity.items.indexOfFirst { it.first == NavigationEvent.HISTORY }
        list.getChildAt(hiddenRow).findViewById<CheckBox>(R.id.check_menu_item).performClick()
        waitFor { storedLayout(activity).visibleItems.last() == NavigationEvent.HISTORY }
        assertTrue(NavigationEvent.HISTORY !in storedLayout(activity).hiddenItems)

        // Reset removes both stored lists rather than writing a default order.
        activity.findViewById<Button>(R.id.button_customize_menu_reset).performClick()
        waitFor { runBlocking { activity.settingsRepo.dataStore.data.first()[SettingsRepository.MENU_VISIBLE] == null } }
        assertNull(runBlocking { activity.settingsRepo.dataStore.data.first()[SettingsRepository.MENU_HIDDEN] })
    }
}
