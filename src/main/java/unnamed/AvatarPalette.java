package unnamed;

/**
 * Background colours of the letter avatars (AppHelper.createLetterAvatar picks one by hash).
 */
public final class AvatarPalette {
    public static final int[] colors = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB, 0xFF4FC3F7,
            0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D, 0xFF90A4AE
    };

    private AvatarPalette() {
    }
}
