/*
 * Writes optional fields into a Parcel in a tagged layout. Each field starts with an int header,
 * and most writers use a long header whose second int holds the payload length. beginHeader
 * reserves that length slot and returns where the payload starts. finishHeader must be called
 * after the payload to fill in the slot, so the two always pair around one write. A null value
 * writes nothing at all, so the field is simply absent.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class ParcelWriter {
    public static void writeBundle(Parcel parcel, int i, Bundle bundle) {
        if (bundle == null) {
            return;
        }

        int startPosition = beginHeader(parcel, i);

        parcel.writeBundle(bundle);

        finishHeader(parcel, startPosition);
    }

    public static void writeByteArray(Parcel parcel, int i, byte[] bArr) {
        if (bArr == null) {
            return;
        }

        int startPosition = beginHeader(parcel, i);

        parcel.writeByteArray(bArr);

        finishHeader(parcel, startPosition);
    }

    public static void writeByteArrayArray(Parcel parcel, int i, byte[][] bArr) {
        if (bArr == null) {
            return;
        }

        int startPosition = beginHeader(parcel, i);

        // The outer count goes first; each inner array follows with its own length, as
        // Parcel.writeByteArray writes it.
        int length = bArr.length;

        parcel.writeInt(length);

        for (byte[] bArr2 : bArr) {
            parcel.writeByteArray(bArr2);
        }

        finishHeader(parcel, startPosition);
    }

    public static void writeStrongBinder(Parcel parcel, int i, IBinder iBinder) {
        if (iBinder == null) return;

        int startPosition = beginHeader(parcel, i);

        parcel.writeStrongBinder(iBinder);

        finishHeader(parcel, startPosition);
    }

    public static void writeIntArray(Parcel parcel, int i, int[] iArr) {
        if (iArr == null) {
            return;
        }

        int startPosition = beginHeader(parcel, i);

        parcel.writeIntArray(iArr);

        finishHeader(parcel, startPosition);
    }

    public static void writeParcelable(Parcel parcel, int i, Parcelable parcelable, int i2) {
        if (parcelable == null) {
            return;
        }

        int startPosition = beginHeader(parcel, i);

        parcelable.writeToParcel(parcel, i2);

        finishHeader(parcel, startPosition);
    }

    public static void writeString(Parcel parcel, int i, String str) {
        if (str == null) {
            return;
        }

        int startPosition = beginHeader(parcel, i);

        parcel.writeString(str);

        finishHeader(parcel, startPosition);
    }

    public static void writeStringArray(Parcel parcel, int i, String[] strArr) {
        if (strArr == null) {
            return;
        }

        int startPosition = beginHeader(parcel, i);

        parcel.writeStringArray(strArr);

        finishHeader(parcel, startPosition);
    }

    public static void writeParcelableArray(Parcel parcel, int i, Parcelable[] parcelableArr, int i2) {
        if (parcelableArr == null) {
            return;
        }

        int startPosition = beginHeader(parcel, i);

        int length = parcelableArr.length;
        parcel.writeInt(length);

        // Each element is preceded by an int: 0 for null, otherwise its byte length. The 1 written
        // first only reserves that slot. After the element is written, the code seeks back,
        // overwrites the slot with the length, then seeks forward to the end again.
        for (int i3 = 0; i3 < length; i3++) {

            Parcelable parcelable = parcelableArr[i3];
            if (parcelable == null) {
                parcel.writeInt(0);

            } else {

                int position = parcel.dataPosition();

                parcel.writeInt(1);

                int dataPosition2 = parcel.dataPosition();

                parcelable.writeToParcel(parcel, i2);

                int dataPosition3 = parcel.dataPosition();

                parcel.setDataPosition(position);

                parcel.writeInt(dataPosition3 - dataPosition2);

                parcel.setDataPosition(dataPosition3);
            }

        }

        finishHeader(parcel, startPosition);
    }

    public static void writeParcelableList(Parcel parcel, int i, List list) {
        if (list == null) {
            return;
        }

        int startPosition = beginHeader(parcel, i);
        int size = list.size();

        parcel.writeInt(size);

        for (int i3 = 0; i3 < size; i3++) {

            Parcelable parcelable = (Parcelable) list.get(i3);
            if (parcelable == null) {
                parcel.writeInt(0);

            } else {

                int position = parcel.dataPosition();

                parcel.writeInt(1);

                int dataPosition2 = parcel.dataPosition();

                // Unlike writeParcelableArray, list elements are always written with flags 0.
                parcelable.writeToParcel(parcel, 0);

                int dataPosition3 = parcel.dataPosition();

                parcel.setDataPosition(position);

                parcel.writeInt(dataPosition3 - dataPosition2);

                parcel.setDataPosition(dataPosition3);
            }

        }

        finishHeader(parcel, startPosition);
    }

    public static void writeShortHeader(Parcel parcel, int i, int i2) {
        // Packs a short header into one int, with the size in the high 16 bits and the field id in
        // the low 16: id 2 with size 8 gives 0x00080002. The id must fit in 16 bits, or it spills
        // into the size.
        parcel.writeInt(((i2 & 65535) << 16) | i);
    }

    public static int beginHeader(Parcel parcel, int i) {
        // Setting the high 16 bits to all ones marks the long form, whose real length follows as a
        // separate int; the 0 is a placeholder for that length.
        parcel.writeInt(i | -65536);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishHeader(Parcel parcel, int i) {
        int dataPosition = parcel.dataPosition();

        // Steps back 4 bytes from the payload start to the placeholder, writes the payload length,
        // then restores the end position: a 12-byte payload starting at 8 ends at 20 and stores 12
        // at position 4.
        parcel.setDataPosition(i - 4);

        parcel.writeInt(dataPosition - i);

        parcel.setDataPosition(dataPosition);
    }
}
