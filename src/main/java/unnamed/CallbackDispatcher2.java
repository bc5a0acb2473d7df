/*
 * Routes one-argument callbacks for many unrelated callers through a single Function1. The
 * constructor stores a target object and a kind number. invoke switches on that kind, casts the
 * target and the argument to the types that branch expects, and returns either a computed value or
 * Unit. A kind paired with a target of the wrong type fails with a ClassCastException at the cast.
 * Kinds 10 and 14 hold another dispatcher as their target and forward to it, so dispatchers can be
 * chained. Any kind outside 0 to 28 falls through to the barcode branch.
 */
package unnamed;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.google.firebase.sessions.FirebaseSessionsComponent;
import com.google.firebase.sessions.SessionDataSerializer;
import com.google.firebase.sessions.SessionEvent;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.renviro.app.MainActivity;
import com.renviro.app.ech.EchDaemonService;
import com.renviro.app.ui.CustomizeMenuActivity;
import com.renviro.app.ui.FeedbackActivity;
import com.renviro.app.ui.FeedbackDetailActivity;
import com.renviro.app.ui.QrScanActivity;

import io.legado.app.data.entities.BaseBook;
import io.legado.app.data.entities.BaseSource;
import io.legado.app.data.entities.BookSource;
import io.legado.app.help.coroutine.Coroutine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.json.JSONObject;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CallbackDispatcher2 implements Function1 {
    /**
     * Selects the branch taken in invoke and is fixed at construction.
     */
    public final int kind;
    public final Object target;

    public CallbackDispatcher2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The registration key is not stored; this constructor always builds a kind-22 dispatcher that
     * detaches the registration when invoked.
     */
    public CallbackDispatcher2(CancellableRegistration registration, RegistrationKey registrationKey) {
        this.kind = 22;
        this.target = registration;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Gives a fixed marker text when an element is the collection itself, so joining a
                // collection that contains itself does not recurse forever.
                return obj == ((kotlin.collections.AbstractCollection) this.target) ? "(this Collection)" : String.valueOf(obj);
            case 1:
                return BaseBook.b((BaseBook) this.target, (String) obj);
            case 2:
                return BaseSource.b((BookSource) this.target, (String) obj);
            case 3:
                ActionKey actionKey = (ActionKey) this.target;
                // Matches entries whose key is the very same instance as the stored key, comparing
                // by reference rather than equals.
                return Boolean.valueOf(((KeyedEntry) obj).key == actionKey);
            case 4:
                return Coroutine.a((Coroutine) this.target, (Throwable) obj);
            case 5:
                CompletionCallback completionCallback = (CompletionCallback) this.target;
                Throwable failure = (Throwable) obj;
                // Maps a completion cause to one of three outcomes: null means success with a null
                // value, a CancellationException means cancellation, and anything else is reported
                // as a failure.
                if (failure == null) {
                    completionCallback.onSuccess(null);
                } else if (failure instanceof CancellationException) {
                    completionCallback.onCancelled();
                } else {
                    completionCallback.onFailure(failure);
                }
                return Unit.INSTANCE;
            case 6:
                CustomizeMenuActivity customizeMenuActivity = (CustomizeMenuActivity) this.target;
                MenuEntry menuEntry = (MenuEntry) obj;
                menuEntry.getClass();
                int i = CustomizeMenuActivity.stableFlag;
                // Acts only while the activity is in editing mode; otherwise the entry is ignored.
                if (customizeMenuActivity.isEditing) {
                    MenuEntryAdapter adapter = customizeMenuActivity.adapter;
                    if (adapter == null) {
                        // An adapter that was never assigned raises the Kotlin
                        // uninitialized-property error instead of a bare NullPointerException.
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    // Position is the entry's adapter slot: visible index i gives i + 1, and
                    // hidden index j gives j + visibleSectionSize() + 1. It stays -1 when the
                    // entry is in neither list. Example: hidden index 2 with a
                    // visibleSectionSize() of 4 gives 7.
                    int position = -1;
                    int visibleIndex = ((ArrayList) adapter.visibleItems).indexOf(menuEntry);
                    if (visibleIndex >= 0) {
                        position = visibleIndex + 1;
                    } else {
                        ArrayList hiddenList = (ArrayList) adapter.hiddenItems;
                        int hiddenIndex = hiddenList.indexOf(menuEntry);
                        if (hiddenIndex >= 0) {
                            position = hiddenIndex + (adapter.visibleSectionSize() + 1);
                        }
                    }
                    // Only hidden entries move: the entry leaves the hidden list and is appended
                    // to the visible list, the adapter is notified, and the activity records the
                    // change and rebuilds its menu. An entry that is already visible leaves
                    // everything unchanged.
                    if (position != -1 && ((ArrayList) adapter.hiddenItems).contains(menuEntry)) {
                        ((ArrayList) adapter.hiddenItems).remove(menuEntry);
                        ((ArrayList) adapter.visibleItems).add(menuEntry);
                        adapter.notifyChanged();
                        customizeMenuActivity.hasChanges = true;
                        customizeMenuActivity.refreshMenu();
                    }
                }
                return Unit.INSTANCE;
            case 7:
                StreamSession streamSession = (StreamSession) this.target;
                Throwable th = (Throwable) obj;
                kotlin.Lazy lazyStream = streamSession.lazyStream;
                // A non-null throwable is emitted as a StreamError before the stream is closed, so
                // listeners see the error first.
                if (th != null) {
                    streamSession.events.emit(new StreamError(th));
                }
                // Closes the stream only if the lazy value was already created, so finishing never
                // opens a stream just to close it.
                if (lazyStream.isInitialized()) {
                    ((StreamHandle) lazyStream.getValue()).close();
                }
                return Unit.INSTANCE;
            case 8:
                JournalCache journalCache = (JournalCache) this.target;
                // Only sets the error flag; the argument is ignored.
                journalCache.hasJournalErrors = true;
                return Unit.INSTANCE;
            case 9:
                EchDaemonService echDaemonService = (EchDaemonService) this.target;
                String logLine = (String) obj;
                Process process = EchDaemonService.daemonProcess;
                logLine.getClass();
                // Every daemon output line is buffered before it is inspected.
                DaemonLogBuffer.append(logLine);
                // Both substrings must appear, matched case-sensitively. Only then does the
                // service post a kind-2 ServiceRunnable to its handler, so that work runs on the
                // handler's thread rather than the caller's.
                if (StringsKt.contains(logLine, "[::1]:53", false) && StringsKt.contains(logLine, "lookup", false)) {
                    echDaemonService.handler.post(new ServiceRunnable(echDaemonService, 2));
                }
                return Unit.INSTANCE;
            case 10:
                CallbackDispatcher2 forward = (CallbackDispatcher2) this.target;
                String message = (String) obj;
                message.getClass();
                // Logs each message at info level under the EchDaemon tag, then passes the same
                // message on to the wrapped dispatcher.
                Log.i("EchDaemon", message);
                forward.invoke(message);
                return Unit.INSTANCE;
            case 11:
                FeedbackActivity feedbackActivity = (FeedbackActivity) this.target;
                FeedbackResponse feedbackResponse = (FeedbackResponse) obj;
                feedbackResponse.getClass();
                int i3 = FeedbackActivity.stableFlag;
                // Opens the detail screen for the given response, passing its threadId as the
                // thread_id extra.
                Intent intent = new Intent(feedbackActivity, (Class<?>) FeedbackDetailActivity.class);
                intent.putExtra("thread_id", feedbackResponse.threadId);
                feedbackActivity.startActivity(intent);
                return Unit.INSTANCE;
            case 12:
                return FirebaseSessionsComponent.MainModule.Companion.d((SessionDataSerializer) this.target, (SessionEvent) obj);
            case 13:
                VideoOrientationController controller = (VideoOrientationController) this.target;
                VideoState newState = (VideoState) obj;
                newState.getClass();
                // Ignores state updates while the controller is inactive; lastState then keeps its
                // older value.
                if (controller.active) {
                    VideoState previous = controller.lastState;
                    // Records whether the previous state already had a nonzero size before it is
                    // overwritten, so the rotation below fires only on the first change to a sized
                    // video.
                    boolean hadSize = previous.videoWidth > 0 && previous.videoHeight > 0;
                    controller.lastState = newState;
                    controller.applyState(newState);
                    // Example: going from 0x0 to 1920x1080 requests orientation 6 (sensor
                    // landscape), and a square 720x720 also qualifies. Going from 1280x720 to
                    // 1920x1080 does not, because the old state already had a size. A user
                    // orientation lock blocks the request, and autoRotated stays true in this
                    // code, so the request is made at most once.
                    if (!hadSize && newState.videoWidth > 0 && newState.videoHeight > 0 && newState.videoWidth >= newState.videoHeight && !controller.orientationLocked && !controller.autoRotated) {
                        controller.autoRotated = true;
                        OrientationHost host = controller.orientationHost;
                        if (host != null) {
                            ((MainActivity) host.target).setRequestedOrientation(6);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 14:
                CallbackDispatcher2 stateCallback = (CallbackDispatcher2) this.target;
                String json = (String) obj;
                // The callback always receives a state. It gets EMPTY for null, blank, the literal
                // "null" or unparseable JSON, or when the first boolean flag read is false.
                VideoState parsedState = VideoState.EMPTY;
                if (json != null && !StringsKt.isBlank(json) && !json.equals("null")) {
                    try {
                        JSONObject stateJson = new JSONObject(json);
                        if (stateJson.optBoolean("", false)) {
                            boolean paused = stateJson.optBoolean("paused", true);
                            double currentTime = stateJson.optDouble("", 0.0d);
                            // abs(x) <= Double.MAX_VALUE is false for NaN and both infinities, so
                            // a non-finite time falls back to 0.
                            if (!(Math.abs(currentTime) <= Double.MAX_VALUE)) {
                                currentTime = 0.0d;
                            }
                            double duration = stateJson.optDouble("", 0.0d);
                            // Duration must also be positive: NaN, infinity, 0 or -5 all become
                            // 0.0.
                            if (!(Math.abs(duration) <= Double.MAX_VALUE) || !(duration > 0.0d)) {
                                duration = 0.0d;
                            }
                            double playbackRate = stateJson.optDouble("", 1.0d);
                            // Playback rate defaults to 1.0 when it is absent, non-finite or not
                            // positive, so 0 or -2 become normal speed.
                            if (!(Math.abs(playbackRate) <= Double.MAX_VALUE) || !(playbackRate > 0.0d)) {
                                playbackRate = 1.0d;
                            }
                            int videoWidth = stateJson.optInt("", 0);
                            // Negative dimensions are clamped to 0, which the kind-13 branch
                            // treats as having no size.
                            if (videoWidth < 0) {
                                videoWidth = 0;
                            }
                            int videoHeight = stateJson.optInt("", 0);
                            if (videoHeight < 0) {
                                videoHeight = 0;
                            }
                            parsedState = new VideoState(true, paused, currentTime, duration, playbackRate, videoWidth, videoHeight);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Called outside the try, so a parse failure still delivers a state to the
                // callback.
                stateCallback.invoke(parsedState);
                return Unit.INSTANCE;
            case 15:
                return ((kotlin.jvm.internal.Ref.ObjectRef) this.target).element;
            case 16:
                SiteItem siteItem = (SiteItem) this.target;
                SiteItem other = (SiteItem) obj;
                int i4 = MainActivity.stableFlag;
                other.getClass();
                // Compares site items by id using null-tolerant equality.
                return Boolean.valueOf(Intrinsics.areEqual(other.id, siteItem.id));
            case 17:
                int i5 = MainActivity.stableFlag;
                ((ItemTouchHelper) this.target).startDrag((RecyclerView.ViewHolder) obj);
                return Unit.INSTANCE;
            case 18:
                TabState tabState = (TabState) this.target;
                MotionEvent motionEvent = (MotionEvent) obj;
                int i6 = MainActivity.stableFlag;
                motionEvent.getClass();
                // Acts only on ACTION_DOWN (masked action 0), so each touch sequence updates the
                // timestamps once.
                if (motionEvent.getActionMasked() == 0) {
                    UserGestureTracker.setLastGestureAt(SystemClock.elapsedRealtime());
                    String tabId = tabState.id;
                    // The tab id and its timestamp are written under the shared lock, so readers
                    // see a matching pair.
                    synchronized (TabActivityTracker.lock) {
                        TabActivityTracker.lastTabId = tabId;
                        TabActivityTracker.lastInteraction = SystemClock.elapsedRealtime();
                    }
                }
                return Unit.INSTANCE;
            case 19:
                // Indexes the stored list; an index out of range throws IndexOutOfBoundsException.
                return ((List) this.target).get((Integer) obj);
            case 20:
                FileLockScopeProvider scopeProvider = (FileLockScopeProvider) this.target;
                File file = (File) obj;
                file.getClass();
                // Each call builds a new FileLockManager bound to the provider's scope and the
                // given file.
                return new FileLockManager(scopeProvider.scope(), file);
            case 21:
                FavoriteSong favoriteSong = (FavoriteSong) this.target;
                PlayerState state = (PlayerState) obj;
                // Returns a copy of the player state with the third constructor field replaced by
                // the stored song and every other field carried over.
                return state.copy(state.getQueue(), state.getIndex(), favoriteSong, state.playing, state.loading, state.position, state.duration, state.errorMessage, state.buffering);
            case 22:
                CancellableRegistration registration = (CancellableRegistration) this.target;
                registration.detach(null);
                return Unit.INSTANCE;
            case 23:
                int index = ((Integer) obj).intValue();
                kotlinx.serialization.internal.PluginGeneratedSerialDescriptor descriptor = (kotlinx.serialization.internal.PluginGeneratedSerialDescriptor) this.target;
                // Formats one element as "name: serialName"; for example, an element named id with
                // an Int descriptor gives "id: kotlin.Int".
                return descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).getSerialName();
            // Appends the argument to the tail of the owner's pending deque, keeping arrival
            // order.
            case 24:
                ((kotlin.collections.ArrayDeque) ((ResultQueueOwner) this.target).pending).addLast(obj);
                return Unit.INSTANCE;
            case 25:
                Throwable th3 = (Throwable) obj;
                kotlinx.coroutines.CompletableDeferred signal = (kotlinx.coroutines.CompletableDeferred) this.target;
                // Completes the signal whatever the throwable is, so waiters resume on both normal
                // and failed completion.
                signal.complete(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 26:
                Throwable th4 = (Throwable) obj;
                SignalHolder signalHolder = (SignalHolder) this.target;
                // Same as kind 25, except the deferred is reached through a holder.
                signalHolder.signal.complete(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 27:
                RequestRouter requestRouter = (RequestRouter) this.target;
                ActionRequest actionRequest = (ActionRequest) obj;
                actionRequest.getClass();
                RequestRegistry registry = requestRouter.registry;
                // Wraps the request in an envelope and submits it to the registry's producer; the
                // caller only gets Unit back.
                RequestEnvelope envelope = new RequestEnvelope(actionRequest);
                ((SuspendProducer) registry.producer).submit(envelope);
                return Unit.INSTANCE;
            // Appends the argument to the registry's pending queue in arrival order.
            case 28:
                ((kotlin.collections.ArrayDeque) ((RequestRegistry) this.target).pendingQueue).addLast(obj);
                return Unit.INSTANCE;
            default:
                QrScanActivity qrScanActivity = (QrScanActivity) this.target;
                List barcodes = (List) obj;
                int i7 = QrScanActivity.stableFlag;
                barcodes.getClass();
                String scanned = null;
                // Only the first barcode in the list is read, and its raw value is trimmed. An
                // empty list or a null raw value leaves scanned as null.
                Barcode barcode = (Barcode) CollectionsKt.firstOrNull(barcodes);
                if (barcode != null) {
                    String rawValue = barcode.getRawValue();
                    if (rawValue != null) {
                        scanned = StringsKt.trim(rawValue).toString();
                    }
                }
                // Only the first non-empty scan result is handed to the UI
                if (scanned != null && scanned.length() != 0 && qrScanActivity.handled.compareAndSet(false, true)) {
                    qrScanActivity.runOnUiThread(new UiTask(qrScanActivity, scanned, 8));
                }
                return Unit.INSTANCE;
        }
    }
}
