/*
 * Gathers unrelated helpers behind one class whose instances differ only by their variant number.
 * The static helpers roll per-track cloud sync states up into one playlist state, which the icon
 * and label lookups then map to resources. They also filter and encode OkHttp protocol names,
 * build Camera2 output configurations from optional arguments, pack snapshot bundles into Parcel
 * bytes and draw letter avatars. The image loader, the novel database and the default instance are
 * shared singletons, each created on first request. The instance methods answer the callback
 * interfaces the class implements, and only encoder configuration looks at the variant.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.android.datatransport.cct.internal.AutoBatchedLogRequestEncoder;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;
import com.renviro.app.data.music.MusicPlaylistItemEntity;
import com.renviro.app.data.novel.NovelDatabase;
import com.renviro.browser.R;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import kotlin.coroutines.CoroutineContext;

import okhttp3.CipherSuite;
import okhttp3.Protocol;
import okio.Buffer;

/**
 * Implements several callback interfaces at once, so one instance can be passed wherever any of
 * them is expected; the extractor-sink methods reject every call.
 */
public final class AppHelper implements Configurator, CoroutineContext.Key, ExtractorSink, BytesMapper, HandlerFactory,
        QuotingPolicy, Preference.SummaryProvider {

    /**
     * Created lazily by ensureInstance with variant 0, which configure treats like every variant
     * other than 1.
     */
    public static AppHelper instance;
    /**
     * Cached result of getComponent; null until the first call, then reused by all later calls.
     */
    public static ImageLoader appComponent;
    public static SharedHolder sharedHolder;
    public static AppHelper secondInstance;
    /**
     * Fixed instances for variants 1 to 11; variantTwo also serves as the lock object guarding
     * appComponent in getComponent.
     */
    public static final AppHelper variantOne = new AppHelper(1);
    public static final AppHelper variantTwo = new AppHelper(2);
    public static final AppHelper variantThree = new AppHelper(3);
    public static final AppHelper variantFour = new AppHelper(4);
    public static final AppHelper variantFive = new AppHelper(5);
    public static final AppHelper variantSix = new AppHelper(6);
    public static final AppHelper variantSeven = new AppHelper(7);
    public static final AppHelper variantEight = new AppHelper(8);
    public static final AppHelper variantNine = new AppHelper(9);
    public static final AppHelper variantTen = new AppHelper(10);
    public static final AppHelper variantEleven = new AppHelper(11);
    /**
     * Read only by configure, where 1 selects one encoder set and every other value the other.
     */
    public final int variant;

    public AppHelper(int param) {
        this.variant = param;
    }

    // 根据各曲目的云同步状态汇总出整个歌单的状态
    public static String aggregateCloudStatus(String status, List items) {
        // Empty list: a non-blank status is returned as is, a null or blank one gives
        // "local_only". Otherwise item states win first ("downloading", then "uploading"), then a
        // transfer already in status is kept, then counts decide. Example: status "synced", items
        // [synced with remote id, failed, null] give synced 1, failed 1, size 3, so "partial".
        // Items [failed, failed] with status null give synced 0, failed 2 = size, so "failed".
        if (!items.isEmpty()) {
            // Pre-sized to the item count, since one state is collected per item.
            ArrayList statuses = new ArrayList<>(CollectionSizing.collectionSizeOrDefault(items, 10));
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                String itemStatus = ((MusicPlaylistItemEntity) iterator.next()).getItemSyncState();
                // A track with no recorded state counts as local-only, so it never matches
                // "downloading", "uploading" or "failed".
                if (itemStatus == null) {
                    itemStatus = "local_only";
                }
                statuses.add(itemStatus);
            }
            boolean empty = statuses.isEmpty();
            int failedCount = 0;
            if (!empty) {
                int size = statuses.size();
                int index = 0;
                while (index < size) {
                    Object value = statuses.get(index);
                    index++;
                    // One downloading track marks the whole playlist as downloading, ahead of any
                    // uploading track.
                    if (ObjectChecks.areEqual((String) value, "downloading")) {
                        return "downloading";
                    }
                }
            }
            if (!statuses.isEmpty()) {
                int size = statuses.size();
                int index = 0;
                while (index < size) {
                    Object value = statuses.get(index);
                    index++;
                    if (ObjectChecks.areEqual((String) value, "uploading")) {
                        return "uploading";
                    }
                }
            }
            // If the playlist itself is already mid-transfer, its own status is returned unchanged
            // and nothing is counted.
            if (!ObjectChecks.areEqual(status, "uploading") && !ObjectChecks.areEqual(status, "downloading")) {
                int syncedCount;
                if (items.isEmpty()) {
                    syncedCount = 0;
                } else {
                    Iterator itemIterator = items.iterator();
                    syncedCount = 0;
                    while (itemIterator.hasNext()) {
                        MusicPlaylistItemEntity entity = (MusicPlaylistItemEntity) itemIterator.next();
                        if (ObjectChecks.areEqual(entity.getItemSyncState(), "synced")) {
                            String cloudId = entity.getRemoteTrackId();
                            // A track counts as synced only if it also has a non-blank remote id,
                            // so "synced" with a blank id is neither synced nor failed. The
                            // pre-increment check guards against int overflow of the count.
                            if (cloudId != null && !StringChecks.isBlank(cloudId) && ++syncedCount < 0) {
                                CollectionErrors.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                }
                if (!statuses.isEmpty()) {
                    int size = statuses.size();
                    int index = 0;
                    while (index < size) {
                        Object value = statuses.get(index);
                        index++;
                        // Failed tracks are counted from the collected states, where null was
                        // already mapped to "local_only".
                        if (ObjectChecks.areEqual((String) value, "failed") && ++failedCount < 0) {
                            CollectionErrors.throwCountOverflow();
                            throw null;
                        }
                    }
                }
                int size = items.size();
                // A pending playlist stays "pending" when every track or no track is synced, and
                // turns "partial" only when some but not all are.
                if (ObjectChecks.areEqual(status, "pending")) {
                    if (syncedCount == size) {
                        return "pending";
                    }
                    if (syncedCount <= 0) {
                        return status;
                    }
                } else {
                    if (syncedCount == size) {
                        return "synced";
                    }
                    // With no synced and no failed tracks, nothing has reached the cloud yet.
                    if (syncedCount == 0 && failedCount == 0) {
                        return "local_only";
                    }
                    if (syncedCount == 0 && failedCount == size) {
                        return "failed";
                    }
                }
                // Every mixed case lands here, e.g. 2 of 3 synced, or 0 synced with 1 of 3 failed.
                status = "partial";
            }
            return status;
        }
        if (status != null) {
            if (StringChecks.isBlank(status)) {
                status = null;
            }
            if (status != null) {
                return status;
            }
        }
        return "local_only";
    }

    /**
     * Drops HTTP_1_0 and returns the remaining protocol names in input order. Example: [HTTP_1_0,
     * HTTP_2, HTTP_1_1] gives ["h2", "http/1.1"].
     */
    public static ArrayList protocolNames(List list) {
        ArrayList arrayList = new ArrayList<>();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if ((Protocol) next != Protocol.HTTP_1_0) {
                arrayList.add(next);
            }
        }
        ArrayList collection = new ArrayList<>(CollectionSizing.collectionSizeOrDefault(arrayList, 10));
        int size = arrayList.size();
        int index = 0;
        while (index < size) {
            Object next = arrayList.get(index);
            index++;
            collection.add(((Protocol) next).toString());
        }
        return collection;
    }

    /**
     * Writes each name from protocolNames as one length byte followed by its UTF-8 text. Example:
     * ["h2", "http/1.1"] gives 2,'h','2',8,'h','t','t','p','/','1','.','1', which is 12 bytes. The
     * char count serves as the byte count because these names are ASCII.
     */
    public static byte[] concatLengthPrefixed(List list) {
        Buffer buffer = new Buffer();
        ArrayList arrayList = AppHelper.protocolNames(list);
        int size = arrayList.size();
        int index = 0;
        while (index < size) {
            Object next = arrayList.get(index);
            index++;
            String name = (String) next;
            buffer.writeByte(name.length());
            buffer.writeUtf8(name);
        }
        return buffer.readByteArray();
    }

    // defaultsMask 中的位表示对应参数使用默认值
    public static OutputConfigurationHolder createOutputConfiguration(Surface surface, Integer num, OutputType outputType,
            MirrorMode mirrorMode, DynamicRangeProfile dynamicRangeProfile, StreamUseCase streamUseCase, List list,
            Size size, boolean z, int i2, String str, int defaultsMask) {
        // Each set bit in defaultsMask replaces its argument with a default. 2 clears the format,
        // 4 forces SURFACE, 0x200 turns sharing off and 0x400 sets the surface group id to -1.
        // Example: mask 0x206 yields format null, type SURFACE, sharing false.
        OutputType surfaceType = OutputType.SURFACE;
        Integer format;
        if ((defaultsMask & 2) != 0) {
            format = null;
        } else {
            format = num;
        }
        OutputType type;
        if ((defaultsMask & 4) != 0) {
            type = surfaceType;
        } else {
            type = outputType;
        }
        boolean sharing = (defaultsMask & 0x200) != 0 ? false : z;
        if ((defaultsMask & 0x400) != 0) {
            i2 = -1;
        }
        OutputConfiguration outputConfigurationC;
        // Three paths follow. IMAGE_READER on API 35+ builds from format and size. SURFACE wraps a
        // concrete surface. Any other type becomes a deferred configuration built from size and a
        // target class, so IMAGE_READER below API 35 falls through to "Unsupported OutputType".
        if (type != OutputType.IMAGE_READER || Build.VERSION.SDK_INT < 35) {
            if (type != surfaceType) {
                if (size == null) {
                    Logger2.throwIllegalArgument("Size must defined when creating a deferred OutputConfiguration.");
                    return null;
                }
                Class cls;
                if (type != OutputType.SURFACE_TEXTURE) {
                    if (type != OutputType.SURFACE_VIEW) {
                        if (type != OutputType.MEDIA_CODEC) {
                            if (type != OutputType.MEDIA_RECORDER) {
                                ValueErrors.throwWithValue(type, "Unsupported OutputType: ");
                                return null;
                            }
                            if (Build.VERSION.SDK_INT < 35) {
                                Logger2.throwIllegalArgument("OutputType.MEDIA_RECORDER requires API 35 or higher.");
                                return null;
                            }
                            cls = MediaRecorder.class;
                        } else {
                            if (Build.VERSION.SDK_INT < 35) {
                                Logger2.throwIllegalArgument("OutputType.MEDIA_CODEC requires API 35 or higher.");
                                return null;
                            }
                            cls = MediaCodec.class;
                        }
                    } else {
                        cls = SurfaceHolder.class;
                    }
                } else {
                    cls = SurfaceTexture.class;
                }
                // A deferred configuration has no surface yet; the size and the target class
                // describe the surface that will be attached later.
                outputConfigurationC = new OutputConfiguration(size, cls);
            } else {
                if (surface == null) {
                    Logger2.throwIllegalArgument("non-null surface!");
                    return null;
                }
                try {
                    // -1 means no surface group, so the one-argument constructor is used; any
                    // other value puts this output in that surface group.
                    outputConfigurationC = i2 != -1 ? new OutputConfiguration(i2, surface)
                            : new OutputConfiguration(surface);
                } catch (Throwable e) {
                    // This is the one failure that logs and returns null instead of going through
                    // an error helper, so callers must handle a null holder.
                    Log.w("CXCP", "Failed to create an OutputConfiguration for " + surface + "!", e);
                    return null;
                }
            }
        } else {
            if (format == null) {
                Logger2.throwIllegalArgument("Required value was null.");
                return null;
            }
            if (size == null) {
                Logger2.throwIllegalArgument("Required value was null.");
                return null;
            }
            outputConfigurationC = OutputConfigurationFactory.create(format, size);
        }
        if (sharing) {
            outputConfigurationC.enableSurfaceSharing();
        }
        if (str != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            // A physical camera id is rejected below API 28 rather than dropped, unlike the mirror
            // and dynamic-range settings below.
            if (sdkInt < 28) {
                Logger2.throwIllegalState(
                        StringConcat.concat(sdkInt, "physicalCameraId is not supported on API ", " (requires API 28)"));
                return null;
            }
            if (sdkInt >= 28) {
                outputConfigurationC.setPhysicalCameraId(str);
            }
        }
        if (mirrorMode != null) {
            int mode = mirrorMode.value;
            int sdkInt = Build.VERSION.SDK_INT;
            // Below API 33 the mode is skipped, and a warning is logged only when it differs from
            // 0.
            if (sdkInt >= 33) {
                outputConfigurationC.setMirrorMode(mode);
            } else if (mode != 0) {
                Log.w("CXCP",
                        StringBuilders.withInt(sdkInt, "Cannot set mirrorMode to a non-default value on API ",
                        ". This may result in unexpected behavior. Requested ")
                        .append(MirrorMode.describe(mode)).toString());
            }
        }
        if (dynamicRangeProfile != null) {
            long profile = dynamicRangeProfile.value;
            int sdkInt = Build.VERSION.SDK_INT;
            // Below API 33 a profile other than 1 is logged and dropped, and a profile of 1 is
            // dropped without a warning.
            if (sdkInt >= 33) {
                outputConfigurationC.setDynamicRangeProfile(profile);
            } else if (profile != 1L) {
                Log.w("CXCP",
                        StringBuilders.withInt(sdkInt, "Cannot set dynamicRangeProfile to a non-default value on API ",
                        ". This may result in unexpected behavior. Requested ")
                        .append(DynamicRangeProfile.describe(profile)).toString());
            }
        }
        // Below API 33 the stream use case is ignored without any log.
        if (streamUseCase != null && Build.VERSION.SDK_INT >= 33) {
            outputConfigurationC.setStreamUseCase(streamUseCase.value);
        }
        if (!list.isEmpty()) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 31) {
                Iterator iterator = list.iterator();
                if (iterator.hasNext()) {
                    throw IteratorErrors.nextElementError(iterator);
                }
            } else {
                Log.w("CXCP",
                        "Cannot add sensorPixelModeUsed value on API " + sdkInt
                        + ". This may result in unexpected behavior. Requested " + list);
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            outputConfigurationC.getMaxSharedSurfaceCount();
        }
        return new OutputConfigurationHolder(outputConfigurationC);
    }

    /**
     * Each snapshot becomes a Bundle, with its bitmap (if any) added as PNG bytes. The list goes
     * under key "c" and the timestamp under "d", so a reader must unmarshal with those same keys.
     */
    public static byte[] marshallSnapshots(SnapshotList snapshots, long lastUpdateTime) {
        ArrayList arrayList = new ArrayList<>(snapshots.size());
        for (Snapshot snapshot : (Iterable<Snapshot>) snapshots) {
            Bundle outState = snapshot.toBundle();
            Bitmap bitmap = snapshot.bitmap;
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 has no effect. checkState fails the
                // whole call if compression reports failure.
                Preconditions.checkState(bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos));
                outState.putByteArray(Snapshot.BITMAP_KEY, baos.toByteArray());
            }
            arrayList.add(outState);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("c", arrayList);
        bundle.putLong("d", lastUpdateTime);
        // The bytes are copied out by marshall before recycle returns the Parcel to the pool, so
        // the result stays valid afterwards.
        Parcel bag = Parcel.obtain();
        bag.writeBundle(bundle);
        byte[] bytes = bag.marshall();
        bag.recycle();
        return bytes;
    }

    /**
     * Turns the names produced by Protocol.toString back into constants. The exact names use
     * equals, so their case must match.
     */
    public static Protocol parseProtocol(String str) {
        if (str.equals("http/1.0")) {
            return Protocol.HTTP_1_0;
        }
        if (str.equals("http/1.1")) {
            return Protocol.HTTP_1_1;
        }
        if (str.equals("h2_prior_knowledge")) {
            return Protocol.H2_PRIOR_KNOWLEDGE;
        }
        if (str.equals("h2")) {
            return Protocol.HTTP_2;
        }
        if (str.equals("spdy/3.1")) {
            return Protocol.SPDY_3;
        }
        if (str.equals("quic")) {
            return Protocol.QUIC;
        }
        // Exact names are checked first, so "h2" maps to HTTP_2. Any name starting with "h3" maps
        // to QUIC (OkHttp 4 names HTTP/3 so). Every other string throws.
        if (StringReplacer.startsWith(str, "h3", false)) {
            return Protocol.QUIC;
        }
        ProtocolErrors.throwUnexpected("Unexpected protocol: ".concat(str));
        return null;
    }

    /**
     * Pending and uploading share the uploading icon. Null and any state not listed, including
     * "local_only", get the local icon.
     */
    public static int cloudStatusIcon(String str) {
        if (str != null) {
            switch (str) {
                case "failed":
                    return R.drawable.ic_cloud_failed;
                case "downloading":
                    return R.drawable.ic_cloud_downloading;
                case "synced":
                    return R.drawable.ic_cloud_synced;
                case "partial":
                    return R.drawable.ic_cloud_partial;
                case "pending":
                    break;
                case "uploading":
                    break;
                default:
                    return R.drawable.ic_cloud_local;
            }
            return R.drawable.ic_cloud_uploading;
        }
        return R.drawable.ic_cloud_local;
    }

    public static final ImageLoader getComponent(Context context) {
        ImageLoader c = appComponent;
        if (c == null) {
            ImageLoader local;
            // Double-checked: the field is read again under the lock so that two threads racing
            // past the first null check create only one loader.
            synchronized (variantTwo) {
                local = appComponent;
                if (local == null) {
                    context.getApplicationContext();
                    return appComponent = ImageLoaderFactory.create(context);
                }
            }
            return local;
        }
        return c;
    }

    public static CipherSuite intern(String str) {
        // Registers the suite under its name; an earlier entry with that name is kept.
        CipherSuite suite = CipherSuite.forJavaName(str);
        return suite;
    }

    /**
     * Unlike the icon lookup, each of the six known states has its own label. Null or any other
     * string falls back to the local-only label.
     */
    public static int cloudStatusLabel(String str) {
        if (str != null) {
            switch (str) {
                case "failed":
                    return R.string.music_cloud_failed;
                case "downloading":
                    return R.string.music_cloud_downloading;
                case "synced":
                    return R.string.music_cloud_synced;
                case "partial":
                    return R.string.music_cloud_partial;
                case "pending":
                    return R.string.music_cloud_pending;
                case "uploading":
                    return R.string.music_cloud_uploading;
                default:
                    break;
            }
        }
        return R.string.music_cloud_local_only;
    }

    // 用名称中第一个字母或数字生成圆角方形头像
    public static Bitmap createLetterAvatar(String str) {
        // Finds the first letter or digit; an empty string or one with neither leaves ch null and
        // yields "#".
        int index = 0;
        Character ch;
        while (true) {
            if (index >= str.length()) {
                ch = null;
                break;
            }
            char charAt = str.charAt(index);
            if (Character.isLetterOrDigit(charAt)) {
                ch = charAt;
                break;
            }
            index++;
        }
        String upperCase;
        if (ch != null) {
            String text = String.valueOf(ch.charValue());
            // Locale.ROOT keeps the upper-case letter the same whatever the device locale is.
            upperCase = text.toUpperCase(Locale.ROOT);
        } else {
            upperCase = "#";
        }
        // The sign bit is masked off so the remainder is never negative. Example: "A".hashCode()
        // is 65 and 65 % 9 = 2, so "A" always gets colors[2]. The palette needs at least 9
        // entries.
        int colorIndex = (upperCase.hashCode() & 0x7fffffff) % 9;
        int color = AvatarPalette.colors[colorIndex];
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // 128x128 tile with 32 px corner radius, i.e. a quarter of the side.
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, 128.0f, 128.0f), 32.0f, 32.0f, paint);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        paint2.setColor(-1);
        paint2.setTextSize(64.0f);
        paint2.setTextAlign(Paint.Align.CENTER);
        paint2.setFakeBoldText(true);
        float descent = paint2.descent();
        // Centres the glyph vertically. ascent is negative, so with, e.g., ascent -59 and descent
        // 15 the baseline is 64 - (-44)/2 = 86.
        canvas.drawText(upperCase, 64.0f, 64.0f - (paint2.ascent() + descent) / 2.0f, paint2);
        return bitmap;
    }

    /**
     * Both results are already-completed futures. One request with a null target fails the whole
     * batch, otherwise the same list comes back as the value.
     */
    public static ListenableFuture combineTasks(List list) {
        for (TaskRequest request : (List<TaskRequest>) list) {
            if (request.target == null) {
                return Futures.immediateFailedFuture(new UnsupportedOperationException());
            }
        }
        return Futures.immediateFuture(list);
    }

    /**
     * Synchronized on the class, so concurrent callers create at most one default instance.
     */
    public static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new AppHelper(0);
        }
    }

    @Override
    public Object apply(Object o) {
        // Identity mapping: the input must already be a byte[], otherwise the cast throws
        // ClassCastException.
        return (byte[]) o;
    }

    @Override
    public void configure(EncoderConfig encoder) {
        // Only variant 1 registers the report records (the data-transport batch log request types,
        // each with its AutoValue class). Every other variant, including the 0 built by
        // ensureInstance, registers the ML Kit log record encoders. Both come from their library.
        switch (this.variant) {
            case 1:
                {
                    AutoBatchedLogRequestEncoder.CONFIG.configure(encoder);
                    return;
                }
            default:
                {
                    com.google.android.gms.internal.mlkit_vision_common.zzhe.zza.configure(encoder);
                    return;
                }
        }
    }

    /**
     * Loads the worker class by name and calls its (Context, WorkerParameters) constructor. A
     * class that is not a ListenableWorker, or lacks that constructor, is logged and rethrown.
     */
    public ListenableWorker createWorker(Context context, String str, WorkerParameters parameters)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        Class workerClass;
        try {
            workerClass = Class.forName(str).asSubclass(ListenableWorker.class);
        } catch (Throwable e) {
            WorkLogger.get().error(WorkerFactoryTags.TAG, "Invalid class: ".concat(str), e);
            throw e;
        }
        ListenableWorker worker;
        try {
            Object created = workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, parameters);
            worker = (ListenableWorker) created;
        } catch (Throwable e) {
            WorkLogger.get().error(WorkerFactoryTags.TAG, "Could not instantiate ".concat(str), e);
            throw e;
        }
        // A worker that has already been used is rejected, so each call must hand back a fresh
        // instance.
        if (!worker.isUsed()) {
            return worker;
        }
        WorkerErrors.throwConcatenated("WorkerFactory (", getClass().getName(),
                ") returned an instance of a ListenableWorker (", str,
                ") which has already been invoked. createWorker() must always return a new instance of a ListenableWorker.");
        return null;
    }

    @Override
    public CharSequence provideSummary(Preference p) {
        // Works only for EditTextPreference; other preference types fail the cast. Null or empty
        // text shows the "not set" string.
        EditTextPreference preference = (EditTextPreference) p;
        return TextUtils.isEmpty(preference.getText()) ? preference.getContext().getString(R.string.not_set) : preference.getText();
    }

    @Override
    public RequestHandler createHandler(RequestContext requestContext, RequestOptions requestOptions) {
        return null;
    }

    public synchronized CipherSuite cipherSuiteForName(String name) {
        // On a miss, the name is retried with its "TLS_" prefix swapped for "SSL_" or the other way
        // round. Whatever is found, or a new suite, is then stored under the requested name, so both
        // spellings map to the same object.
        return CipherSuite.forJavaName(name);
    }

    public NovelDatabase getNovelDatabase(Application application) {
        NovelDatabase instance2 = NovelDatabase.instance;
        // Checked once without the lock and again inside it, so the Room database is built at most
        // once per lock holder and then kept in NovelDatabase.instance.
        if (instance2 == null) {
            NovelDatabase created;
            synchronized (this) {
                created = NovelDatabase.instance;
                if (created == null) {
                    Context applicationContext = application.getApplicationContext();
                    RoomDatabase.Builder<NovelDatabase> builder = Room.databaseBuilder(applicationContext, NovelDatabase.class,
                            "novel.db");
                    // NovelDatabase has no migrations: on a version change the database is rebuilt
                    // and its existing data is lost.
                    builder.fallbackToDestructiveMigration();
                    RoomDatabase database = builder.build();
                    NovelDatabase.instance = (NovelDatabase) database;
                    created = (NovelDatabase) database;
                }
            }
            return created;
        }
        return instance2;
    }

    /**
     * Like track and seekMap below, this sink rejects every call, so it cannot be used as an
     * extractor output.
     */
    @Override
    public void endTracks() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean requiresQuoting(String str) {
        // Null never needs quoting, while the empty string always does, since unquoted it would
        // vanish.
        if (str == null) {
            return false;
        }
        int length = str.length();
        if (length == 0) {
            return true;
        }
        // String.trim returns the same object when there is no whitespace to remove, so a
        // different reference means leading or trailing whitespace.
        if (str.trim() != str) {
            return true;
        }
        char c = str.charAt(0);
        // A leading digit or minus sign would read as a number, e.g. "42abc" or "-x".
        if (c >= '0' && c <= '9' || c == '-') {
            return true;
        }
        for (int i = 0; i < length; i++) {
            char c2 = str.charAt(i);
            if (c2 == '\r' || c2 == '\n' || c2 == '\t' || c2 == ' ') {
                return true;
            }
            if (QuotingRules.isSpecialChar(c2)) {
                return true;
            }
            if (c2 == '\b' || c2 == '\f' || c2 == '\n') {
                return true;
            }
            if (QuotingRules.isControlChar(c2)) {
                return true;
            }
        }
        // Reached only when every character passed; a word on the reserved list still needs
        // quotes.
        if (QuotingRules.isReservedWord(str)) {
            return true;
        }
        return false;
    }

    @Override
    public TrackOutput track(int i, int i2) {
        UnsupportedOperationException unsupportedOperationException = new UnsupportedOperationException();
        throw unsupportedOperationException;
    }

    @Override
    public void seekMap(SeekMap seekMap) {
        UnsupportedOperationException unsupportedOperationException = new UnsupportedOperationException();
        throw unsupportedOperationException;
    }
}
