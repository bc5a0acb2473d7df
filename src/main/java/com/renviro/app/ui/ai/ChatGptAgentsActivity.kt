/*
 * Builds one chip for each distinct preset category plus an "all" chip tagged "", and keeps the
 * checked tag in selectedAgentId. onAgentSelected rebuilds the rows from AssistantPresets.presets,
 * filtered by that tag. Tapping a row starts a chat in chat mode with the preset key and the
 * analytics entry "agents", then closes this screen.
 */
package com.renviro.app.ui.ai

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.renviro.browser.R
import unnamed.AssistantPreset
import unnamed.AssistantPresets
import unnamed.BaseActivity

/**
 * The assistant presets, filtered by category chips. Picking one starts a chat with it
 * (ChatGptActivity with [ChatGptActivity.EXTRA_AGENT]).
 */
class ChatGptAgentsActivity : BaseActivity() {
    /** The selected chip's tag: a category, or "" for all. */
    @JvmField var selectedAgentId: String = ""

    private lateinit var list: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatgpt_agents)
        list = findViewById(R.id.list_chatgpt_agents)
        val chips = findViewById<ChipGroup>(R.id.chips_chatgpt_agents)
        chips.isSingleSelection = true
        // "" comes first, so "all" is the first chip; distinct keeps the order in which categories
        // first appear, so [A, B, A] gives "", A, B.
        val categories = listOf("") + AssistantPresets.presets.map { (it as AssistantPreset).category }.distinct()
        for (category in categories) {
            val chip = Chip(this)
            chip.id = android.view.View.generateViewId()
            chip.isCheckable = true
            chip.tag = category
            chip.text = if (category.isEmpty()) getString(R.string.chatgpt_agents_all) else category
            chips.addView(chip)
            // The "all" chip is checked before the listener is attached, so no rebuild happens
            // here; the explicit call at the end of onCreate fills the list.
            if (category.isEmpty()) chips.check(chip.id)
        }
        chips.setOnCheckedChangeListener { group, checkedId ->
            // Only a chip whose tag differs from the current selection switches the list.
            val selected = group.findViewById<Chip>(checkedId)?.tag as? String
            // When no chip is checked, the lookup gives null and the list stays as it is.
            if (selected != null && selected != selectedAgentId) {
                selectedAgentId = selected
                onAgentSelected()
            }
        }
        onAgentSelected()
    }

    fun onAgentSelected() {
        // Rebuilt from scratch on every selection.
        list.removeAllViews()
        for (item in AssistantPresets.presets) {
            val preset = item as AssistantPreset
            if (selectedAgentId.isNotEmpty() && preset.category != selectedAgentId) continue
            val row = TextView(this)
            row.setPadding(32, 24, 32, 24)
            row.text = "${preset.emoji} ${preset.name}\n${preset.description}"
            row.tag = preset.key
            row.setOnClickListener {
                startActivity(
                    Intent(this, ChatGptActivity::class.java)
                        .putExtra(ChatGptActivity.EXTRA_MODE, ChatGptActivity.MODE_CHAT)
                        .putExtra(ChatGptActivity.EXTRA_AGENT, preset.key)
                        .putExtra(ChatGptActivity.EXTRA_ANALYTICS_ENTRY, "agents")
                )
                // This screen is closed, so back from the chat does not return to it.
                finish()
            }
            list.addView(row)
        }
    }

    companion object {
        @JvmField val `$stable` = 0
    }
}
