/*
 * Runs one of nine background jobs as a coroutine body, chosen by taskId: refreshing the main
 * activity's recent tabs, sharing a file, identifying a text's language, fetching a detail through
 * RemoteIppClient, loading an entry icon, updating the novel reader's book state, writing two
 * preference values, finishing a page translation, and downloading a remote script. create copies
 * the captured inputs into a fresh instance bound to a new continuation. invoke builds that
 * instance and runs invokeSuspend once, and invokeSuspend does the work. Failures in the fallible
 * jobs are caught as lt3 values and turned into fallback results instead of propagating to the
 * caller.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.mlkit.nl.languageid.IdentifiedLanguage;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.renviro.app.MainActivity;
import com.renviro.browser.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class BrowserTaskContinuation extends bg4 implements eo1 {
    /**
     * Picks the job in create, invoke and invokeSuspend. Values 0 to 7 have their own cases; any
     * other value runs the script download, which create rebuilds with id 8.
     */
    public final int taskId;
    /**
     * Job input whose runtime type depends on taskId and is cast per case. For example, for task 1
     * this is the File to share and extra is its MIME type.
     */
    public final Object argument;
    public final Object extra;
    /**
     * For tasks 0, 1, 5 and 7 this is the owning object passed to the second constructor. For
     * tasks 2, 3, 4, 6 and 8 it is the scope value that create stores after construction; task 6
     * uses it as the preference editor.
     */
    public Object receiver;

    /**
     * Leaves receiver unset so that create can assign the scope value right after construction,
     * for the jobs that need it.
     */
    public BrowserTaskContinuation(int taskId, sl0 continuation, Object argument, Object extra) {
        super(2, continuation);
        this.taskId = taskId;
        this.argument = argument;
        this.extra = extra;
    }

    public BrowserTaskContinuation(Object receiver, Object argument, Object extra, sl0 continuation, int taskId) {
        super(2, continuation);
        this.taskId = taskId;
        this.receiver = receiver;
        this.argument = argument;
        this.extra = extra;
    }

    /**
     * Rebinds this job to the given continuation and casts argument and extra to the types the job
     * expects. Tasks 2, 3, 4, 6 and 8 capture value as their receiver; tasks 0, 1, 5 and 7 carry
     * their existing receiver over.
     */
    @Override
    public final sl0 create(Object value, sl0 continuation) {
        switch (this.taskId) {
            case 0:
                return new BrowserTaskContinuation((MainActivity) this.receiver, (List) this.argument, (List) this.extra, continuation, 0);
            case 1:
                return new BrowserTaskContinuation((MainActivity) this.receiver, (File) this.argument, (String) this.extra, continuation, 1);
            case 2:
                BrowserTaskContinuation detectTask = new BrowserTaskContinuation(2, continuation, (String) this.argument, (TextTranslator) this.extra);
                detectTask.receiver = value;
                return detectTask;
            case 3:
                BrowserTaskContinuation detailTask = new BrowserTaskContinuation(3, continuation, (MusicSearchViewModel) this.argument, (String) this.extra);
                detailTask.receiver = value;
                return detailTask;
            case 4:
                BrowserTaskContinuation iconTask = new BrowserTaskContinuation(4, continuation, (EntryIconSource) this.argument, (String) this.extra);
                iconTask.receiver = value;
                return iconTask;
            case 5:
                return new BrowserTaskContinuation((NovelReaderViewModel) this.receiver, (List) this.argument, (List) this.extra, continuation, 5);
            case 6:
                BrowserTaskContinuation preferencesTask = new BrowserTaskContinuation(6, continuation, (String) this.argument, (String) this.extra);
                preferencesTask.receiver = value;
                return preferencesTask;
            case 7:
                return new BrowserTaskContinuation((TranslationManager) this.receiver, (String) this.argument, (String) this.extra, continuation, 7);
            default:
                BrowserTaskContinuation scriptTask = new BrowserTaskContinuation(8, continuation, (String) this.argument, (BuiltinScriptLoader) this.extra);
                scriptTask.receiver = value;
                return scriptTask;
        }
    }

    /**
     * Each call makes a new instance through create and runs its body with the unit value. Tasks
     * 0, 1, 5, 6 and 7 discard the body's result and return unit; the others return what the body
     * produced. Task 6 expects a y03 scope, every other task an mn0.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        fx4 unit = fx4.a;
        switch (this.taskId) {
            case 0:
                ((BrowserTaskContinuation) create((mn0) scope, (sl0) continuation)).invokeSuspend(unit);
                return unit;
            case 1:
                ((BrowserTaskContinuation) create((mn0) scope, (sl0) continuation)).invokeSuspend(unit);
                return unit;
            case 2:
                return ((BrowserTaskContinuation) create((mn0) scope, (sl0) continuation)).invokeSuspend(unit);
            case 3:
                return ((BrowserTaskContinuation) create((mn0) scope, (sl0) continuation)).invokeSuspend(unit);
            case 4:
                return ((BrowserTaskContinuation) create((mn0) scope, (sl0) continuation)).invokeSuspend(unit);
            case 5:
                ((BrowserTaskContinuation) create((mn0) scope, (sl0) continuation)).invokeSuspend(unit);
                return unit;
            case 6:
                ((BrowserTaskContinuation) create((y03) scope, (sl0) continuation)).invokeSuspend(unit);
                return unit;
            case 7:
                ((BrowserTaskContinuation) create((mn0) scope, (sl0) continuation)).invokeSuspend(unit);
                return unit;
            default:
                return ((BrowserTaskContinuation) create((mn0) scope, (sl0) continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        fx4 unit = fx4.a;
        // Every branch passes the incoming result to ne7.b before doing its own work.
        switch (this.taskId) {
            case 0:
                ne7.b(result);
                MainActivity mainActivity = (MainActivity) this.receiver;
                HomeShortcutAdapter adapter = mainActivity.adapter;
                // Recent tabs are replaced and the toast shown only when there is no adapter or it
                // is not compact. The count in the message comes from extra's size, not from the
                // list that is applied.
                if (adapter == null || !adapter.compact) {
                    mainActivity.setRecentTabs((List) this.argument);
                    int size = ((List) this.extra).size();
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.import_hot_sites_done, new Integer(size)), 0).show();
                }
                return unit;
            case 1:
                ne7.b(result);
                MainActivity shareActivity = (MainActivity) this.receiver;
                // The authority is the package name plus ".fileProvider".
                // FileProvider.getUriForFile throws when no provider is configured for that
                // authority or the file lies outside its paths.
                Uri uri = FileProvider.getUriForFile(shareActivity, StringConcat.concat(shareActivity.getPackageName(), ".fileProvider"), (File) this.argument);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType((String) this.extra);
                intent.putExtra("android.intent.extra.STREAM", uri);
                // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the app picked in the
                // chooser read the content URI.
                intent.addFlags(1);
                Intent createChooser = Intent.createChooser(intent, shareActivity.getString(R.string.image_menu_share));
                createChooser.getClass();
                shareActivity.startActivity(createChooser);
                return unit;
            case 2:
                ne7.b(result);
                String trimmed = fc4.b0((String) this.argument).toString();
                // Blank or whitespace-only text skips identification and reports "en" with
                // confidence 0.
                if (trimmed.length() == 0) {
                    return new DetectedLanguage("en", 0.0f);
                }
                String sample = fc4.a0(400, trimmed);
                TextTranslator textTranslator = (TextTranslator) this.extra;
                Object detected;
                try {
                    Iterable iterable = (List) rl7.a(textTranslator.languageIdentifier.identifyPossibleLanguages(sample));
                    iterable.getClass();
                    Iterator it = iterable.iterator();
                    // pick the candidate with the highest confidence
                    Object best;
                    if (!it.hasNext()) {
                        best = null;
                    } else {
                        best = it.next();
                        if (it.hasNext()) {
                            float confidence = ((IdentifiedLanguage) best).getConfidence();
                            do {
                                Object candidate = it.next();
                                float candidateConfidence = ((IdentifiedLanguage) candidate).getConfidence();
                                // Only a strictly higher confidence replaces the current best, so
                                // ties keep the earlier candidate. For example, confidences 0.4,
                                // 0.7, 0.7 pick the second entry.
                                if (Float.compare(confidence, candidateConfidence) < 0) {
                                    best = candidate;
                                    confidence = candidateConfidence;
                                }
                            } while (it.hasNext());
                        }
                    }
                    IdentifiedLanguage identifiedLanguage = (IdentifiedLanguage) best;
                    String languageTag = identifiedLanguage != null ? identifiedLanguage.getLanguageTag() : null;
                    float languageConfidence = identifiedLanguage != null ? identifiedLanguage.getConfidence() : 0.0f;
                    String code = null;
                    // The tag is trimmed and lower-cased with Locale.US. "und" and "unknown" count
                    // as no result, as does a null or thrown result from
                    // TranslateLanguage.fromLanguageTag. In those cases the code falls back to
                    // "en" but keeps the confidence: tag "und" at 0.9 becomes ("en", 0.9).
                    if (languageTag != null && !fc4.D(languageTag)) {
                        String lowerCase = fc4.b0(languageTag).toString().toLowerCase(Locale.US);
                        lowerCase.getClass();
                        if (!lowerCase.equals("und") && !lowerCase.equals("unknown")) {
                            Object translateCode;
                            try {
                                translateCode = TranslateLanguage.fromLanguageTag(lowerCase);
                            } catch (Throwable th) {
                                translateCode = new lt3(th);
                            }
                            if (!(translateCode instanceof lt3)) {
                                code = (String) translateCode;
                            }
                        }
                    }
                    if (code == null) {
                        code = "en";
                    }
                    detected = new DetectedLanguage(code, languageConfidence);
                } catch (Throwable th) {
                    detected = new lt3(th);
                }
                // Any throwable during identification gives ("en", 0.0), so the confidence is
                // zeroed as well as the language defaulted.
                if (detected instanceof lt3) {
                    detected = new DetectedLanguage("en", 0.0f);
                }
                return detected;
            case 3:
                ne7.b(result);
                pb viewModel = (MusicSearchViewModel) this.argument;
                String detailId = (String) this.extra;
                Object detail;
                try {
                    detail = RemoteIppClient.fetchIppDetail(viewModel.b, detailId);
                } catch (Throwable th) {
                    detail = new lt3(th);
                }
                // A success returns the fetched value itself. A failure is logged at warn level
                // under the tag "MusicViewModel" and becomes null, so the caller never sees the
                // exception.
                Throwable failure = pt3.a(detail);
                if (failure == null) {
                    return detail;
                }
                Log.w("MusicViewModel", "ipp detail failed", failure);
                return null;
            case 4:
                ne7.b(result);
                EntryIconSource iconSource = (EntryIconSource) this.argument;
                String iconKey = (String) this.extra;
                Object loaded;
                try {
                    loaded = MyPreferenceSliceProvider.loadEntryIcon(iconSource, iconKey, 1);
                } catch (Throwable th) {
                    loaded = new lt3(th);
                }
                // Success and failure are both wrapped in pt3, so the caller receives the outcome
                // as a value instead of an exception.
                return new pt3(loaded);
            case 5:
                ne7.b(result);
                NovelReaderViewModel novelReaderViewModel = (NovelReaderViewModel) this.receiver;
                List sources = (List) this.argument;
                // The sources are stored on the view model before the state update; the update
                // writes their count into the new state.
                novelReaderViewModel.bookSources = sources;
                da4 stateFlow = novelReaderViewModel.state;
                List replacement = (List) this.extra;
                Object currentValue;
                BookState bookState;
                // The loop rereads the current state and rebuilds the copy until stateFlow.h
                // accepts the pair of old and new values. The items are replaced by extra only
                // when it is non-empty; otherwise the existing items are kept.
                do {
                    currentValue = stateFlow.i();
                    bookState = (BookState) currentValue;
                } while (!stateFlow.h(currentValue, BookState.copy(bookState, null, replacement.isEmpty() ? bookState.items : replacement, null, sources.size(), null, false, null, false, null, null, false, null, null, null, null, 0, null, false, null, false, null, false, null, false, 0, 0.0f, null, null, null, 0.0f, null, false, null, null, null, null, -11, 15)));
                return unit;
            case 6:
                ne7.b(result);
                y03 settingsEditor = (y03) this.receiver;
                // Writes argument and extra under the two preference keys through the editor
                // received as scope.
                settingsEditor.e(PreferenceKeys.firstValue, (String) this.argument);
                settingsEditor.e(PreferenceKeys.secondValue, (String) this.extra);
                return unit;
            case 7:
                ne7.b(result);
                TranslationManager translationManager = (TranslationManager) this.receiver;
                String tabId = (String) this.argument;
                String language = (String) this.extra;
                ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) translationManager.tabs;
                TranslationEntry translationEntry = (TranslationEntry) concurrentHashMap.get(tabId);
                // Nothing happens unless the tab still has an entry whose target language equals
                // this job's language, so a completion for a language that has since changed is
                // ignored.
                if (translationEntry != null && translationEntry.targetLanguage.equals(language)) {
                    WebView webView = translationEntry.webView;
                    if (webView != null) {
                        // re-enable the page observer for the translated language
                        String script = StringConcat.wrap("window.__ikunTranslate&&window.__ikunTranslate.enableObserver(", JSONObject.quote(language), ");");
                        ((Handler) translationManager.handler).post(new ExecutorTask(translationManager, webView, script));
                        // The entry is read again after posting the script. Any earlier drainJob
                        // is handed k(null) before a new TranslationDrainCoroutine takes its
                        // place, so each entry keeps a reference to only one drain job.
                        TranslationEntry jobEntry = (TranslationEntry) concurrentHashMap.get(tabId);
                        if (jobEntry != null) {
                            e72 drainJob = jobEntry.drainJob;
                            if (drainJob != null) {
                                drainJob.k(null);
                            }
                            jobEntry.drainJob = tw5.c((jb2) translationManager.scope, null, null, new TranslationDrainCoroutine(translationManager, tabId, language, null), 3);
                        }
                    }
                    // The entry is read once more because it may have been replaced or its
                    // language changed meanwhile. A pending restore takes the restore path.
                    // Otherwise only a TRANSLATING entry becomes TRANSLATED, with the error
                    // cleared, the done message shown, a refresh posted and an "ok" log written;
                    // entries in any other status get none of these.
                    TranslationEntry latestEntry = (TranslationEntry) concurrentHashMap.get(tabId);
                    if (latestEntry != null && latestEntry.targetLanguage.equals(language)) {
                        if (latestEntry.restorePending) {
                            translationManager.onTranslateRestored(tabId, language);
                        } else if (latestEntry.status == TranslationStatus.TRANSLATING) {
                            latestEntry.status = TranslationStatus.TRANSLATED;
                            latestEntry.error = null;
                            translationManager.showMessage(R.string.translate_done);
                            translationManager.postRefresh(tabId);
                            RemoteIppClient.logTranslatePageDone((Context) translationManager.context, latestEntry.logLabel, latestEntry.logDetail, TranslationManager.sizeBucket(latestEntry.textSize), "ok");
                        }
                    }
                }
                return unit;
            default:
                ne7.b(result);
                String scriptUrl = (String) this.argument;
                BuiltinScriptLoader builtinScriptLoader = (BuiltinScriptLoader) this.extra;
                Object scriptText;
                try {
                    if (!nc4.r(scriptUrl, "https://", false)) {
                        throw new IllegalArgumentException("remote script must be https");
                    }
                    m93 httpClient = builtinScriptLoader.httpClient;
                    wr3 requestBuilder = new wr3();
                    requestBuilder.e(scriptUrl);
                    requestBuilder.d("GET", null);
                    gt3 response = new zm3(httpClient, new yr3(requestBuilder)).e();
                    try {
                        // When response.u0 is false no body is read and the result is null.
                        if (response.u0) {
                            it3 body = response.k0;
                            String text = body != null ? body.r() : null;
                            // A body is kept only when it is non-null, passes the fc4.D check and
                            // is shorter than 2,000,000 characters. For example, a body of exactly
                            // 2,000,000 characters gives null.
                            scriptText = (text == null || fc4.D(text) || text.length() >= 2000000) ? null : text;
                        } else {
                            scriptText = null;
                        }
                    } catch (Throwable th) {
                        // If reading the body throws, the response goes to p66.a together with the
                        // throwable before it is rethrown. On the normal path it is closed
                        // directly.
                        p66.a(response, th);
                        throw th;
                    }
                    response.close();
                } catch (Throwable th) {
                    scriptText = new lt3(th);
                }
                // Every failure, including the https check, becomes null. Callers therefore cannot
                // tell a failed download from a rejected body.
                if (scriptText instanceof lt3) {
                    return null;
                }
                return scriptText;
        }
    }
}
