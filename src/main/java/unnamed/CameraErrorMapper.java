/*
 * Maps integer camera error codes to xl values, and tests codes against a fixed supported set.
 */
package unnamed;

public abstract class CameraErrorMapper {
    public static xl toCameraError(int error) {
        int candidate = 1;
        // Codes 0, 5, 7, 8 and 11 to 13 give 6. Codes 1 and 6 give 2. Code 2 keeps the starting 1.
        // Code 3 gives 5, 4 gives 3, 9 gives 4 and 10 gives 7. Anything else is marked -1.
        switch (error) {
            case 11:
            case 12:
            case 13:
            case 0:
                candidate = 6;
                break;
            case 1:
                candidate = 2;
                break;
            case 2:
                break;
            case 3:
                candidate = 5;
                break;
            case 4:
                candidate = 3;
                break;
            case 5:
            case 7:
            case 8:
                candidate = 6;
                break;
            case 6:
                candidate = 2;
                break;
            case 10:
                candidate = 7;
                break;
            case 9:
                candidate = 4;
                break;
            default:
                candidate = -1;
                break;
        }
        if (candidate != -1) {
            return new xl(candidate);
        }
        // An unknown code such as 14 ends up here: its name goes to wt1.h with a message prefix,
        // and the method returns null, so callers must handle null.
        String constant = z10.a(error);
        wt1.h(constant, "Unexpected CameraError: ");
        return null;
    }

    /**
     * True only for 1, 2, 4 and 6.
     */
    public static boolean isSupportedCode(int error) {
        return error == 6 ||
                error == 1 ||
                error == 2 ||
                error == 4;
    }
}
