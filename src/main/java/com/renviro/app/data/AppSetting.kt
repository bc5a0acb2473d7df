package com.renviro.app.data

/**
 * One key/value row of the app_settings table; a second insert with the same key replaces it.
 */
data class AppSetting(
    val key: String,
    val value: String,
)
