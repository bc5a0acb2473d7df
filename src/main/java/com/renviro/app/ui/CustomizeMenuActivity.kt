package com.renviro.app.ui

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.renviro.browser.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.CallbackDispatcher2
import unnamed.ClickDispatcher
import unnamed.MenuEntry
import unnamed.MenuLayout
import unnamed.MenuEntryAdapter
import unnamed.MenuLayouts
import unnamed.NavigationEvent
import unnamed.SettingsRepository
import unnamed.syncSelectionInBackground

/**
 * Edits the browser menu: each item can be shown or hidden and moved up or down; every change is
 * saved at once (DataStore MENU_VISIBLE / MENU_HIDDEN), "reset" goes back to the default menu.
 */
class CustomizeMenuActivity : BaseActivity() {
    lateinit var settingsRepo: SettingsRepository
    /** The items in menu order, each with whether it is shown. */
    val items = ArrayList<Pair<NavigationEvent, Boolean>>()
    private lateinit var list: LinearLayout
    /** Items can be moved between the sections (always, on this screen). */
    @JvmField var isEditing = true
    /** Rows are dragged by their handle (CallbackDispatcher kind 5); this screen moves them with its up/down buttons. */
    @JvmField var dragEnabled = false
    /** Set once an entry was moved into the shown section. */
    @JvmField var hasChanges = false
    /** The saved layout has been read (the reset waits for it). */
    @JvmField var menuLoaded = false
    /** The items as shown and hidden sections, kept in step with [items] by [render]. */
    @JvmField var adapter: MenuEntryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customize_menu)
        settingsRepo = SettingsRepository(applicationContext)
        list = findViewById(R.id.customize_menu_list)
        adapter = MenuEntryAdapter(this)
        // The reset (once the saved menu is read) fills the sections with the default menu and saves it.
        findViewById<Button>(R.id.button_customize_menu_reset).setOnClickListener(ClickDispatcher(this, 2))
        lifecycleScope.launch {
            val data = settingsRepo.dataStore.data.first()
            setLayout(MenuLayouts.parse(data[SettingsRepository.MENU_VISIBLE], data[SettingsRepository.MENU_HIDDEN]))
            menuLoaded = true
        }
    }

    private fun setLayout(layout: MenuLayout) {
        items.clear()
        layout.visibleItems.forEach { items.add(it to true) }
        layout.hiddenItems.forEach { items.add(it to false) }
        render()
    }

    fun currentLayout() = MenuLayout(items.filter { it.second }.map { it.first }, items.filter { !it.second }.map { it.first })

    fun render() {
        adapter?.reload()
        list.removeAllViews()
        items.forEachIndexed { index, (event, shown) ->
            val row = layoutInflater.inflate(R.layout.item_customize_menu, list, false) as LinearLayout
            row.findViewById<CheckBox>(R.id.check_menu_item).apply {
                setText(event.labelRes)
                isChecked = shown
                setOnCheckedChangeListener { _, checked ->
                    // Ticking a hidden row moves it to the end of the shown section.
                    if (!shown && checked) {
                        CallbackDispatcher2(this@CustomizeMenuActivity, 6).invoke(MenuEntry(event))
                        return@setOnCheckedChangeListener
                    }
                    items[index] = event to checked
                    save()
                }
            }
            row.findViewById<Button>(R.id.button_menu_item_up).setOnClickListener { move(index, index - 1) }
            row.findViewById<Button>(R.id.button_menu_item_down).setOnClickListener { move(index, index + 1) }
            list.addView(row)
        }
    }

    private fun move(from: Int, to: Int) {
        if (to !in items.indices) return
        items.add(to, items.removeAt(from))
        render()
        save()
    }

    private fun save() {
        adapter?.reload()
        val edited = currentLayout()
        lifecycleScope.launch { syncSelectionInBackground(edited, MenuLayouts.defaultLayout, this@CustomizeMenuActivity) }
    }

    /** Saves the edited menu (after an entry moved between the sections). */
    fun refreshMenu() = save()

    companion object {
        @JvmField val stableFlag = 0
    }
}
