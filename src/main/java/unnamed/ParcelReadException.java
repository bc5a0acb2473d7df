/*
 * Runtime exception for failed parcel reads. Its message appends the parcel's current position and
 * total size, for example "bad field Parcel: pos=12 size=40".
 */
package unnamed;

import android.os.Parcel;

public final class ParcelReadException extends RuntimeException {
    public ParcelReadException(String message, Parcel parcel) {
        super(formatMessage(message, parcel));
    }

    private static String formatMessage(String message, Parcel parcel) {
        int dataPosition = parcel.dataPosition();
        int dataSize = parcel.dataSize();
        // Pre-sizes the builder exactly: 13 is the length of " Parcel: pos=" and 6 is the length
        // of " size=".
        StringBuilder builder = new StringBuilder(message.length() + 13 + String.valueOf(dataPosition).length() + 6 + String.valueOf(dataSize).length());
        MessageBuilder.appendParts(builder, message, " Parcel: pos=", dataPosition, " size=");
        builder.append(dataSize);
        return builder.toString();
    }
}
