/*
 * Shows one line per known filter source: when it was stored, that it is bundled, or that it is
 * missing. The user can also edit and save custom rules and refresh the sources off the main
 * thread. updateNow blocks overlapping runs with the updating flag, shows the spinner and calls
 * AdBlockRules.refreshSources on the IO dispatcher. It then redraws the list and picks a toast
 * from the updated, unchanged and failed lists.
 */
package com.renviro.app.ui

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.renviro.browser.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AdBlockFilter
import unnamed.AdBlockRules
import unnamed.AdblockUpdateResult
import unnamed.BaseActivity
import unnamed.EasyListAssets
import unnamed.RuleFileLoader
import unnamed.RuleSources
import java.util.Date

/**
 * The ad-block filter lists with their state, "update now" (toast: updated / partial / failed /
 * unchanged) and the user's own rules.
 */
class AdblockListsActivity : BaseActivity() {
    /**
     * True while a refresh runs; further taps on update return early until the result has been
     * handled.
     */
    var updating = false
    private lateinit var listContainer: LinearLayout
    private lateinit var progress: ProgressBar
    private lateinit var userRules: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adblock_lists)
        setTitle(R.string.adblock_lists_title)
        listContainer = findViewById(R.id.adblock_list_container)
        progress = findViewById(R.id.adblock_progress)
        userRules = findViewById(R.id.edit_adblock_user_rules)
        userRules.setText(AdBlockFilter.userRules(this))
        findViewById<Button>(R.id.button_adblock_update).setOnClickListener { updateNow(null) }
        findViewById<Button>(R.id.button_adblock_save_rules).setOnClickListener {
            AdBlockFilter.saveUserRules(this, userRules.text.toString())
            Toast.makeText(this, R.string.adblock_user_rules_saved, Toast.LENGTH_SHORT).show()
        }
        renderLists()
    }

    fun renderLists() {
        listContainer.removeAllViews()
        for (source in RuleSources.sources) {
            val file = RuleFileLoader.file(this, source)
            // A stored file takes precedence over the bundled label, so EasyListAssets is called
            // bundled only when no downloaded file exists for it.
            val text = when {
                file.isFile -> getString(
                    R.string.adblock_list_state_stored, source.id,
                    DateFormat.getDateFormat(this).format(Date(file.lastModified())),
                )
                // Identity comparison: only the EasyListAssets object itself counts as bundled.
                source === EasyListAssets -> getString(R.string.adblock_list_state_bundled, source.id)
                else -> getString(R.string.adblock_list_state_none, source.id)
            }
            listContainer.addView(TextView(this).apply { this.text = text })
        }
    }

    fun showProgress(show: Boolean) {
        progress.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Refreshes the lists whose ids are in selected (null: all of them). */
    fun updateNow(selected: Set<String>?) {
        if (updating) return
        updating = true
        showProgress(true)
        lifecycleScope.launch {
            val outcome: AdblockUpdateResult = try {
                withContext(Dispatchers.IO) { AdBlockRules.refreshSources(application, selected) }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still ends when the activity's scope
                // is cancelled; any other error turns into an all-failed result.
                if (e is CancellationException) throw e
                // Report the requested lists, or every known list, as failed.
                AdblockUpdateResult(emptyList(), emptyList(), selected?.toList() ?: RuleSources.sources.map { it.id })
            }
            // When the screen is closing, nothing after this runs, so updating stays true on this
            // instance.
            if (isFinishing) return@launch
            updating = false
            showProgress(false)
            renderLists()
            val updated = outcome.updated
            val failed = outcome.failed
            // Example: 2 updated and 1 failed gives the partial toast with 2 and 1. 0 updated, 1
            // failed and 0 unchanged gives the failed toast. 0 updated, 1 failed and 2 unchanged
            // gives partial with 0 and 1. All three lists empty gives the unchanged toast.
            val message = when {
                updated.isNotEmpty() && failed.isNotEmpty() ->
                    getString(R.string.adblock_list_toast_partial, updated.size, failed.size)
                updated.isNotEmpty() -> getString(R.string.adblock_list_toast_updated, updated.size)
                failed.isNotEmpty() && outcome.unchanged.isEmpty() -> getString(R.string.adblock_list_toast_failed)
                failed.isNotEmpty() -> getString(R.string.adblock_list_toast_partial, updated.size, failed.size)
                else -> getString(R.string.adblock_list_toast_unchanged)
            }
            Toast.makeText(this@AdblockListsActivity, message, Toast.LENGTH_SHORT).show()
        }
    }
}
