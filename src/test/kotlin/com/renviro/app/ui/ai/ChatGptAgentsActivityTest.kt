/*
 * Follows the assistants flow. The chat's agents menu item starts ChatGptAgentsActivity, which
 * lists 12 presets. The "developer" category chip narrows that list to the coding-expert preset,
 * and tapping the preset starts ChatGptActivity with EXTRA_AGENT set, where the preset's greeting
 * is the first text shown. The chat controller is destroyed before the agents screen is built from
 * the intent the chat started.
 */
package com.renviro.app.ui.ai

import android.app.Application
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.renviro.browser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AiApiClient

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatGptAgentsActivityTest {
    @Test
    fun aCategoryFiltersThePresetsAndPickingOneStartsAChatWithItsGreeting() {
        // The chat's menu opens the assistants.
        val chat = Robolectric.buildActivity(ChatGptActivity::class.java).setup()
        shadowOf(chat.get()).clickMenuItem(ChatGptActivity.MENU_AGENTS)
        val opened = shadowOf(chat.get()).nextStartedActivity
        assertEquals(ChatGptAgentsActivity::class.java.name, opened.component!!.className)
        chat.pause().stop().destroy()
        val agents = Robolectric.buildActivity(ChatGptAgentsActivity::class.java, opened).setup().get()
        val list = agents.findViewById<LinearLayout>(R.id.list_chatgpt_agents)
        // 12 rows are shown while no category is picked.
        assertEquals(12, list.childCount)
        val chips = agents.findViewById<ChipGroup>(R.id.chips_chatgpt_agents)
        // The chip is found by its tag rather than its position.
        val developer = (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.first { it.tag == "developer" }
        developer.performClick()
        // Each row's tag is its preset id, so the filter leaves only coding-expert.
        assertEquals(listOf("coding-expert"), (0 until list.childCount).map { list.getChildAt(it).tag })

        list.getChildAt(0).performClick()
        val intent = shadowOf(agents).nextStartedActivity
        assertEquals(ChatGptActivity::class.java.name, intent.component!!.className)
        assertEquals("coding-expert", intent.getStringExtra(ChatGptActivity.EXTRA_AGENT))

        // Clears the client's shared STATE before the new chat screen starts.
        AiApiClient.STATE.set(null)
        val controller = Robolectric.buildActivity(ChatGptActivity::class.java, intent).setup()
        assertEquals("Paste code or describe the tech problem.", controller.get().shownTexts()[0].toString())
        controller.pause().stop().destroy()
    }
}
