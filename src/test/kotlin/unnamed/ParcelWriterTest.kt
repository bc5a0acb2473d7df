/*
 * Checks the bytes ParcelWriter.writeByteArray puts into a Parcel: a header int, a length int,
 * then the array as Parcel writes it. A null array adds nothing.
 */
package unnamed

import android.os.Parcel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ParcelWriterTest {
    @Test
    fun fieldIsWrittenWithItsLengthAndANullFieldIsLeftOut() {
        val parcel = Parcel.obtain()
        ParcelWriter.writeByteArray(parcel, 3, byteArrayOf(1, 2, 3))
        ParcelWriter.writeByteArray(parcel, 4, null)
        val end = parcel.dataPosition()
        parcel.setDataPosition(0)
        // The header holds field id 3 in its low 16 bits, with all upper 16 bits set. The length
        // after it covers everything past these two ints, hence end minus 8.
        assertEquals(3 or -65536, parcel.readInt())
        val length = parcel.readInt()
        assertEquals(end - 8, length)
        assertArrayEquals(byteArrayOf(1, 2, 3), parcel.createByteArray())
        // Reading ends exactly where writing ended, which shows the null field 4 wrote no bytes.
        assertEquals(end, parcel.dataPosition())
        parcel.recycle()
    }
}
