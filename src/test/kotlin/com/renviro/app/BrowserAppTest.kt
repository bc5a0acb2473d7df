package com.renviro.app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ActivityTracker
import unnamed.ScriptRegistry

@RunWith(RobolectricTestRunner::class)
class BrowserAppTest {
    @Test
    fun theAppStartsWithItsPartsInPlaceAndTheAffiliateTrackerOff() {
        val app = RuntimeEnvironment.getApplication() as BrowserApp
        assertSame(app, BrowserApp.get())
        assertNotNull(ScriptRegistry.loader)
        // The activity tracker's API base is empty, so it never starts.
        assertFalse(ActivityTracker.started.get())
    }
}
