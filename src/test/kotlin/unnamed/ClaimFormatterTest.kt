/*
 * Checks how ClaimFormatter writes an amount given in MB: 1023 stays in MB, 2048 becomes a whole 2
 * GB, and 1536 becomes 1.5 GB with one decimal.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ClaimFormatterTest {
    @Test
    fun rewardAmountsBelow1024AreMbAboveGbWholeWhenExact() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("1023 MB", ClaimFormatter.format(context, 1023))
        assertEquals("2 GB", ClaimFormatter.format(context, 2048))
        assertEquals("1.5 GB", ClaimFormatter.format(context, 1536))
    }
}
