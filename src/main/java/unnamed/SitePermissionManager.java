/*
 * Mediates WebView location, camera and microphone requests from web pages, one at a time.
 * Incoming requests go into a first-in first-out queue, and processQueue takes them while no
 * request is pending. handleQueued looks up each remembered per-origin decision in
 * SitePermissionStore and then asks the user in a dialog, checks Android runtime permissions, or
 * denies. Dialog answers come back through onDialogResult into updateRequest, which stores the
 * decision and merges grants. requestAndroidPermissions launches permissionLauncher for anything
 * not yet granted, and onAndroidPermissionsResult answers the page; paths that finish a request
 * clear pendingRequest and call processQueue.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.renviro.browser.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArrayDeque;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Manages site permission requests coming from the browser's web pages. */
public final class SitePermissionManager {
    // Requests waiting until the current one is resolved.
    public final ArrayDeque queue = new ArrayDeque();
    /**
     * Receives the array of missing Android permission names; its answer must arrive through
     * onAndroidPermissionsResult, the only place permissionPending is cleared.
     */
    public final Function1 permissionLauncher;
    // True while an Android permission request is in flight.
    public boolean permissionPending;
    // Android permissions to ask for once the in-flight Android request returns.
    public String[] queuedPermissions;
    // Set when the current request is cancelled while an Android permission request is in flight.
    public boolean resetPending;
    // The request currently being resolved.
    public SitePermissionRequest pendingRequest;
    // The site permission dialog currently shown, if any.
    public AlertDialog dialog;
    // Guards against re-entrant queue processing.
    public boolean processing;
    /**
     * Context for permission checks, dialogs and the decision store; once it is finishing or
     * destroyed, requests are denied instead.
     */
    public final Activity activity;

    public SitePermissionManager(Activity activity, Function1 permissionLauncher) {
        this.activity = activity;
        this.permissionLauncher = permissionLauncher;
    }

    /**
     * Answers the page with the given site permissions: location maps to the geolocation callback,
     * camera and microphone to WebView resource names.
     */
    public static void applyGrants(SitePermissionRequest request, Set permissions) {
        if (request instanceof GeoPermissionRequest) {
            boolean allow = permissions.contains(SitePermission.LOCATION);
            // retain is passed as false, so WebView keeps nothing; remembered decisions live in
            // SitePermissionStore.
            try {
                ((GeoPermissionRequest) request).callback.invoke(((GeoPermissionRequest) request).rawOrigin, allow, false);
            } catch (Throwable ignored) {
                // Failures from the WebView callback are ignored.
            }
            return;
        }
        // Only the geolocation and media request types are handled; any other type throws.
        if (!(request instanceof MediaPermissionRequest)) {
            throw new NoWhenBranchMatchedException();
        }
        String[] resources = ((MediaPermissionRequest) request).request.getResources();
        HashSet offered = ArraysKt.toHashSet(resources);
        ArrayList wanted = new ArrayList<>(2);
        if (permissions.contains(SitePermission.CAMERA)) {
            wanted.add("android.webkit.resource.VIDEO_CAPTURE");
        }
        if (permissions.contains(SitePermission.MICROPHONE)) {
            wanted.add("android.webkit.resource.AUDIO_CAPTURE");
        }
        String[] wantedResources = (String[]) wanted.toArray(new String[0]);
        // Grant only the resources the page actually asked for.
        ArrayList granted = new ArrayList<>();
        // Granting camera and microphone to a page that asked only for video yields just
        // VIDEO_CAPTURE; an empty result denies the whole request.
        for (String resource : wantedResources) {
            if (offered.contains(resource)) {
                granted.add(resource);
            }
        }
        String[] grantedResources = (String[]) granted.toArray(new String[0]);
        try {
            if (grantedResources.length == 0) {
                ((MediaPermissionRequest) request).request.deny();
                return;
            }
            ((MediaPermissionRequest) request).request.grant(grantedResources);
        } catch (Throwable ignored) {
            // Failures from the WebView request are ignored.
        }
    }

    /**
     * Denies the page for a request already taken from the queue; WebView exceptions are swallowed
     * so the caller can carry on with the next request.
     */
    public static void denyRequest(SitePermissionRequest request) {
        if (request instanceof GeoPermissionRequest) {
            try {
                ((GeoPermissionRequest) request).callback.invoke(((GeoPermissionRequest) request).rawOrigin, false, false);
            } catch (Throwable ignored) {
                // Failures from the WebView callback are ignored.
            }
            return;
        }
        if (!(request instanceof MediaPermissionRequest)) {
            throw new NoWhenBranchMatchedException();
        }
        try {
            ((MediaPermissionRequest) request).request.deny();
        } catch (Throwable ignored) {
            // Failures from the WebView request are ignored.
        }
    }

    /**
     * Same as denyRequest but for a request still in its queued form.
     */
    public static void denyQueued(QueuedPermissionRequest request) {
        if (request instanceof QueuedGeolocationRequest) {
            try {
                ((QueuedGeolocationRequest) request).callback.invoke(((QueuedGeolocationRequest) request).rawOrigin, false, false);
            } catch (Throwable ignored) {
                // Failures from the WebView callback are ignored.
            }
            return;
        }
        if (!(request instanceof QueuedMediaRequest)) {
            throw new NoWhenBranchMatchedException();
        }
        try {
            ((QueuedMediaRequest) request).request.deny();
        } catch (Throwable ignored) {
            // Failures from the WebView request are ignored.
        }
    }

    /**
     * Resolves the current request without granting anything new. Flag 2, used when the activity
     * is gone, denies outright. Flag 10 has bit 8 set, so updateRequest runs with no decision and
     * no new grants, and the request's carried permissions decide the outcome.
     */
    public static void cancelCurrent(SitePermissionManager manager, int flags) {
        // Without flag 8 the current request is dropped outright instead of resolved with no grants.
        boolean cancel = (flags & 8) == 0;
        Set none = SetsKt.emptySet();
        manager.updateRequest(null, none, none, cancel);
    }

    /**
     * All three dialog listeners share one ResponseFlag, so the first of button or cancel wins and
     * later calls return. A grant passes the dialog's permissions as allowed; otherwise none are
     * added.
     */
    public static final void onDialogResult(ResponseFlag flag, SitePermissionManager manager, Set permissions,
            PermissionState decision, boolean grant, boolean cancel) {
        // Each dialog is answered only once.
        if (flag.handled) {
            return;
        }
        flag.handled = true;
        manager.dialog = null;
        manager.updateRequest(decision, permissions, grant ? permissions : SetsKt.emptySet(), cancel);
    }

    /**
     * Resolves the pending request with the dialog's outcome; with no pendingRequest this does
     * nothing.
     */
    public final void updateRequest(PermissionState decision, Set requested, Set allowed, boolean cancel) {
        SitePermissionRequest request = this.pendingRequest;
        if (request == null) {
            return;
        }
        AlertDialog dialog = this.dialog;
        // The dialog is detached from this.dialog and its cancel listener removed before
        // dismissal, since the request is being resolved here.
        if (dialog != null) {
            this.dialog = null;
            dialog.setOnCancelListener(null);
            dialog.dismiss();
        }

        if (cancel) {
            this.queuedPermissions = null;
            // An Android permission request already launched stays in flight; resetPending makes
            // onAndroidPermissionsResult ignore its answer for this request.
            if (this.permissionPending) {
                this.resetPending = true;
            }
            denyRequest(request);
            this.pendingRequest = null;
            processQueue();
            return;
        }

        // Remember the decision for every permission the dialog asked about.
        if (decision != null && !requested.isEmpty()) {
            String origin = request.getOrigin();
            if (!requested.isEmpty()) {
                SitePermissionStore store = SitePermissionStore.instance;
                int capacity;
                // Sized by Kotlin's mapCapacity for the set, with a floor of 16.
                Map decisions = new LinkedHashMap<>((capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(requested, 10))) < 16 ? 16 : capacity);
                Iterator iterator = requested.iterator();
                while (iterator.hasNext()) {
                    SitePermission permission = (SitePermission) iterator.next();
                    decisions.put(permission, decision);
                }
                store.setPermissions(this.activity, origin, decisions);
            }
        }

        // The permissions the request carries (allowed earlier) and those allowed here survive. An
        // empty set denies the page and moves to the next queued request.
        Set granted = CollectionsKt.union(request.getPermissions(), allowed);
        // Suppose a media request carries CAMERA from a stored allow and its dialog asked about
        // MICROPHONE: a deny leaves CAMERA alone, an allow leaves both.
        if (granted.isEmpty()) {
            denyRequest(request);
            this.pendingRequest = null;
            processQueue();
            return;
        }
        SitePermissionRequest updated;
        // The request is rebuilt with the merged set, keeping its WebView handle and origin, then
        // checked against Android permissions.
        if (request instanceof GeoPermissionRequest) {
            GeoPermissionRequest geoRequest = (GeoPermissionRequest) request;
            String rawOrigin = geoRequest.rawOrigin;
            String origin = geoRequest.origin;
            GeolocationPermissions.Callback callback = geoRequest.callback;
            updated = new GeoPermissionRequest(rawOrigin, origin, callback, granted);
        } else {
            if (!(request instanceof MediaPermissionRequest)) {
                throw new NoWhenBranchMatchedException();
            }
            MediaPermissionRequest mediaRequest = (MediaPermissionRequest) request;
            PermissionRequest permissionRequest = mediaRequest.request;
            String origin = mediaRequest.origin;
            updated = new MediaPermissionRequest(permissionRequest, origin, granted);
        }
        this.pendingRequest = updated;
        requestAndroidPermissions(updated);
    }

    /**
     * Grants the page at once when Android already holds every needed permission. Otherwise it
     * launches permissionLauncher for the missing ones, or denies when the activity is finishing
     * or destroyed.
     */
    public final void requestAndroidPermissions(SitePermissionRequest request) {
        Iterable permissions = request.getPermissions();
        ArrayList missing = new ArrayList<>();
        Iterator iterator = permissions.iterator();
        Activity activity = this.activity;
        while (iterator.hasNext()) {
            SitePermission permission = (SitePermission) iterator.next();
            String androidPermission;
            // Ordinals 0, 1 and 2 must be LOCATION, CAMERA and MICROPHONE, matching the
            // identity-based mapping in onAndroidPermissionsResult.
            switch (permission.ordinal()) {
                case 0:
                    androidPermission = "android.permission.ACCESS_FINE_LOCATION";
                    break;
                case 1:
                    androidPermission = "android.permission.CAMERA";
                    break;
                case 2:
                    androidPermission = "android.permission.RECORD_AUDIO";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // 0 is PackageManager.PERMISSION_GRANTED; every other result counts as missing.
            if (ContextCompat.checkSelfPermission(activity, androidPermission) != 0) {
                missing.add(androidPermission);
            }
        }

        // distinct drops repeated names before launching.
        String[] missingPermissions = (String[]) CollectionsKt.distinct(missing).toArray(new String[0]);
        if (missingPermissions.length == 0) {
            applyGrants(request, request.getPermissions());
            this.pendingRequest = null;
            processQueue();
            return;
        }
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // Only one Android permission request runs at a time; a later one waits.
            if (this.permissionPending) {
                // The request stays pending, and onAndroidPermissionsResult launches this array
                // when the earlier answer arrives; a later call overwrites an array still waiting.
                this.queuedPermissions = missingPermissions;
                return;
            }
            this.permissionPending = true;
            this.permissionLauncher.invoke(missingPermissions);
            return;
        }
        denyRequest(request);
        this.pendingRequest = null;
        processQueue();
    }

    /**
     * Starts queued requests one after another until one stays pending or the queue is empty.
     */
    public final void processQueue() {
        // Calls reached from inside handleQueued return here; the outer loop picks up the next
        // request once pendingRequest is cleared.
        if (this.processing) {
            return;
        }
        this.processing = true;
        try {
            while (this.pendingRequest == null) {
                ArrayDeque queue = this.queue;
                QueuedPermissionRequest queued = (QueuedPermissionRequest) (queue.isEmpty() ? null : queue.removeFirst());
                if (queued == null) {
                    return;
                }
                handleQueued(queued);
            }
        } finally {
            // Cleared in finally, so early returns and exceptions also let later calls run.
            this.processing = false;
        }
    }

    /**
     * Shows the allow or deny dialog for the permissions in needed, naming the site by its display
     * origin. When the activity is finishing or destroyed, the request is denied through
     * cancelCurrent with flag 2.
     */
    public final void showSiteDialog(SitePermissionRequest request, Set needed) {
        Activity activity = this.activity;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ResponseFlag flag = new ResponseFlag();
            String origin = request.getOrigin();
            Object parsed;
            try {
                parsed = Uri.parse(origin);
            } catch (Throwable e) {
                parsed = null;
            }
            Uri uri = (Uri) parsed;

            // Show the host, plus the port when it differs from the scheme's default.
            String displayOrigin = null;
            if (uri != null) {
                String host = uri.getHost();
                if (host != null) {
                    String trimmedHost = StringsKt.trim((CharSequence) host).toString();
                    if (trimmedHost.length() > 0) {
                        String scheme = uri.getScheme();
                        String lowerScheme = null;
                        if (scheme != null) {
                            lowerScheme = scheme.toLowerCase(Locale.ROOT);
                        }
                        int port = uri.getPort();
                        // Port -1 means none was given. An https origin on port 8443 shows
                        // host:8443, while https on 443 or http on 80 shows just the host; other
                        // schemes show any positive port.
                        int defaultPort = Intrinsics.areEqual(lowerScheme, "https") ? 443 : Intrinsics.areEqual(lowerScheme, "http") ? 80 : -1;
                        if (port > 0 && port != defaultPort) {
                            displayOrigin = trimmedHost + ":" + port;
                        } else {
                            displayOrigin = trimmedHost;
                        }
                    }
                }
            }
            if (displayOrigin == null) {
                displayOrigin = StringsKt.removePrefix(StringsKt.removePrefix(origin, "https://"), "http://");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.site_permission_dialog_title);
            int messageId;
            // Exact set equality picks the message; any other combination gets the generic text.
            if (needed.equals(SetsKt.setOf(SitePermission.LOCATION))) {
                messageId = R.string.site_permission_message_location;
            } else if (needed.equals(SetsKt.setOf(SitePermission.CAMERA))) {
                messageId = R.string.site_permission_message_camera;
            } else if (needed.equals(SetsKt.setOf(SitePermission.MICROPHONE))) {
                messageId = R.string.site_permission_message_microphone;
            } else if (needed.equals(ArraysKt.toSet(new SitePermission[]{SitePermission.CAMERA, SitePermission.MICROPHONE}))) {
                messageId = R.string.site_permission_message_camera_microphone;
            } else {
                messageId = R.string.site_permission_message_generic;
            }
            builder.setMessage(activity.getString(messageId, displayOrigin));
            builder.setPositiveButton(R.string.site_permission_allow, new SitePermissionButtonListener(flag, this, needed, 0));
            builder.setNegativeButton(R.string.site_permission_deny, new SitePermissionButtonListener(flag, this, needed, 1));
            builder.setOnCancelListener(new SitePermissionCancelListener(flag, this, needed));
            AlertDialog dialog = builder.create();
            dialog.show();
            // Kept so updateRequest can close it if the request is resolved another way.
            this.dialog = dialog;
            return;
        }
        cancelCurrent(this, 2);
    }

    /**
     * Turns a queued WebView request into the pending request, or answers it directly. Requests
     * whose origin UrlOrigins cannot parse, and media requests asking for nothing mapped, are
     * denied without becoming pending, so processQueue moves straight on.
     */
    public final void handleQueued(QueuedPermissionRequest queued) {
        Activity activity = this.activity;
        if (queued instanceof QueuedGeolocationRequest) {
            QueuedGeolocationRequest geoQueued = (QueuedGeolocationRequest) queued;
            String rawOrigin = geoQueued.rawOrigin;
            GeolocationPermissions.Callback callback = geoQueued.callback;
            String origin = UrlOrigins.fromString(rawOrigin);
            if (origin == null) {
                try {
                    callback.invoke(rawOrigin, false, false);
                } catch (Throwable ignored) {
                    // Failures from the WebView callback are ignored.
                }
                return;
            }
            SitePermissionStore store = SitePermissionStore.instance;
            SitePermission location = SitePermission.LOCATION;
            PermissionState decision = store.getPermission(activity, origin, location);
            GeoPermissionRequest geoRequest = new GeoPermissionRequest(rawOrigin, origin, callback,
                    decision == PermissionState.ALLOW ? SetsKt.setOf(location) : SetsKt.emptySet());
            this.pendingRequest = geoRequest;
            // Cases follow PermissionState's declaration order. Case 1 must be ALLOW, since
            // only then does the request carry LOCATION for requestAndroidPermissions.
            switch (decision.ordinal()) {
                case 0:
                    showSiteDialog(geoRequest, SetsKt.setOf(location));
                    break;
                case 1:
                    requestAndroidPermissions(geoRequest);
                    break;
                case 2:
                    // Stored denial: flag 10 resolves with the empty carried set, so the page is
                    // denied.
                    cancelCurrent(this, 10);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return;
        }
        if (!(queued instanceof QueuedMediaRequest)) {
            throw new NoWhenBranchMatchedException();
        }
        PermissionRequest permissionRequest = ((QueuedMediaRequest) queued).request;
        String[] resources = permissionRequest.getResources();
        LinkedHashSet<SitePermission> requested = new LinkedHashSet<>();
        // Resource names other than video and audio capture are ignored.
        for (int i = 0; i < resources.length; i++) {
            String resource = resources[i];
            if (Intrinsics.areEqual(resource, "android.webkit.resource.VIDEO_CAPTURE")) {
                requested.add(SitePermission.CAMERA);
            } else if (Intrinsics.areEqual(resource, "android.webkit.resource.AUDIO_CAPTURE")) {
                requested.add(SitePermission.MICROPHONE);
            }
        }

        if (requested.isEmpty()) {
            try {
                permissionRequest.deny();
            } catch (Throwable ignored) {
                // Failures from the WebView request are ignored.
            }
            return;
        }
        String origin = UrlOrigins.fromUri(permissionRequest.getOrigin());
        if (origin == null) {
            try {
                permissionRequest.deny();
            } catch (Throwable ignored) {
                // Failures from the WebView request are ignored.
            }
            return;
        }
        LinkedHashSet undecided = new LinkedHashSet<>();
        LinkedHashSet allowed = new LinkedHashSet<>();
        // Stored states sort each permission: ordinal 0 needs asking, 1 is already allowed, 2 is
        // dropped.
        for (SitePermission permission : requested) {
            switch (SitePermissionStore.instance.getPermission(activity, origin, permission).ordinal()) {
                case 0:
                    undecided.add(permission);
                    break;
                case 1:
                    allowed.add(permission);
                    break;
                case 2:
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        MediaPermissionRequest mediaRequest = new MediaPermissionRequest(permissionRequest, origin, allowed);
        this.pendingRequest = mediaRequest;
        // Undecided permissions go to the dialog while allowed ones ride along on the request.
        // With all of them denied, flag 10 denies the page; otherwise only Android permissions
        // remain to check.
        if (!undecided.isEmpty()) {
            showSiteDialog(mediaRequest, undecided);
        } else if (allowed.isEmpty()) {
            cancelCurrent(this, 10);
        } else {
            requestAndroidPermissions(mediaRequest);
        }
    }

    /** A page asks for location (WebChromeClient.onGeolocationPermissionsShowPrompt). */
    public final void onGeolocationRequest(String rawOrigin, GeolocationPermissions.Callback callback) {
        // Requests are served in arrival order; processQueue starts this one at once only when
        // nothing is pending.
        this.queue.addLast(new QueuedGeolocationRequest(rawOrigin, callback));
        processQueue();
    }

    /** A page asks for camera and/or microphone (WebChromeClient.onPermissionRequest). */
    public final void onMediaRequest(PermissionRequest request) {
        // Queued behind any pending request, like geolocation requests.
        this.queue.addLast(new QueuedMediaRequest(request));
        processQueue();
    }

    /**
     * Android answered the permissions asked by permissionLauncher. A request cancelled meanwhile
     * ignores the answer; Android permissions queued by a later request are asked next.
     * Otherwise the page gets the permissions Android granted.
     */
    public final void onAndroidPermissionsResult(Map result) {
        // Cleared first so a relaunch or a later request can launch again.
        this.permissionPending = false;
        boolean reset = this.resetPending;
        this.resetPending = false;
        String[] next = this.queuedPermissions;
        this.queuedPermissions = null;
        // Permissions queued by a later request are launched before anything else, and the current
        // request waits for that answer. reset is already cleared, so that answer goes to the
        // current pending request.
        if (next != null) {
            this.permissionPending = true;
            this.permissionLauncher.invoke(next);
            return;
        }
        SitePermissionRequest request = this.pendingRequest;
        if (reset || request == null) {
            processQueue();
            return;
        }
        LinkedHashSet granted = new LinkedHashSet<>();
        for (Object item : request.getPermissions()) {
            SitePermission permission = (SitePermission) item;
            String androidPermission = permission == SitePermission.LOCATION ? "android.permission.ACCESS_FINE_LOCATION"
                    : permission == SitePermission.CAMERA ? "android.permission.CAMERA" : "android.permission.RECORD_AUDIO";
            // Only missing permissions were launched, so ones Android already held are absent from
            // result; checkSelfPermission counts them as granted.
            if (Boolean.TRUE.equals(result.get(androidPermission)) || ContextCompat.checkSelfPermission(this.activity, androidPermission) == 0) {
                granted.add(permission);
            }
        }
        applyGrants(request, granted);
        this.pendingRequest = null;
        processQueue();
    }

    /**
     * Plain delegate to denyRequest; cancelQueued below delegates to denyQueued in the same way.
     */
    public static void cancelRequest(SitePermissionRequest request) {
        denyRequest(request);
    }

    public static void cancelQueued(QueuedPermissionRequest request) {
        denyQueued(request);
    }

    /**
     * Returns the stored decisions from SitePermissionStore for context.
     */
    public static Map getPermissions(android.content.Context context) {
        return SitePermissionStore.instance.getPermissions(context);
    }
}
