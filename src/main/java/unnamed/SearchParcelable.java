/*
 * Parcelable record of ids, flags, two int arrays with their counts, and an item list, which
 * writeToParcel flattens in a fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SearchParcelable implements Parcelable {
    public static final Parcelable.Creator<SearchParcelable> CREATOR = new ParcelableCreator(3);
    public int id;
    public int type;
    public int keyCount;
    public int[] keys;
    public int valueCount;
    public int[] values;
    public ArrayList items;
    public boolean enabled;
    public boolean visible;
    public boolean locked;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.type);
        parcel.writeInt(this.keyCount);
        // An array is written only when its count is positive, so a reader must check the count
        // before reading the array, and CREATOR must read fields in this same order.
        if (this.keyCount > 0) {
            parcel.writeIntArray(this.keys);
        }
        parcel.writeInt(this.valueCount);
        if (this.valueCount > 0) {
            parcel.writeIntArray(this.values);
        }
        parcel.writeInt(this.enabled ? 1 : 0);
        parcel.writeInt(this.visible ? 1 : 0);
        parcel.writeInt(this.locked ? 1 : 0);
        parcel.writeList(this.items);
    }
}
