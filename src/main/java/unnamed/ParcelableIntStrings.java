/*
 * Parcelable carrying one int and three strings, written as numbered fields through ParcelWriter;
 * CREATOR rebuilds instances.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableIntStrings extends BaseParcelable {
    public static final Parcelable.Creator<ParcelableIntStrings> CREATOR = new IndexedCreator(29);

    public final int intValue;
    public final String firstValue;
    public final String secondValue;
    public final String thirdValue;

    public ParcelableIntStrings(int intValue, String str, String str2, String str3) {
        this.intValue = intValue;
        this.firstValue = str;
        this.secondValue = str2;
        this.thirdValue = str3;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // endObject receives the position returned here, so the object is closed relative to where
        // it began.
        int start = ParcelWriter.beginObject(parcel, 20293);
        // The header declares field 1 as 4 bytes, so the raw writeInt that follows must come right
        // after it.
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(this.intValue);
        // Fields 2 to 4 hold the strings in constructor order; a reader matches values by these
        // numbers.
        ParcelWriter.writeString(parcel, 2, this.firstValue);
        ParcelWriter.writeString(parcel, 3, this.secondValue);
        ParcelWriter.writeString(parcel, 4, this.thirdValue);
        ParcelWriter.endObject(parcel, start);
    }
}
