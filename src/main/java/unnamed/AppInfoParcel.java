/*
 * Holds fourteen immutable text fields describing an app listing and flattens them into an Android
 * Parcel. The constructor takes the values in one fixed order, and writeToParcel writes them under
 * ids 1 to 14 in that same order, not in the order the fields are declared. The writes sit between
 * ParcelWriter.beginHeader and ParcelWriter.finishHeader, with the start position that beginHeader
 * returns passed on to finishHeader. CREATOR, an IndexedCreator, is the object Android uses to
 * rebuild instances from a parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class AppInfoParcel extends BaseParcelable {

    public final String extra;
    public final String hash;
    public final String signature;
    public final String size;
    public final String iconUrl;
    public final String title;
    public final String subtitle;
    public final String category;
    public final String version;
    public final String author;
    public final String homepage;
    public final String description;
    public final String url;
    public final String license;

    /**
     * Android finds this static CREATOR by reflection when unparcelling, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<AppInfoParcel> CREATOR = new IndexedCreator(28);
    /**
     * The parameter order here is the order of the field ids in writeToParcel: title is 1 and
     * extra is 14.
     */
    public AppInfoParcel(String title, String subtitle, String description, String url, String iconUrl, String category, String version, String author, String license, String homepage, String size, String hash, String signature, String extra) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.url = url;
        this.iconUrl = iconUrl;
        this.category = category;
        this.version = version;
        this.author = author;
        this.license = license;
        this.homepage = homepage;
        this.size = size;
        this.hash = hash;
        this.signature = signature;
        this.extra = extra;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Everything written after this call belongs to one header-framed block that finishHeader
        // closes, so every field write has to stay between the two calls.
        int start = ParcelWriter.beginHeader(parcel, 20293);
        // Each id is tied to one field; renumbering or reusing an id changes what a reader finds
        // under that id in old and new parcels.
        ParcelWriter.writeString(parcel, 1, this.title);
        ParcelWriter.writeString(parcel, 2, this.subtitle);
        ParcelWriter.writeString(parcel, 3, this.description);
        ParcelWriter.writeString(parcel, 4, this.url);
        ParcelWriter.writeString(parcel, 5, this.iconUrl);
        ParcelWriter.writeString(parcel, 6, this.category);
        ParcelWriter.writeString(parcel, 7, this.version);
        ParcelWriter.writeString(parcel, 8, this.author);
        ParcelWriter.writeString(parcel, 9, this.license);
        ParcelWriter.writeString(parcel, 10, this.homepage);
        ParcelWriter.writeString(parcel, 11, this.size);
        ParcelWriter.writeString(parcel, 12, this.hash);
        ParcelWriter.writeString(parcel, 13, this.signature);
        ParcelWriter.writeString(parcel, 14, this.extra);
        ParcelWriter.finishHeader(parcel, start);
    }
}
