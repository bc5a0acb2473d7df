/*
 * Fills one text view from DaemonLogBuffer when the screen is created. reloadLog reads the buffer
 * again each time it runs and shows a placeholder string when the buffer is empty.
 */
package com.renviro.app.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renviro.browser.R
import unnamed.BaseActivity
import unnamed.ClickDispatcher
import unnamed.DaemonLogBuffer

/** Shows the ECH daemon's latest output (DaemonLogBuffer); the reload button reads it again. */
class EchLogActivity : BaseActivity() {
    private lateinit var logText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ech_log)
        logText = findViewById(R.id.text_ech_log)
        findViewById<View>(R.id.button_ech_log_reload).setOnClickListener(ClickDispatcher(this, 4))
        reloadLog()
    }

    fun reloadLog() {
        // ifEmpty swaps in the placeholder only for an empty buffer; output made only of
        // whitespace is shown as it is.
        logText.text = DaemonLogBuffer.text().ifEmpty { getString(R.string.home_ech_log_empty) }
    }
}
