package com.renviro.app

import org.robolectric.util.ReflectionHelpers
import unnamed.BrowserSettingsKt

/**
 * The settings DataStore is one per process and runs its edits one at a time: an edit whose step
 * waited on an earlier test's main looper never ends and holds every later edit. A test that
 * writes settings takes a new store on its own application's files.
 */
fun freshSettingsDataStore() {
    ReflectionHelpers.setField(BrowserSettingsKt.settingsDataStore, "INSTANCE", null)
}

/**
 * A night-mode change recreates every activity AppCompat still knows, also those that earlier
 * tests left open on a looper that is gone; a test that changes the mode lets AppCompat forget them.
 */
fun forgetOpenActivities() {
    val lock = ReflectionHelpers.getStaticField<Any>(androidx.appcompat.app.AppCompatDelegate::class.java, "sActivityDelegatesLock")
    synchronized(lock) {
        ReflectionHelpers.getStaticField<androidx.collection.ArraySet<*>>(androidx.appcompat.app.AppCompatDelegate::class.java, "sActivityDelegates").clear()
    }
}
