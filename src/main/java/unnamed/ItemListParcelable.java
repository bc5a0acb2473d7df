/*
 * Wraps a list of parcelable items and writes it into a Parcel as field 1 inside a header block.
 * The position returned by beginHeader has to be handed to finishHeader once all fields are
 * written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ItemListParcelable extends BaseParcelable {

    public static final Parcelable.Creator<ItemListParcelable> CREATOR = new IndexedParcelableCreator(15);
    public final List items;

    public ItemListParcelable(ArrayList items) {
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeParcelableList(parcel, 1, this.items);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
