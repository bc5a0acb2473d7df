/*
 * Subtracts padding from a length, first dropping one unit when flags has the 8 bit set.
 */
package unnamed;

public abstract class PaddingUtil {
    public static int computeDataLength(int length, int flags, int padding) {
        if ((flags & 8) != 0) {
            length--;
        }
        // Example: length 10, flags 8 and padding 3 give 6. Padding above the remaining length is
        // reported through throwIo.
        if (padding <= length) {
            return length - padding;
        }
        MultiRoleDelegate.throwIo(ConcatHelper.concat("PROTOCOL_ERROR padding ", padding, " > remaining length ", length));
        return 0;
    }
}
