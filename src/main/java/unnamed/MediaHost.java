/*
 * One adapter class serves many unrelated roles: the constructor fixes kind and payload, and each
 * interface method casts payload to the type its role expects, so calling a method meant for
 * another role fails with a ClassCastException. The roles include a wrapper over a platform
 * ContentInfo, menu and popup callbacks, bottom-sheet inset handling, search-box filtering, a
 * delegate holder, JSON path helpers and a media-session access check. A lazily built shared
 * instance holds a PathCompiler with the application context and content resolver, which
 * canAccessMediaSession and create read. A static use-case check and a recursive camera
 * feature-group search complete the class.
 */
package unnamed;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;

import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.ChipGroup;
import com.renviro.app.ui.ai.ChatGptHistoryActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MediaHost implements MenuCallback, QueryTextListener, ChipCheckListener, InsetsListener, MenuHoverListener, Flusher, SessionImplFactory, ClipSource, StatusCallback, ContentInfoSource, DelegateProvider {
    /**
     * Selects the role; the int constructor picks the payload from it and toString reads it.
     */
    public final int kind;

    /**
     * Role-specific state; each method casts it to the type its role needs, and setDelegate fills
     * it only while it is null.
     */
    public Object payload;
    public static volatile MediaHost defaultInstance;
    /**
     * Built by getInstance; volatile so the double-checked lock publishes a fully built instance
     * to other threads.
     */
    public static volatile MediaHost sessionInstance;
    public static final Object initLock = new Object();
    public static final Object sessionLock = new Object();
    /**
     * Passed, with the standard factory, into each reader the kind-3 constructor builds.
     */
    public static final SimpleFactory pool = new SimpleFactory(8);

    public MediaHost(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Leaves payload null, for callers such as getInstance that fill it in afterwards.
     */
    public MediaHost(int kind, boolean z) {
        this.kind = kind;
    }

    public MediaHost(RemoteClient client) {
        // Kind 10 is the role onEvent expects; a null client is rejected here rather than at the
        // first event.
        this.kind = 10;
        Objects.requireNonNull(client);
        this.payload = client;
    }

    public MediaHost(boolean z) {
        // Kind 7 holds a flag that threads can read and change atomically.
        this.kind = 7;
        this.payload = new AtomicBoolean(z);
    }

    public MediaHost(ContentInfo info) {
        kind = 21;
        // Throws NullPointerException on a null info, so this wrapper is never built around null.
        info.getClass();
        payload =(ContentInfo)info;
    }

    public MediaHost(int kind) {
        this.kind = kind;
        // Kinds 1, 3, 8, 19, 22, 26 and 27 get their own payload; any other kind gets an empty
        // thread-safe list.
        switch (kind) {
            case 1:
                this.payload = (ValueHandler) JsonOutput.config.handler;
                return;
            case 3:
                // reading the field makes sure the defaults class is initialised
                int version = FactoryDefaults.version;
                Reader2 t = new Reader2(new ValueFactory[]{Factories.standard, pool}, 17);
                this.payload = t;
                return;
            case 8:
                this.payload = new AtomicReference(null);
                return;
            case 19:
                QuirkSet quirks = QuirkSource.current;
                this.payload = (CloseCameraDeviceOnCameraGraphCloseQuirk) QuirkSource.getQuirks().get(CloseCameraDeviceOnCameraGraphCloseQuirk.class);
                return;
            case 22:
                this.payload = new ListenerRegistry();
                return;
            case 26:
                this.payload = new PathCompiler(18);
                return;
            case 27:
                // Kind 27 gets a handler built from the main thread's looper.
                this.payload = HandlerFactory.create(Looper.getMainLooper());
                return;
            default:
                this.payload = new CopyOnWriteArrayList();
                return;
        }
    }

    // Returns the capture kind that still has to be bound for the feature, or null when one already is
    public static MissingUseCase checkUseCaseCombination(GroupableFeature feature, List list) {
        // Four scans record which use cases are bound: still capture; preview or video; preview,
        // analysis or video; and video alone.
        boolean hasStillCapture = false;
        if (list == null || !list.isEmpty()) {
            for (Progress useCase : (List<Progress>) list) {
                if (useCase instanceof StillCaptureUseCase) {
                    hasStillCapture = true;
                    break;
                }
            }
        }
        boolean hasPreviewOrVideo = false;
        if (list == null || !list.isEmpty()) {
            for (Progress useCase : (List<Progress>) list) {
                if (useCase instanceof PreviewUseCase || UseCases.isVideoCapture(useCase)) {
                    hasPreviewOrVideo = true;
                    break;
                }
            }
        }
        boolean hasStreaming = false;
        if (list == null || !list.isEmpty()) {
            for (Progress useCase : (List<Progress>) list) {
                if (useCase instanceof PreviewUseCase || useCase instanceof AnalysisUseCase || UseCases.isVideoCapture(useCase)) {
                    hasStreaming = true;
                    break;
                }
            }
        }
        boolean hasVideo = false;
        if (list == null || !list.isEmpty()) {
            for (Progress useCase : (List<Progress>) list) {
                if (UseCases.isVideoCapture(useCase)) {
                    hasVideo = true;
                    break;
                }
            }
        }
        // The feature type's ordinal picks which flag satisfies it, and required holds the text
        // naming the acceptable kinds. For example, ordinal 3 with a StillCaptureUseCase in the
        // list clears required and returns null, while ordinal 0 with only an analysis use case
        // keeps the preview and video kinds joined by " or " and returns them as missing.
        int ordinal = feature.getFeatureType().ordinal();
        CaptureKind preview = CaptureKind.PREVIEW;
        CaptureKind videoCapture = CaptureKind.VIDEO_CAPTURE;
        String required;
        if (ordinal == 0) {
            required = preview + " or " + videoCapture;
            if (hasPreviewOrVideo) {
                required = null;
            }
        } else if (ordinal == 1) {
            required = preview + " or " + videoCapture + " or " + CaptureKind.IMAGE_ANALYSIS;
            if (hasStreaming) {
                required = null;
            }
        } else if (ordinal == 2) {
            CustomFeature custom = (CustomFeature) feature;
            throw null;
        } else if (ordinal == 3) {
            required = CaptureKind.IMAGE_CAPTURE.toString();
            if (hasStillCapture) {
                required = null;
            }
        } else if (ordinal == 4) {
            required = videoCapture.toString();
            if (hasVideo) {
                required = null;
            }
        } else {
            Logger3.noBranch();
            return null;
        }
        if (required != null) {
            return new MissingUseCase(required, feature);
        }
        return null;
    }

    public static MediaHost getInstance(Context context) {
        // Double-checked locking: the unlocked read skips the lock once the instance exists, and
        // the second read inside the lock stops two threads from each building one. The
        // application context is stored instead of the caller's, so a short-lived context such as
        // an activity is not kept alive by the shared instance.
        if (sessionInstance == null) {
            synchronized (sessionLock) {
                if (sessionInstance == null) {
                    Context applicationContext = context.getApplicationContext();
                    MediaHost host = new MediaHost(2,false);
                    PathCompiler compiler = new PathCompiler();
                    compiler.context = applicationContext;
                    compiler.resolver = applicationContext.getContentResolver();
                    host.payload = compiler;
                    sessionInstance = host;
                }
            }
        }
        return sessionInstance;
    }

    public static void setDelegate(MediaHost host, DelegateProvider delegate) {
        // A delegate can be set only once: when payload already holds one, StateChecks.fail is
        // called instead of replacing it.
        if (((DelegateProvider) host.payload) == null) {
            host.payload = delegate;
        } else {
           StateChecks.fail();
        }
    }

    @Override
    public WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData b) {
        // Each new inset set swaps the dialog's edge-to-edge callback: the old one leaves the
        // sheet behavior's callback list, the new one is applied to the window at once and then
        // added unless already present, so repeated insets do not pile up callbacks. The insets
        // are returned unchanged.
        InsetAwareSheetDialog sheetActivity = (InsetAwareSheetDialog) this.payload;
        SheetInsetsCallback previous = sheetActivity.edgeToEdgeCallback;
        if (previous != null) {
            sheetActivity.behavior.c0.remove(previous);
        }
        sheetActivity.edgeToEdgeCallback = new SheetInsetsCallback(sheetActivity.container, b);
        sheetActivity.edgeToEdgeCallback.apply(sheetActivity.getWindow());
        BottomSheetBehavior sheet = sheetActivity.behavior;
        SheetInsetsCallback current = sheetActivity.edgeToEdgeCallback;
        ArrayList callbacks = sheet.c0;
        if (!callbacks.contains(current)) {
            callbacks.add(current);
        }
        return b;
    }

    @Override
    public void onStateChanged(MenuModel menu, boolean z) {
        // For a submenu, the whole menu tree is closed from its root before the outer callback
        // hears of the change.
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parentMenu.getRoot().close(false);
        }
        MenuCallback callback = ((ActionMenuHost) this.payload).callback;
        if (callback != null) {
            callback.onStateChanged(menu, z);
        }
    }

    @Override
    public ClipData getClip() {
        // This and the other ContentInfo accessors need a ContentInfo payload, as the kind-21
        // constructor sets.
        return ((ContentInfo) this.payload).getClip();
    }

    @Override
    public void onCheckedChanged(ChipGroup chipGroup, ArrayList arrayList) {
        ChipGroup group = (ChipGroup) this.payload;
        if (group.o0.a) {
            group.getCheckedChipId();
            throw null;
        }
    }

    /**
     * Cancels only work posted with this menu as its token, such as the delayed opener that
     * onItemEntered schedules.
     */
    @Override
    public void removeMessages(MenuModel menu, MenuItem menuItem) {
        ((CascadeMenuPopup) this.payload).handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public void onScrollStateChanged(int i) {
    }

    @Override
    public void onEvent(StatusResult result) {
        // Status code 0 counts as success and fetches the service with the client's scopes; any
        // other code reaches the failure listener, if one is set.
        boolean z = result.statusCode == 0;
        RemoteClient client = (RemoteClient) this.payload;
        if (z) {
            client.fetchService(null, client.getScopes());
            return;
        }
        FailureListener listener = client.failureListener;
        if (listener != null) {
            listener.onFailed(result);
        }
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.payload).getFlags();
    }

    @Override
    public Object get() {
        ValueProvider provider = (DelegateProvider) this.payload;
        // Returns what the delegate from setDelegate provides; with none set, it calls
        // StateChecks.fail and returns null if that call returns.
        if (provider != null) {
            return provider.get();
        }
        StateChecks.fail();
        return null;
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.payload).getSource();
    }

    @Override
    public ContentInfo toContentInfo() {
        return (ContentInfo) this.payload;
    }

    @Override
    public SessionImpl create() {
        // Needs the PathCompiler payload that getInstance installs.
        return new DefaultSessionImpl((PathCompiler) this.payload);
    }

    @Override
    public void onItemSelected(int i) {
    }

    @Override
    public void onFloatChanged(int i, float f) {
    }

    @Override
    public void onItemEntered(MenuModel menu, MenuEntry item) {
        CascadeMenuPopup popup = (CascadeMenuPopup) this.payload;
        Handler handler = popup.handler;
        // Clears every pending message on the popup's handler, not just this menu's, so only the
        // latest hover leads to an opener.
        handler.removeCallbacksAndMessages(null);
        ArrayList openMenus = popup.openMenus;
        int size = openMenus.size();
        // Linear search for the open entry whose menu is the hovered one; i becomes -1 when that
        // menu is not open, and nothing is scheduled.
        int i = 0;
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            }
            if (menu == ((OpenMenuInfo) openMenus.get(i)).menu) {
                break;
            }
            i++;
        }
        if (i == -1) {
            return;
        }
        i++;
        // The entry after the hovered menu, or null when it is the last open one: with open menus
        // [root, sub], hovering root passes sub and hovering sub passes null.
        OpenMenuInfo next = i < openMenus.size() ? (OpenMenuInfo) openMenus.get(i) : null;
        // Fires 200 ms from now, with the menu as token so removeMessages for this menu cancels it
        // before it runs.
        handler.postAtTime(new SubMenuOpener(this, next, item, menu, 0), menu, SystemClock.uptimeMillis() + 200L);
    }

    @Override
    public boolean onSubMenuOpened(MenuModel menu) {
        ActionMenuHost host = (ActionMenuHost) this.payload;
        // The host's own menu is never forwarded; any other menu must be a SubMenuModel, since it
        // is cast, and goes to the callback, with false returned when no callback is set.
        if (menu != host.menu) {
            MenuEntry item = ((SubMenuModel) menu).item;
            MenuCallback callback = host.callback;
            if (callback != null) {
                return callback.onSubMenuOpened(menu);
            }
        }
        return false;
    }

    public boolean canAccessMediaSession(RemoteCaller caller) {
        PathCompiler compiler = (PathCompiler) this.payload;
        CallerInfo info = caller.info;
        Context context = (Context) compiler.context;
        int pid = info.pid;
        String packageName = info.packageName;
        int uid = info.uid;
        // checkPermission returns 0 when the permission is granted, so a caller holding
        // MEDIA_CONTENT_CONTROL at its pid and uid is let in at once.
        if (context.checkPermission("android.permission.MEDIA_CONTENT_CONTROL", pid, uid) != 0) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                SafeLog.warn("MediaSessionManager", "Package " + packageName + " doesn't exist");
            }
            // A package the package manager cannot find is refused, after a warning is logged.
            if (applicationInfo == null) {
                return false;
            }
            // Otherwise access also follows from either permission checked through the compiler,
            // from uid 1000, the system uid, or from the caller sharing this process's uid.
            if (compiler.hasPermission(info, "android.permission.STATUS_BAR_SERVICE") || compiler.hasPermission(info, "android.permission.MEDIA_CONTENT_CONTROL") || uid == 1000 || uid == android.os.Process.myUid()) {
                return true;
            }
            // Last, the caller passes if its package owns any enabled notification listener. The
            // setting is a colon-separated list of flattened component names; entries that do not
            // parse are skipped, and a missing setting refuses access.
            String string = Settings.Secure.getString((ContentResolver) compiler.resolver, "enabled_notification_listeners");
            if (string != null) {
                String[] split = string.split(":");
                for (int i = 0; i < split.length; i++) {
                    ComponentName componentName = ComponentName.unflattenFromString(split[i]);
                    if (componentName != null && componentName.getPackageName().equals(packageName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 21:
                // Only kind 21 has its own text form, wrapping the ContentInfo's text.
                return "ContentInfoCompat{" + ((ContentInfo) payload) + "}";
            default:
                return super.toString();
        }
    }

    public FeatureGroupResult resolveFeatureGroup(FeatureResolveRequest request, ArrayList features, int currentFeatureIndex, List chosenFeaturesInCurrentGroup) {
        // Include-or-skip recursion over the features: each index is first tried with its feature
        // added, and skipping it is tried only when that result is not supported, so earlier
        // features are favoured. For [A, B], the groups tried are {A, B}, {A}, {B} and {}, each
        // joined with the required features, and the first supported one is returned; in the worst
        // case that is 2^n checks.
        if (currentFeatureIndex >= features.size()) {
            // Leaf: the chosen features joined with the request's required ones, without
            // duplicates.
            LinkedHashSet<GroupableFeature> resolvedAdditionalFeatures = ListUtil.union(chosenFeaturesInCurrentGroup, (Set) request.requiredFeatures);
            Logger2.debug("DefaultFeatureGroupResolver", "getFeatureListResolvedByPriority: features = " + resolvedAdditionalFeatures + ", useCases = " + ((List) request.useCases));
            ArrayList useCaseTypes = new ArrayList(CollectionSizes.sizeOrDefault(resolvedAdditionalFeatures, 10));
            for (GroupableFeature feature : resolvedAdditionalFeatures) {
                useCaseTypes.add(feature.getFeatureType());
            }
            Iterator it = ChapterHelper.toList(ChapterHelper.toSet(useCaseTypes)).iterator();
            while (it.hasNext()) {
                FeatureType targetUseCaseType = (FeatureType) it.next();
                ArrayList arrayList = new ArrayList();
                Iterator it2 = resolvedAdditionalFeatures.iterator();
                while (it2.hasNext()) {
                    Object next = it2.next();
                    if (((GroupableFeature) next).getFeatureType() == targetUseCaseType) {
                        arrayList.add(next);
                    }
                }
                // more than one feature of the same type cannot be grouped
                if (arrayList.size() > 1) {
                    return UnsupportedFeatureGroup.INSTANCE;
                }
            }
            CameraDetails camera = (CameraDetails) this.payload;
            MultiRoleHolder combination = new MultiRoleHolder(resolvedAdditionalFeatures, 2);
            // Each feature must be supported on this camera on its own before the whole
            // combination is validated; the first one that is not rejects the group.
            for (GroupableFeature feature : resolvedAdditionalFeatures) {
                if (!feature.isSupported(camera, request)) {
                    Logger2.debug("CameraInfoInternal", feature + " is not supported.");
                    return UnsupportedFeatureGroup.INSTANCE;
                }
            }
            // Validation failures thrown as IllegalArgumentException or CameraInfoException count
            // as unsupported instead of propagating; the stack trace is logged only when debug
            // logging is on.
            try {
                FeatureGroupValidator.validate(camera, request, combination);
            } catch (IllegalArgumentException | CameraInfoException e) {
                if (Logger2.isLoggable(3, "CameraInfoInternal")) {
                    Log.d("CameraInfoInternal", "CameraInfoInternal.isResolvedFeatureGroupSupported failed", e);
                }
                return UnsupportedFeatureGroup.INSTANCE;
            }
            return new SupportedFeatureGroup(new MultiRoleHolder(resolvedAdditionalFeatures, 2));
        } else {
            Object obj = features.get(currentFeatureIndex);
            List withCurrent = ChapterHelper.plus(chosenFeaturesInCurrentGroup, obj);
            int i = currentFeatureIndex + 1;
            FeatureGroupResult result = resolveFeatureGroup(request, features, i, withCurrent);
            return result instanceof SupportedFeatureGroup ? result : resolveFeatureGroup(request, features, i, chosenFeaturesInCurrentGroup);
        }
    }

    public int lengthOf(Object obj) {
        // List size, map key count or string length, so {"a":1,"b":2} gives 2 and "abc" gives 3.
        // Any other value, null included, raises PathException with code 11 and the class name or
        // "null".
        if (obj instanceof List) {
            return ((List) obj).size();
        }
        if (obj instanceof Map) {
            return keySetOf(obj).size();
        }
        if (obj instanceof String) {
            return ((String) obj).length();
        }
        String valueOf = obj != null ? obj.getClass().getName() : "null";
        throw new PathException("length operation cannot be applied to ".concat(valueOf), 11);
    }

    public Set keySetOf(Object obj) {
        // Anything that is not a list is cast to Map, so other types throw ClassCastException.
        if (!(obj instanceof List)) {
            return ((Map) obj).keySet();
        }
        Logger3.unsupported();
        return null;
    }

    @Override
    public void onQueryTextChange(String str) {
        ChatGptHistoryActivity activity = (ChatGptHistoryActivity) this.payload;
        // A null query counts as empty. The filtered list replaces the adapter's items in place
        // before the adapter is told to refresh, and the empty state follows whether anything
        // matched, even when no adapter is set yet.
        if (str == null) {
            str = "";
        }
        activity.query = str;
        List list = FilterHelper.filter(activity.allItems, str, new DownloadFilter(20));
        MixedRowAdapter mixedRowAdapter = activity.adapter;
        if (mixedRowAdapter != null) {
            ArrayList items = (ArrayList) mixedRowAdapter.items;
            items.clear();
            items.addAll(list);
            mixedRowAdapter.notifyChanged();
        }
        activity.showEmptyState(list.isEmpty());
    }

    public void hideView(View view) {
        if (view.getParent() != null) {
            // Only a view attached to a parent is set to GONE (8); the payload callback receives 0
            // either way.
            view.setVisibility(8);
        }
        ((VisibilityCallback) this.payload).onVisibilityChanged(0);
    }

    public Iterable iterate(Object obj) {
        // Only lists can be iterated; maps and any other value raise PathException with code 11.
        if (obj instanceof List) {
            return (Iterable) obj;
        }
        throw new PathException("Cannot iterate over " + obj, 11);
    }

    @Override
    public void onQueryTextSubmit(String str) {
        // Same filtering as onQueryTextChange, so submitting leaves the list just as typing did.
        ChatGptHistoryActivity activity = (ChatGptHistoryActivity) this.payload;
        if (str == null) {
            str = "";
        }
        activity.query = str;
        List list = FilterHelper.filter(activity.allItems, str, new DownloadFilter(20));
        MixedRowAdapter mixedRowAdapter = activity.adapter;
        if (mixedRowAdapter != null) {
            ArrayList items = (ArrayList) mixedRowAdapter.items;
            items.clear();
            items.addAll(list);
            mixedRowAdapter.notifyChanged();
        }
        activity.showEmptyState(list.isEmpty());
    }

    public String toJson(Object obj) {
        // Maps and lists use the default output style, while numbers and booleans are written with
        // JsonOutput's current style. Any other type, String included, goes to
        // Failures.unsupported and yields null if that call returns.
        if (obj instanceof Map) {
            return JsonMap.toJsonString((Map) obj, OutputStyle.DEFAULT);
        }
        if (obj instanceof List) {
            return JsonListWriter.toJsonString((List) obj, OutputStyle.DEFAULT);
        }
        if (!(obj instanceof Number) && !(obj instanceof Boolean)) {
            Failures.unsupported(obj.getClass().getName().concat(" can not be converted to JSON"));
            return null;
        }
        OutputStyle style = JsonOutput.style;
        StringBuilder builder = new StringBuilder();
        try {
            JsonOutput.write(obj, builder, style);
        } catch (IOException e) {
            // writing to a StringBuilder is not expected to fail
        }
        return builder.toString();
    }

    public void setAt(Object obj, Object obj2, int i) {
        if (obj instanceof List) {
            List list = (List) obj;
            // An index equal to the size appends and a smaller one replaces: for a two-element
            // list, i = 2 adds a third element and i = 1 overwrites the second. A larger index
            // throws IndexOutOfBoundsException from List.set.
            if (i == list.size()) {
                list.add(obj2);
            } else {
                list.set(i, obj2);
            }
        } else {
            Logger3.unsupported();
        }
    }
}
