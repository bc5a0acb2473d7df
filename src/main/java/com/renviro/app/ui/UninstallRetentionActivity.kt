package com.renviro.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.renviro.browser.R
import unnamed.BaseActivity
import unnamed.ClickDispatcher
import unnamed.RetentionDialog

/**
 * The "uninstall" launcher shortcut's screen: the retention dialog. Its confirm (ClickDispatcher's
 * default case runs the RetentionDialog's onConfirm) opens the system's page of this app, where it
 * is uninstalled; keeping the app, or dismissing the dialog, closes the screen.
 */
class UninstallRetentionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.retention_title)
            .setMessage(R.string.retention_message)
            .setPositiveButton(R.string.retention_uninstall, null)
            .setNegativeButton(R.string.retention_keep, null)
            .setOnDismissListener { finish() }
            .create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ClickDispatcher(RetentionDialog {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            dialog.dismiss()
        }, 13))
    }
}
