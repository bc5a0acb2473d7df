/*
 * Runs thirty small coroutine bodies from one class, and the label field picks which body runs.
 * The constructors store the label, a subject and an argument. create copies them into a fresh
 * instance bound to a new continuation. For some labels, create takes the incoming receiver as the
 * subject in place of the stored one. invoke always goes through create and then starts the copy's
 * invokeSuspend with Unit. The bodies cover ad-block list loading, event delivery, favicon
 * download, a blocking runner, music state and queue updates, preference writes, camera listing
 * and queue pruning.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.renviro.app.MainActivity;
import com.renviro.app.ui.AdblockListsActivity;
import com.renviro.app.ui.EditHomeSiteActivity;
import com.renviro.app.ui.NetworkOptimizeActivity;
import com.renviro.app.ui.ai.ChatGptActivity;
import com.renviro.app.ui.music.MusicActivity;
import com.renviro.browser.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import sun.misc.Unsafe;

public final class SuspendBlock extends SuspendLambda implements Function2 {
    /**
     * Selects the branch in create, invoke and invokeSuspend; values 0 to 28 have their own
     * branch, and every other value falls to the default branch.
     */
    public final int label;
    /**
     * Not final because create assigns the coroutine receiver here for labels whose body works on
     * that receiver rather than on a stored object.
     */
    public Object subject;
    /**
     * Payload fixed at construction; create passes it unchanged to the copy for every label.
     */
    public final Object argument;

    /**
     * Leaves subject null; create uses this form for receiver-based labels and sets subject right
     * after construction. The arity 2 given to super matches the two parameters of invoke.
     */
    public SuspendBlock(Object value, Continuation continuation, int index) {
        super(2, continuation);
        this.label = index;
        this.argument = value;
    }

    public SuspendBlock(int index, Continuation continuation, Object subject, Object argument) {
        super(2, continuation);
        this.label = index;
        this.subject = subject;
        this.argument = argument;
    }

    /**
     * For labels 6, 8, 9, 16, 17, 19, 21, 23, 24, 25, 27, 28 and the default, the value passed in
     * becomes the new subject. For the rest, the stored subject is carried over and value is
     * ignored. The casts fail fast with ClassCastException if a field holds the wrong type for its
     * label.
     */
    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        Object object = this.argument;
        switch (this.label) {
            case 0:
                return new SuspendBlock(0, continuation, (AdblockListsActivity) this.subject, (Set) object);
            case 1:
                return new SuspendBlock(1, continuation, (EventTarget) this.subject, (EventPayload) object);
            case 2:
                return new SuspendBlock(2, continuation, (EventSource) this.subject, (EventPayload) object);
            case 3:
                return new SuspendBlock(3, continuation, (Disposable) this.subject, (Sink) object);
            case 4:
                return new SuspendBlock(4, continuation, (UrlResolver) this.subject, (String) object);
            case 5:
                return new SuspendBlock(5, continuation, (ChatGptActivity) this.subject, (Exception) object);
            case 6: {
                SuspendBlock block = new SuspendBlock((Rankable) object, continuation, 6);
                block.subject = value;
                return block;
            }
            case 7:
                return new SuspendBlock(7, continuation, (EditHomeSiteActivity) this.subject, (String) object);
            case 8: {
                SuspendBlock block = new SuspendBlock((Function0) object, continuation, 8);
                block.subject = value;
                return block;
            }
            case 9: {
                SuspendBlock block = new SuspendBlock((jb2) object, continuation, 9);
                block.subject = value;
                return block;
            }
            case 10:
                return new SuspendBlock(10, continuation, (jg2) this.subject, (List) object);
            case 11:
                return new SuspendBlock(11, continuation, (MusicUrlWebBridge) this.subject, (String) object);
            case 12:
                return new SuspendBlock(12, continuation, (MainActivity) this.subject, (ToggleState) object);
            case 13:
                return new SuspendBlock(13, continuation, (MainActivity) this.subject, (String) object);
            case 14:
                return new SuspendBlock(14, continuation, (MainActivity) this.subject, (Throwable) object);
            case 15:
                return new SuspendBlock(15, continuation, (MainActivity) this.subject, (DarkMode) object);
            case 16: {
                SuspendBlock block = new SuspendBlock((UriProcessor) object, continuation, 16);
                block.subject = value;
                return block;
            }
            case 17: {
                SuspendBlock block = new SuspendBlock((MusicActivity) object, continuation, 17);
                block.subject = value;
                return block;
            }
            case 18:
                return new SuspendBlock(18, continuation, (Context) this.subject, (FavoriteSong) object);
            case 19: {
                SuspendBlock block = new SuspendBlock((List) object, continuation, 19);
                block.subject = value;
                return block;
            }
            case 20:
                return new SuspendBlock(20, continuation, (List) this.subject, (MusicSearchViewModel) object);
            case 21: {
                SuspendBlock block = new SuspendBlock((MusicSearchViewModel) object, continuation, 21);
                block.subject = value;
                return block;
            }
            case 22:
                return new SuspendBlock(22, continuation, (MusicSearchViewModel) this.subject, (FavoriteSong) object);
            case 23: {
                SuspendBlock block = new SuspendBlock((NetworkOptimizeActivity) object, continuation, 23);
                block.subject = value;
                return block;
            }
            case 24: {
                SuspendBlock block = new SuspendBlock((PlaybackMode) object, continuation, 24);
                block.subject = value;
                return block;
            }
            case 25: {
                SuspendBlock block = new SuspendBlock((RepeatMode) object, continuation, 25);
                block.subject = value;
                return block;
            }
            case 26:
                return new SuspendBlock(26, continuation, (lj) this.subject, (oy) object);
            case 27: {
                SuspendBlock block = new SuspendBlock((zd) object, continuation, 27);
                block.subject = value;
                return block;
            }
            case 28: {
                SuspendBlock block = new SuspendBlock((Function2) object, continuation, 28);
                block.subject = value;
                return block;
            }
            // Any label outside 0 to 28 reaches here, and the copy is always given label 29, so an
            // unknown label becomes 29 after the first create.
            default: {
                SuspendBlock block = new SuspendBlock((fp3) object, continuation, 29);
                block.subject = value;
                return block;
            }
        }
    }

    /**
     * Each call builds a fresh copy, so one SuspendBlock can be invoked repeatedly without sharing
     * run state. Branches that return unit discard the body's own result, while the others pass it
     * straight back to the caller.
     */
    @Override
    public final Object invoke(Object object, Object object2) {
        Unit unit = Unit.INSTANCE;
        switch (this.label) {
            case 0:
                // The ad-block refresh result becomes the return value here, so callers receive
                // the loaded or fallback result.
                return ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
            case 1:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 2:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 3:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 4:
                return ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
            case 5:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 6:
                // The receiver here is a Rankable, which create stores as the subject to be
                // compared against the argument.
                return ((SuspendBlock) this.create((Rankable) object, (Continuation) object2)).invokeSuspend(unit);
            case 7:
                return ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
            case 8:
                return ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
            case 9:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 10:
                return ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
            case 11:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 12:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 13:
                return ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
            case 14:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 15:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 16:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                throw null;
            case 17:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 18:
                return ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
            case 19:
                return ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
            case 20:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 21:
                return ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
            case 22:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 23:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 24:
                ((SuspendBlock) this.create((y03) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 25:
                ((SuspendBlock) this.create((y03) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 26:
                ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 27:
                ((SuspendBlock) this.create(object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
            case 28:
                return ((SuspendBlock) this.create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(unit);
            default:
                ((SuspendBlock) this.create((y03) object, (Continuation) object2)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object object) {
        switch (this.label) {
            case 0: {
                ne7.b(object);
                // The application context is taken from the activity so that the background task
                // does not hold the activity itself.
                Application application = ((AdblockListsActivity) this.subject).getApplication();
                Set set = (Set) this.argument;
                // The task on RuleManager.executor completes this future. This thread only waits
                // on it.
                CompletableFuture<Object> future = new CompletableFuture<>();
                RuleManager.executor.execute(new IndexedRunnable(1, future, application, set));
                RuleLoadResult result;
                try {
                    // Blocks the calling thread for up to 180 seconds. A timeout, an interruption
                    // or a failure inside the task all land in the catch below.
                    result = (RuleLoadResult) future.get(180L, TimeUnit.SECONDS);
                } catch (Exception exception) {
                    Log.e("AdBlock", "\u7b49\u5f85\u5e7f\u544a\u5217\u8868\u5237\u65b0\u8d85\u65f6", exception);
                    List lists;
                    // On failure, the list part of the result keeps the requested set when one was
                    // given. Otherwise it uses the URL of every built-in rule list, in the order
                    // they are stored.
                    if (set != null) {
                        lists = tf0.W(set);
                    } else {
                        // fall back to the URLs of the built-in rule lists
                        Iterable defaults = DefaultRuleLists.lists;
                        // Presized from the default lists. For two built-in lists, urls ends up
                        // holding their two URLs in that order.
                        ArrayList urls = new ArrayList<>(vf0.l(defaults, 10));
                        for (RuleList ruleList : (Iterable<RuleList>) defaults) {
                            urls.add(ruleList.url);
                        }
                        lists = urls;
                    }
                    // The fallback result puts h71.X in the first two fields, so only the list
                    // field carries data from this path.
                    result = new RuleLoadResult(h71.X, h71.X, lists);
                }
                return result;
            }
            case 1: {
                ne7.b(object);
                ((EventTarget) this.subject).handle(((EventPayload) this.argument).value);
                return Unit.INSTANCE;
            }
            case 2: {
                ne7.b(object);
                // Each listener receives the same payload value in iteration order. If one throws,
                // the exception propagates and later listeners are skipped.
                Iterator iterator2 = ((EventSource) this.subject).listeners.iterator();
                while (iterator2.hasNext()) {
                    ((EventHandler) iterator2.next()).handle(((EventPayload) this.argument).value);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                ne7.b(object);
                Disposable disposable = (Disposable) this.subject;
                // Both fields may be null. The disposable is released before the sink is told, so
                // the sink never sees the old resource still active.
                if (disposable != null) {
                    disposable.dispose();
                }
                Sink sink = (Sink) this.argument;
                if (sink != null) {
                    sink.accept(null);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                ne7.b(object);
                // Returns whatever the resolver produces for the string, and invoke hands that
                // back unchanged.
                return ((UrlResolver) this.subject).resolve((String) this.argument);
            }
            case 5: {
                Exception exception = (Exception) this.argument;
                ne7.b(object);
                ChatGptActivity chatGptActivity = (ChatGptActivity) this.subject;
                // UI calls are skipped for an activity that is finishing or already destroyed. The
                // block then just returns Unit.
                if (!chatGptActivity.isFinishing() && !chatGptActivity.isDestroyed()) {
                    ChatGptActivity.showStatus$default(chatGptActivity, false, exception.getMessage(), 4);
                    // The status call above may receive a null message. The chat message shown to
                    // the user falls back to the network-error string in that case.
                    String message = exception.getMessage();
                    if (message == null) {
                        message = chatGptActivity.getString(R.string.chatgpt_network_error);
                    }
                    chatGptActivity.showMessage(message);
                    // Starts a follow-up ActivityBlock with index 7 on the scope obtained from
                    // z17.a, without waiting for it.
                    tw5.c(z17.a(chatGptActivity), null, null, new ActivityBlock(chatGptActivity, null, 7), 3);
                }
                return Unit.INSTANCE;
            }
            case 6: {
                ne7.b(object);
                Rankable rankable = (Rankable) this.subject;
                // True only when the subject is a RankedItem whose value is at most the argument's
                // value. For values 3 and 5 it gives true, and for 5 and 3 it gives false. A
                // non-RankedItem subject gives false without the argument being cast.
                return rankable instanceof RankedItem
                        && ((RankedItem) rankable).value <= ((RankedItem) (Rankable) this.argument).value;
            }
            case 7: {
                ne7.b(object);
                String host = (String) this.argument;
                Bitmap bitmap = null;
                // The candidates are tried in order: an external favicon service that asks for a
                // 128-pixel icon, then the site's own favicon path.
                String[] candidates = new String[] {
                        "https://www.google.com/s2/favicons?domain=" + host + "&sz=128",
                        "https://" + host + "/favicon.ico"
                };
                for (String url : (List<String>) uf0.g(candidates)) {
                    Object result;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // The connect and read timeouts are 4000 ms each, so an unreachable host
                        // costs at most a few seconds before the next candidate is tried.
                        connection.setConnectTimeout(4000);
                        connection.setReadTimeout(4000);
                        connection.setInstanceFollowRedirects(true);
                        try {
                            // The stream is closed before disconnect runs, and disconnect runs
                            // even when decoding throws.
                            try (InputStream inputStream = connection.getInputStream()) {
                                result = BitmapFactory.decodeStream(inputStream);
                            }
                        } finally {
                            connection.disconnect();
                        }
                    } catch (Throwable throwable) {
                        // Any failure, including a malformed URL or an I/O error, is wrapped and
                        // then treated like a missing image.
                        result = new lt3(throwable);
                    }
                    if (result instanceof lt3) {
                        result = null;
                    }
                    Bitmap icon = (Bitmap) result;
                    // decodeStream returns null for data that is not an image, so that case also
                    // moves on to the next candidate. If neither candidate yields an image, the
                    // method returns null.
                    if (icon != null) {
                        bitmap = icon;
                        break;
                    }
                }
                return bitmap;
            }
            case 8: {
                CoroutineScope scope = (CoroutineScope) this.subject;
                ne7.b(object);
                CoroutineContext context = scope.getCoroutineContext();
                Function0 block = (Function0) this.argument;
                try {
                    dl4 threadState = new dl4();
                    // The state object is registered against the context's job before the block
                    // runs.
                    threadState.j0 = ey6.d(ey6.c(context), true, threadState);
                    while (true) {
                        Unsafe unsafe = nh.a;
                        long stateOffset = dl4.k0;
                        int state = unsafe.getIntVolatile(threadState, stateOffset);
                        // State 0 is switched to 0 by compare-and-swap, and the loop retries if
                        // another thread changed it in between. States 2 and 3 run the block
                        // directly.
                        if (state != 0) {
                            if (state != 2 && state != 3) {
                                dl4.p(state);
                                throw null;
                            }
                        } else if (!unsafe.compareAndSwapInt(threadState, stateOffset, state, 0)) {
                            continue;
                        }
                        try {
                            // The block runs on the current thread, and its value is the result.
                            // threadState.o() always follows, whether the block returns or throws.
                            return block.invoke();
                        } finally {
                            threadState.o();
                        }
                    }
                } catch (Exception exception) {
                    // An interruption during the blocking call is turned into a
                    // CancellationException with the original as its cause. Every other exception
                    // is rethrown unchanged.
                    if (exception instanceof InterruptedException) {
                        CancellationException cancellation = new CancellationException(
                                "Blocking call was interrupted due to parent cancellation");
                        cancellation.initCause(exception);
                        throw cancellation;
                    }
                    throw exception;
                }
            }
            case 9: {
                ne7.b(object);
                CoroutineScope scope = (CoroutineScope) this.subject;
                jb2 lifecycleScope = (jb2) this.argument;
                db2 lifecycle = lifecycleScope.X;
                // When the lifecycle state compares at or above INITIALIZED, the scope object is
                // passed to lifecycle.g. Otherwise the coroutine's own Job, if the context has
                // one, is cancelled.
                if (lifecycle.j().compareTo(cb2.INITIALIZED) >= 0) {
                    lifecycle.g(lifecycleScope);
                } else {
                    Job job = (Job) scope.getCoroutineContext().get(ua8.k0);
                    if (job != null) {
                        job.cancel(null);
                    }
                }
                return Unit.INSTANCE;
            }
            case 10: {
                ne7.b(object);
                Iterable useCases = (List) this.argument;
                l14 builder = new l14();
                // Each use case's o value is added to the builder before b() is built, so the
                // result covers all of them.
                for (oy4 useCase : (Iterable<oy4>) useCases) {
                    builder.a(useCase.o);
                }
                // True only when the upper bound exceeds 30. An upper bound of 60 gives true,
                // while exactly 30 gives false.
                return ((Number) builder.b().g.a().getUpper()).intValue() > 30;
            }
            case 11: {
                ne7.b(object);
                // A new response slot is installed before the script is evaluated, so the slot is
                // already in place when the script starts.
                WebView webView = ((MusicUrlWebBridge) this.subject).getWebView();
                ((MusicUrlWebBridge) this.subject).responseSlot = new lh0();
                // JSONObject.quote turns the argument into a valid JavaScript string literal, with
                // quotes and backslashes escaped. For example, a"b becomes "a\"b". The result
                // callback is null, so the script's return value is ignored.
                webView.evaluateJavascript("window.__lxLoadScript(" + JSONObject.quote((String) this.argument) + ")", null);
                return Unit.INSTANCE;
            }
            case 12: {
                ne7.b(object);
                ((MainActivity) this.subject).refreshIfNeeded(((ToggleState) this.argument).enabled);
                return Unit.INSTANCE;
            }
            case 13: {
                ne7.b(object);
                // The cached lines are copied into a mutable list, so adding an entry leaves the
                // cache's own list untouched.
                ArrayList lines = tf0.X(RemoteConfigCache.getVpnLines((MainActivity) this.subject));
                String host = (String) this.argument;
                int size = lines.size();
                for (int index = 0; index < size; index++) {
                    VpnLine vpnLine = (VpnLine) lines.get(index);
                    // Host matching uses isSameHost rather than equals. With lines for hosts a and
                    // b and argument c, the list comes back with three entries, c last, whose
                    // first field is empty.
                    if (RemoteConfigCache.isSameHost(vpnLine.host, host)) {
                        return lines;
                    }
                }
                lines.add(new VpnLine("", host));
                return lines;
            }
            case 14: {
                ne7.b(object);
                Context context = (MainActivity) this.subject;
                String message = ((Throwable) this.argument).getMessage();
                if (message == null) {
                    message = context.getString(R.string.image_share_failed);
                }
                // Duration 1 is Toast.LENGTH_LONG. The throwable's message is shown, or the
                // share-failed string when it has none.
                Toast.makeText(context, message, 1).show();
                return Unit.INSTANCE;
            }
            case 15: {
                DarkMode darkMode = (DarkMode) this.argument;
                ne7.b(object);
                BrowserMenu browserMenu = ((MainActivity) this.subject).browserMenu;
                if (browserMenu == null) {
                    h42.h("browserMenu");
                    throw null;
                }
                // The night item shows as on only for DarkMode.ON, and every other mode shows the
                // plain label.
                browserMenu.setToggle(MenuGridItem.NIGHT, darkMode == DarkMode.ON, R.string.menu_grid_night_on, R.string.menu_grid_night);
                kd.k(DarkModeLabels.of(darkMode));
                return Unit.INSTANCE;
            }
            case 16: {
                ne7.b(object);
                throw null;
            }
            case 17: {
                CoroutineScope scope = (CoroutineScope) this.subject;
                ne7.b(object);
                MusicActivity musicActivity = (MusicActivity) this.argument;
                // Both music blocks are launched as siblings in the receiver scope and run
                // independently. This body returns at once without waiting for them.
                tw5.c(scope, null, null, new MusicActivityBlock(musicActivity, null, 0), 3);
                tw5.c(scope, null, null, new MusicActivityBlock(musicActivity, null, 1), 3);
                return Unit.INSTANCE;
            }
            case 18: {
                ne7.b(object);
                Context context = (Context) this.subject;
                FavoriteSong song = (FavoriteSong) this.argument;
                // The cache lookup runs only when the file lookup returns null. The result is true
                // if either one finds the song.
                return MusicPlayer.resolveFile(context, song, null) != null || MusicPlayer.resolveCache(context, song) != null;
            }
            case 19: {
                ne7.b(object);
                List sources = (List) this.argument;
                Object result;
                try {
                    // Searches the KW source with the value tf0.y takes from the sources list,
                    // asking for page 1.
                    result = MusicRepository.search(MusicSource.KW, (String) tf0.y(sources), 1).songs;
                } catch (Throwable throwable) {
                    result = new lt3(throwable);
                }
                // A non-null throwable from pt3.a means the search failed. The failure is logged,
                // and h71.X is returned instead of propagating the error.
                Throwable error = pt3.a(result);
                if (error != null) {
                    Log.w("MusicViewModel", "hot fallback search failed", error);
                    result = h71.X;
                }
                return result;
            }
            case 20: {
                ne7.b(object);
                Iterable songs = (List) this.subject;
                // The cover-filled entries are built once, outside the retry loop, so retries
                // never repeat the repository calls.
                ArrayList entries = new ArrayList<>(vf0.l(songs, 10));
                for (FavoriteSong song : (Iterable<FavoriteSong>) songs) {
                    entries.add(MusicRepository.fillCoverArt(song));
                }
                MusicSearchViewModel viewModel = (MusicSearchViewModel) this.argument;
                da4 uiStateFlow = viewModel.uiStateFlow;
                Object current;
                MusicState state;
                boolean updated;
                do {
                    // This is an optimistic update: the current state is read, a new one derived,
                    // and h stores it only if the state is still current. If another writer got in
                    // first, the loop starts over.
                    current = uiStateFlow.i();
                    state = (MusicState) current;
                    // updated is reset on every pass, so after the loop it reflects only the pass
                    // whose state was actually stored.
                    updated = false;
                    Iterable currentSongs = state.songs;
                    ArrayList currentIds = new ArrayList<>(vf0.l(currentSongs, 10));
                    for (FavoriteSong song : (Iterable<FavoriteSong>) currentSongs) {
                        currentIds.add(song.id);
                    }
                    ArrayList newIds = new ArrayList<>(vf0.l(songs, 10));
                    for (FavoriteSong song : (Iterable<FavoriteSong>) songs) {
                        newIds.add(song.id);
                    }
                    // only apply the update while the state still holds the same song list
                    if (currentIds.equals(newIds)) {
                        // The mask -8388609 has every bit set except bit 23, which is the position
                        // of entries in this copy call. Only the entries value replaces the
                        // existing field, and every other field keeps its current value.
                        state = MusicState.copy$default(state, null, null, null, false, false, 0, false, false, null, null, null, null,
                                null, null, null, null, null, null, null, null, false, false, false, entries, null,
                                null, null, false, null, null, null, null, null, null, null, null, null, null,
                                -8388609, 63);
                        updated = true;
                    }
                } while (!uiStateFlow.h(current, state));
                // A queue is rebuilt and synced only when entries were applied and there is at
                // least one song or section to queue.
                if (updated && (!state.songs.isEmpty() || !state.sections.isEmpty())) {
                    // This runs once, after the updated state has been stored. The
                    // timestamp of an earlier queue is carried over, and the current time
                    // is used only when there is none.
                    MusicQueue previous = QueueHolder.current;
                    MusicQueue queue = new MusicQueue(previous != null ? previous.timestamp : System.currentTimeMillis(),
                            state.songs, state.position, state.mode, state.sections);
                    QueueHolder.current = queue;
                    // The sync block is launched in the view model's scope with mu0.Z, so this
                    // body does not wait for it.
                    ye0 scope = r35.a(viewModel);
                    tw5.c(scope, mu0.Z, null, new QueueSyncBlock(viewModel, queue, null, 1), 2);
                }
                return Unit.INSTANCE;
            }
            case 21: {
                ne7.b(object);
                MusicSearchViewModel viewModel = (MusicSearchViewModel) this.argument;
                Object result;
                try {
                    // Loads playlist page 0 using the view model's application. A failure is
                    // logged below and replaced with PlaylistPage(0), so callers always receive a
                    // page object.
                    result = PlaylistService.loadPlaylists(viewModel.b, 0);
                } catch (Throwable throwable) {
                    result = new lt3(throwable);
                }
                Throwable error = pt3.a(result);
                if (error != null) {
                    Log.w("MusicViewModel", "ipp playlists failed", error);
                    result = new PlaylistPage(0);
                }
                return result;
            }
            case 22: {
                ne7.b(object);
                Application application = ((MusicSearchViewModel) this.subject).b;
                FavoriteSong song = (FavoriteSong) this.argument;
                Object result;
                try {
                    String cached = LyricCache.getCached(application, song);
                    // A non-null cached lyric that passes the fc4.D check ends the prefetch early,
                    // and no network fetch is made.
                    if (cached != null && !fc4.D(cached)) {
                        return Unit.INSTANCE;
                    }
                    // The fetched value is not returned. Errors are only logged, and the block
                    // always completes with Unit.
                    result = LyricCache.fetch(application, song, 0L);
                } catch (Throwable throwable) {
                    result = new lt3(throwable);
                }
                Throwable error = pt3.a(result);
                if (error != null) {
                    Log.w("MusicLyricCache", "prefetch lyric failed", error);
                }
                return Unit.INSTANCE;
            }
            case 23: {
                CoroutineScope scope = (CoroutineScope) this.subject;
                ne7.b(object);
                // The lines are read before either child is launched, and the first child receives
                // them.
                List lines = RemoteConfigCache.getVpnLines((NetworkOptimizeActivity) this.argument);
                tw5.a(scope, null, new ListBlock(lines, null, 1), 3);
                tw5.a(scope, null, new IndexedBlock(2, null, 4), 3);
                return Unit.INSTANCE;
            }
            case 24: {
                y03 preferences = (y03) this.subject;
                ne7.b(object);
                // The enum's name() is stored, so the preference holds the constant's identifier.
                // Renaming a constant changes what is written and what can be matched when the
                // value is read back.
                preferences.e(Dispatcher.KEY_PLAYBACK_MODE, ((PlaybackMode) this.argument).name());
                return Unit.INSTANCE;
            }
            case 25: {
                y03 preferences = (y03) this.subject;
                ne7.b(object);
                preferences.e(Dispatcher.KEY_REPEAT_MODE, ((RepeatMode) this.argument).name());
                return Unit.INSTANCE;
            }
            case 26: {
                oy callback = (oy) this.argument;
                lj source = (lj) this.subject;
                ne7.b(object);
                try {
                    // Any exception, such as an access failure while listing cameras, skips the
                    // whole refresh and goes to the catch below.
                    String[] cameraIdList = ((CameraManager) source.n0).getCameraIdList();
                    ArrayList cameras = new ArrayList<>();
                    for (String cameraId : cameraIdList) {
                        t20 identifier;
                        try {
                            // An ID that p16.a rejects with IllegalArgumentException is logged and
                            // left out. The remaining IDs are still collected in system order.
                            identifier = p16.a(cameraId, null, null);
                        } catch (IllegalArgumentException illegalArgumentException) {
                            Log.w("PipePresenceSrc", "Could not create CameraIdentifier for system ID: " + cameraId,
                                    illegalArgumentException);
                            identifier = null;
                        }
                        if (identifier != null) {
                            cameras.add(identifier);
                        }
                    }
                    Log.d("PipePresenceSrc", "[FetchData] Refreshed camera list from hardware: " + cameras);
                    // The source is updated before the callback is told, in both the success and
                    // the failure path. On failure, a null list goes with the exception.
                    source.d(cameras, null);
                    callback.b(cameras);
                } catch (Exception exception) {
                    Log.e("PipePresenceSrc", "[FetchData] Failed to refresh camera list from hardware.", exception);
                    source.d(null, exception);
                    callback.d(exception);
                }
                return Unit.INSTANCE;
            }
            case 27: {
                ne7.b(object);
                Object item = this.subject;
                zd holder = (zd) this.argument;
                pg queue = (pg) holder.j0;
                // The received item is queued first, so it always precedes anything drained from
                // the channel.
                queue.addLast(item);
                xw channel = (xw) holder.i0;
                // drain everything already queued up to the end marker
                for (Object next = channel.l(); !(next instanceof b90); next = channel.l()) {
                    // Each drained element goes through c90.a before it is appended. The loop
                    // stops at the first element of type b90, which is never added.
                    c90.a(next);
                    queue.addLast(next);
                }
                Log.d("CXCP", "PruningProcessingQueue: Pruning " + queue);
                ((Function1) holder.X).invoke(queue);
                return Unit.INSTANCE;
            }
            case 28: {
                ne7.b(object);
                // The context element stored under l51.Z is reused as the context for the launched
                // block and for the wait below.
                fn0 context = (fn0) ((CoroutineScope) this.subject).getCoroutineContext().get(l51.Z);
                lh0 deferred = new lh0();
                // The block is started undispatched, so it begins running on this thread right
                // away and completes the deferred value.
                tw5.b(jq1.X, context, pn0.UNDISPATCHED, new DeferredBlock(11, null, deferred, (Function2) this.argument));
                // keep waiting for the result when the blocking wait is interrupted
                while (!deferred.i()) {
                    try {
                        // If the wait returns normally, its value is the result. The loop and the
                        // final call below are reached only after an InterruptedException has been
                        // swallowed.
                        return ax5.a(context, new AwaitBlock(deferred, null, 2));
                    } catch (Exception exception) {
                        if (!(exception instanceof InterruptedException)) {
                            throw exception;
                        }
                    }
                }
                return deferred.F();
            }
            default: {
                fp3 resultRef = (fp3) this.argument;
                y03 preferences = (y03) this.subject;
                ne7.b(object);
                bh3 key = PrefKeys.key;
                // A missing stored value is treated as an empty string, so a null entry also leads
                // to a new ID.
                String stored = (String) preferences.b(key);
                String string = fc4.b0(stored != null ? stored : "").toString();
                // The stored value is kept only if it is at least 8 characters after fc4.b0. For
                // example, "abc" has length 3, so it is replaced.
                if (string.length() >= 8) {
                    resultRef.X = string;
                } else {
                    // A random UUID string is 36 characters, so the saved value passes the length
                    // check on later reads. It is stored before being handed back through
                    // resultRef.
                    String generated = UUID.randomUUID().toString();
                    preferences.f(key, generated);
                    resultRef.X = generated;
                }
                return Unit.INSTANCE;
            }
        }
    }
}
