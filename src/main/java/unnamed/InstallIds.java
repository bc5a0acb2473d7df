package unnamed;

import java.util.UUID;

/** Ids of the installation and its analytics events: random UUIDs in their text form. */
public final class InstallIds {
    private InstallIds() {
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }

    public static boolean isValidId(String id) {
        try {
            return UUID.fromString(id).toString().equalsIgnoreCase(id);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
