/*
 * Routes Android activity lifecycle callbacks down one of two paths, chosen by classId. With
 * classId 0, each callback is wrapped in a LifecycleCall or LifecycleEvent and handed to the
 * LifecycleDispatcher held in target. With any other value, the handle methods run inline and
 * reach a SessionController through the SessionHolder in target. The inline path updates the
 * ScreenTracker's flags under its lock and posts session-timer, screen and exposure tasks to the
 * controller's TaskScheduler, each stamped with SystemClock.elapsedRealtime at callback time.
 * Started and stopped do nothing on the inline path.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Objects;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Every callback switches on this: 0 sends the event to a dispatcher, and any other value runs
     * the handle methods on the calling thread.
     */
    public final int classId;
    /**
     * Cast to LifecycleDispatcher when classId is 0 and to SessionHolder otherwise, so pairing the
     * wrong object with a classId throws ClassCastException on the first callback.
     */
    public final Object target;

    public ActivityLifecycleListener(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    private void onActivityCallbackIgnored(Activity activity) {
    }

    private void onActivityIgnored(Activity activity) {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        int i = this.classId;
        Object obj = this.target;
        switch (i) {
            case 0:
                // The bundle is captured as given, so the dispatched call sees null for a fresh
                // creation and the saved state for a re-creation.
                LifecycleCall lifecycleCall = new LifecycleCall(this, bundle, activity);
                ((LifecycleDispatcher) obj).execute(lifecycleCall);
                return;
            default:
                handleActivityCreated(ActivityInfo.fromActivity(activity), bundle);
                return;
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        int i = this.classId;
        Object obj = this.target;
        switch (i) {
            case 0:
                // LifecycleEvent codes used across the callbacks are 0 started, 1 resumed, 2
                // paused, 3 stopped and 4 destroyed; created and save-state use LifecycleCall
                // instead.
                LifecycleEvent lifecycleEvent = new LifecycleEvent(this, activity, 4);
                ((LifecycleDispatcher) obj).execute(lifecycleEvent);
                return;
            default:
                handleActivityDestroyed(ActivityInfo.fromActivity(activity));
                return;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        int i = this.classId;
        Object obj = this.target;
        switch (i) {
            case 0:
                LifecycleEvent lifecycleEvent = new LifecycleEvent(this, activity, 2);
                ((LifecycleDispatcher) obj).execute(lifecycleEvent);
                return;
            default:
                handleActivityPaused(ActivityInfo.fromActivity(activity));
                return;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        int i = this.classId;
        Object obj = this.target;
        switch (i) {
            case 0:
                LifecycleEvent lifecycleEvent = new LifecycleEvent(this, activity, 1);
                ((LifecycleDispatcher) obj).execute(lifecycleEvent);
                return;
            default:
                handleActivityResumed(ActivityInfo.fromActivity(activity));
                return;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        int i = this.classId;
        Object obj = this.target;
        switch (i) {
            case 0:
                BundleReceiver bundleReceiver = new BundleReceiver();
                LifecycleCall lifecycleCall = new LifecycleCall(this, activity, bundleReceiver);
                ((LifecycleDispatcher) obj).execute(lifecycleCall);
                // The dispatched call hands its saved state back through bundleReceiver;
                // awaitBundle gets a limit of 50, and a null result leaves the system's outgoing
                // bundle as it was.
                Bundle savedBundle = bundleReceiver.awaitBundle(50L);
                if (savedBundle != null) {
                    // putAll merges into the bundle the system will persist, replacing any key of
                    // the same name.
                    bundle.putAll(savedBundle);
                    return;
                }
                return;
            default:
                saveActivityScreenState(ActivityInfo.fromActivity(activity), bundle);
                return;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        int i = this.classId;
        Object obj = this.target;
        switch (i) {
            case 0:
                LifecycleEvent lifecycleEvent = new LifecycleEvent(this, activity, 0);
                ((LifecycleDispatcher) obj).execute(lifecycleEvent);
                return;
            default:
                // On the inline path started needs no work, because session and screen timing hang
                // off resumed and paused.
                return;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int i = this.classId;
        Object obj = this.target;
        switch (i) {
            case 0:
                LifecycleEvent lifecycleEvent = new LifecycleEvent(this, activity, 3);
                ((LifecycleDispatcher) obj).execute(lifecycleEvent);
                return;
            default:
                return;
        }
    }

    /**
     * Only RuntimeException from referrer detection is caught and logged; the finally block
     * forwards the creation to the screen tracker whether or not detection failed, so screen
     * bookkeeping never skips an activity because of a bad intent.
     */
    public void handleActivityCreated(ActivityInfo activityInfo, Bundle bundle) {
        SessionController sessionController = (SessionController) ((SessionHolder) this.target).controller;
        try {
            AnalyticsLogger logger = sessionController.logger;
            SessionController.ensureStarted(logger);
            logger.verbose.log("onActivityCreated");
            Intent intent = activityInfo.intent;
            if (intent != null) {
                Uri data = intent.getData();
                // Only a hierarchical URI can carry a query parameter, so an opaque one such as
                // mailto:x falls back to the referral-URL extra; a blank or missing extra leaves
                // data null and nothing is posted.
                if (data == null || !data.isHierarchical()) {
                    // fall back to the Play Store referral URL
                    BaseBundle extras = intent.getExtras();
                    if (extras != null) {
                        String referralUrl = extras.getString("com.android.vending.referral_url");
                        data = !TextUtils.isEmpty(referralUrl) ? Uri.parse(referralUrl) : null;
                    } else {
                        data = null;
                    }
                }
                if (data != null && data.isHierarchical()) {
                    SessionController.ensurePresent(sessionController.referrerSupport);
                    // The source tag is "gs" when IntentChecks detects a search source, else
                    // "auto".
                    String source = IntentChecks.hasSearchSource(intent) ? "gs" : "auto";
                    String queryParameter = data.getQueryParameter("referrer");
                    // True when the activity starts fresh rather than being restored, so
                    // ReferrerTask can tell a first launch from a re-creation.
                    boolean z = bundle == null;
                    TaskScheduler scheduler = sessionController.scheduler;
                    SessionController.ensureStarted(scheduler);
                    scheduler.post(new ReferrerTask(this, z, data, source, queryParameter));
                }
            }
        } catch (RuntimeException e) {
            AnalyticsLogger logger2 = sessionController.logger;
            SessionController.ensureStarted(logger2);
            logger2.error.log(e, "Throwable caught in onActivityCreated");
        } finally {
            ScreenTracker screenTracker = sessionController.screenTracker;
            SessionController.ensureInitialized(screenTracker);
            screenTracker.onActivityCreated(activityInfo, bundle);
        }
    }

    /**
     * The current activity is cleared only when it equals the destroyed one, so destroying an
     * older activity after a newer one has resumed keeps the newer one current.
     */
    public void handleActivityDestroyed(ActivityInfo activityInfo) {
        ScreenTracker screenTracker = ((SessionController) ((SessionHolder) this.target).controller).screenTracker;
        SessionController.ensureInitialized(screenTracker);
        synchronized (screenTracker.lock) {
            if (Objects.equals(screenTracker.currentActivity, activityInfo)) {
                screenTracker.currentActivity = null;
            }
        }
        // When config is disabled, the screens map is left untouched; otherwise the entry keyed by
        // activityHash is dropped so saveActivityScreenState no longer finds it.
        if (!((SessionController) screenTracker.controller).config.isEnabled()) {
            return;
        }
        screenTracker.screens.remove(Integer.valueOf(activityInfo.activityHash));
    }

    /**
     * Pausing does three things in order: it flips the resumed/paused flags under the lock,
     * finishes the screen, and then posts a session timer with code 1, the counterpart of the code
     * 0 posted on resume.
     */
    public void handleActivityPaused(ActivityInfo activityInfo) {
        SessionController sessionController = (SessionController) ((SessionHolder) this.target).controller;
        ScreenTracker screenTracker = sessionController.screenTracker;
        SessionController.ensureInitialized(screenTracker);
        synchronized (screenTracker.lock) {
            screenTracker.resumed = false;
            screenTracker.paused = true;
        }
        SessionController sessionController2 = (SessionController) screenTracker.controller;
        // getClass() throws NullPointerException if the clock is unset, before any time is read.
        sessionController2.clock.getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (!sessionController2.config.isEnabled()) {
            screenTracker.currentScreen = null;
            TaskScheduler scheduler = sessionController2.scheduler;
            SessionController.ensureStarted(scheduler);
            scheduler.post(new TimedUpdate(screenTracker, elapsedRealtime));
        } else {
            // The screen is looked up before currentScreen is cleared, and the old current screen
            // is kept in previousScreen, so ScreenPauseTask gets the screen that is ending.
            ScreenInfo screen = screenTracker.screenFor(activityInfo);
            screenTracker.previousScreen = screenTracker.currentScreen;
            screenTracker.currentScreen = null;
            TaskScheduler scheduler2 = sessionController2.scheduler;
            SessionController.ensureStarted(scheduler2);
            scheduler2.post(new ScreenPauseTask(screenTracker, screen, elapsedRealtime));
        }
        SessionTracker sessionTracker = sessionController.sessionTracker;
        SessionController.ensureInitialized(sessionTracker);
        SessionController sessionController3 = (SessionController) sessionTracker.controller;
        sessionController3.clock.getClass();
        long elapsedRealtime2 = SystemClock.elapsedRealtime();
        TaskScheduler scheduler3 = sessionController3.scheduler;
        SessionController.ensureStarted(scheduler3);
        scheduler3.post(new SessionTimerTask(sessionTracker, elapsedRealtime2, 1));
    }

    /**
     * The session timer is started before any screen work. The nested synchronized block on the
     * same lock re-enters without blocking, because Java monitors are reentrant. Only a different
     * activity becomes current: it clears paused and, with config enabled, resets lastScreen and
     * posts ScreenTask 1.
     */
    public void handleActivityResumed(ActivityInfo activityInfo) {
        SessionController sessionController = (SessionController) ((SessionHolder) this.target).controller;
        SessionTracker sessionTracker = sessionController.sessionTracker;
        SessionController.ensureInitialized(sessionTracker);
        SessionController sessionController2 = (SessionController) sessionTracker.controller;
        sessionController2.clock.getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        TaskScheduler scheduler = sessionController2.scheduler;
        SessionController.ensureStarted(scheduler);
        scheduler.post(new SessionTimerTask(sessionTracker, elapsedRealtime, 0));
        ScreenTracker screenTracker = sessionController.screenTracker;
        SessionController.ensureInitialized(screenTracker);
        synchronized (screenTracker.lock) {
            screenTracker.resumed = true;
            if (!Objects.equals(activityInfo, screenTracker.currentActivity)) {
                synchronized (screenTracker.lock) {
                    screenTracker.currentActivity = activityInfo;
                    screenTracker.paused = false;
                }
                SessionController sessionController3 = (SessionController) screenTracker.controller;
                if (sessionController3.config.isEnabled()) {
                    screenTracker.lastScreen = null;
                    TaskScheduler scheduler2 = sessionController3.scheduler;
                    SessionController.ensureStarted(scheduler2);
                    scheduler2.post(new ScreenTask(screenTracker, 1));
                }
            }
        }
        SessionController sessionController4 = (SessionController) screenTracker.controller;
        // When config is disabled, the previous lastScreen is restored as current and ScreenTask 0
        // is posted. When enabled, the activity's class name and looked-up screen become current,
        // and then an exposure update is stamped and posted.
        if (!sessionController4.config.isEnabled()) {
            screenTracker.currentScreen = screenTracker.lastScreen;
            TaskScheduler scheduler3 = sessionController4.scheduler;
            SessionController.ensureStarted(scheduler3);
            scheduler3.post(new ScreenTask(screenTracker, 0));
            return;
        }
        ScreenInfo screen = screenTracker.screenFor(activityInfo);
        screenTracker.setCurrentScreen(activityInfo.className, screen, false);
        ExposureTracker exposureTracker = ((SessionController) screenTracker.controller).exposureTracker;
        SessionController.ensureRegistered(exposureTracker);
        SessionController sessionController5 = (SessionController) exposureTracker.controller;
        sessionController5.clock.getClass();
        long elapsedRealtime2 = SystemClock.elapsedRealtime();
        TaskScheduler scheduler4 = sessionController5.scheduler;
        SessionController.ensureStarted(scheduler4);
        scheduler4.post(new TimedUpdate(exposureTracker, elapsedRealtime2));
    }

    /**
     * Writes only when config is enabled, the bundle is non-null and a screen exists for
     * activityHash. The id, name and referrer are nested under one fixed key so that they sit
     * apart from the activity's own saved keys.
     */
    public void saveActivityScreenState(ActivityInfo activityInfo, Bundle bundle) {
        ScreenTracker screenTracker = ((SessionController) ((SessionHolder) this.target).controller).screenTracker;
        SessionController.ensureInitialized(screenTracker);
        if (((SessionController) screenTracker.controller).config.isEnabled()) {
            if (bundle == null) {
                return;
            }
            ScreenInfo screen = (ScreenInfo) screenTracker.screens.get(Integer.valueOf(activityInfo.activityHash));
            if (screen == null) {
                return;
            }
            Bundle bundle2 = new Bundle();
            bundle2.putLong("id", screen.id);
            bundle2.putString("name", screen.name);
            bundle2.putString("referrer_name", screen.referrerName);
            bundle.putBundle("com.google.app_measurement.screen_service", bundle2);
        }
    }
}
