/*
 * Maps a playlist track's cloud status string to an icon drawable and a description string. The
 * two switches list the same six statuses, so a status added to one needs adding to the other. Any
 * other status shows as local only. A null status throws, as Java's switch on String does.
 */
package unnamed;

import com.renviro.browser.R;

/** Icon and description of a playlist track's cloud sync state. */
public final class CloudStatusResources {
    private CloudStatusResources() {
    }

    public static int iconRes(String status) {
        switch (status) {
            case "synced": return R.drawable.ic_cloud_synced;
            case "uploading": return R.drawable.ic_cloud_uploading;
            case "downloading": return R.drawable.ic_cloud_downloading;
            // "pending" reuses the uploading icon, but descriptionRes gives it its own text.
            case "pending": return R.drawable.ic_cloud_uploading;
            case "partial": return R.drawable.ic_cloud_partial;
            case "failed": return R.drawable.ic_cloud_failed;
            default: return R.drawable.ic_cloud_local;
        }
    }

    public static int descriptionRes(String status) {
        switch (status) {
            case "synced": return R.string.music_cloud_synced;
            case "uploading": return R.string.music_cloud_uploading;
            case "downloading": return R.string.music_cloud_downloading;
            case "pending": return R.string.music_cloud_pending;
            case "partial": return R.string.music_cloud_partial;
            case "failed": return R.string.music_cloud_failed;
            default: return R.string.music_cloud_local_only;
        }
    }
}
