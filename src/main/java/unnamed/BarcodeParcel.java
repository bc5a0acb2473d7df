/*
 * Writes a barcode result into a Parcel as a single headed block of numbered fields. Field ids run
 * from 2 to 18 in a fixed order, and each one carries either a raw value, a string, an array or a
 * nested parcelable.
 */
package unnamed;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public final class BarcodeParcel extends BaseParcelable {
    /**
     * The creator is built with the code 0x13, which picks the type it reads.
     */
    public static final Parcelable.Creator<BarcodeParcel> CREATOR = new ParcelableCreator(0x13);
    public Point[] cornerPoints;
    public double doubleValue;
    public String displayValue;
    public CalendarEvent calendarEvent;
    public ContactInfo contactInfo;
    public String rawValue;
    public DriverLicense driverLicense;
    public EmailInfo emailInfo;
    public boolean flagValue;
    public GeoPoint geoPoint;
    public PhoneInfo phoneInfo;
    public byte[] rawBytes;
    public SmsInfo smsInfo;
    public int valueFormat;
    public UrlInfo urlInfo;
    public int versionCode;
    public WifiDetails wifiInfo;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The position returned here is passed back to finishHeader once every field is written,
        // so all writes must stay between these two calls.
        int headerPosition = ParcelWriter.beginHeader(parcel, 20293);
        // A short header with size 4 comes before each raw int; size 8 comes before the double at
        // id 18.
        ParcelWriter.writeShortHeader(parcel, 2, 4);
        parcel.writeInt(this.versionCode);
        ParcelWriter.writeString(parcel, 3, this.rawValue);
        ParcelWriter.writeString(parcel, 4, this.displayValue);
        ParcelWriter.writeShortHeader(parcel, 5, 4);
        parcel.writeInt(this.valueFormat);
        ParcelWriter.writeParcelableArray(parcel, 6, this.cornerPoints, flags);
        ParcelWriter.writeParcelable(parcel, 7, this.contactInfo, flags);
        ParcelWriter.writeParcelable(parcel, 8, this.calendarEvent, flags);
        ParcelWriter.writeParcelable(parcel, 9, this.driverLicense, flags);
        ParcelWriter.writeParcelable(parcel, 10, this.emailInfo, flags);
        ParcelWriter.writeParcelable(parcel, 11, this.phoneInfo, flags);
        ParcelWriter.writeParcelable(parcel, 12, this.smsInfo, flags);
        ParcelWriter.writeParcelable(parcel, 13, this.urlInfo, flags);
        ParcelWriter.writeParcelable(parcel, 14, this.wifiInfo, flags);
        ParcelWriter.writeParcelable(parcel, 15, this.geoPoint, flags);
        ParcelWriter.writeByteArray(parcel, 16, this.rawBytes);
        ParcelWriter.writeShortHeader(parcel, 17, 4);
        // The boolean is written as an int, 1 or 0.
        parcel.writeInt(this.flagValue ? 1 : 0);
        ParcelWriter.writeShortHeader(parcel, 18, 8);
        parcel.writeDouble(this.doubleValue);
        ParcelWriter.finishHeader(parcel, headerPosition);
    }
}
