/*
 * Chooses which server audio formats to offer, ranked by the user's stored quality setting.
 * filterByQuality reads the setting and maps it to a ranked list of format names. It then hands
 * that list, with the server's formats, to filterAvailable, which keeps the ranked names the
 * server has.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class MusicQualityFilter {

    public static List filterByQuality(Context context, ArrayList serverQualities) {
        Object objCreateFailure;
        context.getClass();
        // An unset preference reads as AUTO, and a stored name that valueOf rejects is caught and
        // also replaced by AUTO.
        String stored = context.getApplicationContext().getSharedPreferences("music_quality_prefs", Context.MODE_PRIVATE)
                .getString("play_quality", "AUTO");
        try {
            stored.getClass();
            objCreateFailure = MusicQuality.valueOf(stored);
        } catch (Throwable e) {
            objCreateFailure = kotlin.ResultKt.createFailure(e);
        }
        if (objCreateFailure instanceof kotlin.Result.Failure) {
            objCreateFailure = MusicQuality.AUTO;
        }
        MusicQuality musicQuality = (MusicQuality) objCreateFailure;
        musicQuality.getClass();
        Set netName = kotlin.collections.CollectionsKt.toSet(serverQualities);
        int iOrdinal = musicQuality.ordinal();
        // Ordinal 0 ranks all four formats from lowest to highest, 1 only 128k then 320k, 2 the
        // same two reversed, and 3 from flac24bit down; any other ordinal logs a warning and
        // returns null.
        if (iOrdinal == 0) {
            return filterAvailable(netName, kotlin.collections.CollectionsKt.listOf(new String[]{"128k", "320k", "flac", "flac24bit"}));
        }
        if (iOrdinal == 1) {
            return filterAvailable(netName, kotlin.collections.CollectionsKt.listOf(new String[]{"128k", "320k"}));
        }
        if (iOrdinal == 2) {
            return filterAvailable(netName, kotlin.collections.CollectionsKt.listOf(new String[]{"320k", "128k"}));
        }
        if (iOrdinal == 3) {
            return filterAvailable(netName, kotlin.collections.CollectionsKt.listOf(new String[]{"flac24bit", "flac", "320k", "128k"}));
        }
        android.util.Log.w("MusicQualityFilter", "unknown quality " + musicQuality);
        return null;
    }

    // Keeps the preferred order; falls back to the full list when none is available.
    public static final List filterAvailable(Set set, List list) {
        // For example, a server set {320k, flac} with rank [flac24bit, flac, 320k, 128k] gives
        // [flac, 320k], while a server set {64k} shares nothing, so the whole rank list comes
        // back.
        Iterable iterable = list;
        ArrayList arrayList = new ArrayList();
        for (Object obj : iterable) {
            if (set.contains((String) obj)) {
                arrayList.add(obj);
            }
        }
        List list2 = arrayList;
        if (list2.isEmpty()) {
            list2 = list;
        }
        // The result is an unmodifiable copy in either case.
        return java.util.Collections.unmodifiableList(new ArrayList(list2));
    }
}
