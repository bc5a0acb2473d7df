/*
 * Moves the app into a timed direct-connection fallback and back out of it. The window lives in
 * NetworkErrorBackoff's shared static state, guarded by its lock. It is also mirrored into the
 * "ech_direct_fallback" preferences so restoreFromPersistedFallback can rebuild it after a
 * restart. activate checks connectivity, opens a window whose length grows with each generation,
 * persists it, reapplies EchProxy, reports analytics and notifies the main thread and the daemon
 * service. reset clears the in-memory and persisted state and tells the daemon the fallback ended.
 * The "proxy_port" reason gets a short fixed window that adds no generation and is not persisted.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renviro.app.ech.EchDaemonService;

import java.lang.ref.WeakReference;

import java.util.Collections;
import java.util.Map;

public abstract class EchDirectFallback {

  /**
   * Weak reference to the daemon service, so state changes can be posted to its handler without
   * keeping it alive; null until assigned.
   */
  public static volatile WeakReference<EchDaemonService> daemonHolder;

  public static volatile Runnable stateListener;

  public static volatile Runnable fallbackListener;

  /**
   * Elapsed-realtime stamp of the last ContextTask post from activate, used to post it at most
   * once per 60 seconds.
   */
  public static volatile long lastPostMillis;

  /**
   * Handler on the main looper; activate posts its follow-up tasks here so they run on the main
   * thread.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static void activate(Context context, String reason) {
    Context appContext = context.getApplicationContext();
    // Only "proxy_port" skips the connectivity check; every other reason first asks whether the
    // active network has internet capability.
    if (!reason.equals("proxy_port")) {
      Object systemService = appContext.getApplicationContext().getSystemService("connectivity");
      ConnectivityManager manager;
      if (systemService instanceof ConnectivityManager) {
        manager = (ConnectivityManager) systemService;
      } else {
        manager = null;
      }
      boolean hasInternet;
      // Without a ConnectivityManager the network is assumed usable; no active network, or no
      // capabilities for it, counts as offline.
      if (manager == null) {
        hasInternet = true;
      } else {
        Network activeNetwork = manager.getActiveNetwork();
        if (activeNetwork != null) {
          NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
          if (capabilities != null) {
            hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
          } else {
            hasInternet = false;
          }
        } else {
          hasInternet = false;
        }
      }
      // Offline returns early, leaving backoff state, prefs and the proxy untouched.
      if (!hasInternet) {
        Log.i("EchDirectMode",
            "\u5f53\u524d\u65e0\u7f51\u7edc\u4f20\u8f93\uff0c\u8df3\u8fc7\u76f4\u8fde\u515c\u5e95 reason="
            .concat(reason));
        return;
      }
    }
    Object lock = NetworkErrorBackoff.lock;
    boolean started;
    synchronized (lock) {
      // While a window is already active nothing is reset and started stays false, but the
      // persistence and proxy steps below still run.
      if (NetworkErrorBackoff.isBackedOffLocked()) {
        started = false;
      } else {
        long duration;
        if (reason.equals("proxy_port")) {
          duration = 20000L;
        } else {
          // Doubles with each generation, capped at two hours
          int generation = NetworkErrorBackoff.generation;
          // Worked values: generation 0 gives 600000 ms, 2 gives 2400000, 3 gives 4800000, and 4
          // or more gives 9600000, which the cap cuts to 7200000.
          duration = 600000L << (generation > 4 ? 4 : generation);
          if (duration > 7200000L) {
            duration = 7200000L;
          }
        }
        // The deadline is measured on NetworkErrorBackoff.clock, not the wall clock.
        long now = ((Number) NetworkErrorBackoff.clock.invoke()).longValue();
        NetworkErrorBackoff.backoffUntil = duration + now;
        NetworkErrorBackoff.lastHost = reason;
        NetworkErrorBackoff.lastUpdate = now;
        if (!reason.equals("proxy_port")) {
          int next = NetworkErrorBackoff.generation + 1;
          // Generation grows by one per non-proxy window and stops at 8.
          NetworkErrorBackoff.generation = next > 8 ? 8 : next;
        }
        // Opening a window empties the failure counter, failed-host set and window start, so
        // failure counting starts fresh.
        NetworkErrorBackoff.failureCount.set(0);
        NetworkErrorBackoff.failedHosts.clear();
        NetworkErrorBackoff.windowStart = 0L;
        started = true;
      }
    }
    // Persist the fallback window so it survives a restart
    long remaining = NetworkErrorBackoff.remainingBackoffMillis();
    // An expired window or a proxy_port window clears the prefs. Otherwise the end is stored as
    // wall-clock time (now plus remaining), because the in-memory deadline is on the backoff
    // clock.
    if (remaining <= 0L) {
      appContext.getSharedPreferences("ech_direct_fallback", Context.MODE_PRIVATE).edit().clear().apply();
    } else if (Intrinsics.areEqual(NetworkErrorBackoff.lastHost, "proxy_port")) {
      appContext.getSharedPreferences("ech_direct_fallback", Context.MODE_PRIVATE).edit().clear().apply();
    } else {
      SharedPreferences.Editor editor = appContext.getSharedPreferences("ech_direct_fallback", Context.MODE_PRIVATE).edit()
          .putLong("until_wall_ms", System.currentTimeMillis() + remaining).putString("reason", NetworkErrorBackoff.lastHost);
      int backoff;
      // Generation is read under the same lock that guards the writes above.
      synchronized (lock) {
        backoff = NetworkErrorBackoff.generation;
      }
      editor.putInt("backoff", backoff).apply();
    }
    // EchProxy is reapplied either way; only a newly started window goes on to log, report and
    // notify.
    if (!started) {
      EchProxy.INSTANCE.apply(appContext, null);
      return;
    }
    EchProxy.INSTANCE.apply(appContext, null);
    Log.w("EchDirectMode",
        "\u52a0\u901f\u4e0d\u53ef\u7528\uff0c\u6539\u4e3a\u7cfb\u7edf\u76f4\u8fde reason=" + reason + " durationMs="
        + NetworkErrorBackoff.remainingBackoffMillis());
    Bundle bundle = new Bundle();
    // Firebase gets the reason cut to 32 characters, AnalyticsManager2 the trimmed reason.
    bundle.putString("reason", StringsKt.take(reason, 32));
    FirebaseAnalytics.getInstance(appContext).logEvent("ech_direct_fallback", bundle);
    Map map = Collections.singletonMap("reason", StringsKt.trim(reason).toString());
    AnalyticsManager2.trackEvent(appContext, "ech_direct_fallback", map);
    if (!reason.equals("proxy_port")) {
      long elapsedRealtime = SystemClock.elapsedRealtime();
      // Throttles the ContextTask to one post per 60 s of elapsed realtime; a second activation 30
      // s later posts nothing.
      if (elapsedRealtime - lastPostMillis >= 60000L) {
        lastPostMillis = elapsedRealtime;
        mainHandler.post(new ContextTask(appContext, 3));
      }
    }
    if (!reason.equals("proxy_port")) {
      // StringTask is posted for every started non-proxy window, without throttling.
      mainHandler.post(new StringTask(reason, 6));
    }
    // The volatile holder is read once into a local so the null check and get see the same
    // reference; the service itself may already be gone.
    WeakReference<EchDaemonService> holder = daemonHolder;
    if (holder != null) {
      EchDaemonService service = holder.get();
      // The update runs on the service's own handler, with true marking the fallback as active.
      if (service != null) service.handler.post(new FallbackStateUpdate(service, true, reason));
    }
  }

  /**
   * Ends any fallback at once: deadline, reason, failure tracking and pending check are cleared
   * under the lock, the prefs are wiped, and false is posted to the daemon. Generation is kept, so
   * the next window still uses the grown duration.
   */
  public static void reset(Context context) {
    synchronized (NetworkErrorBackoff.lock) {
      NetworkErrorBackoff.backoffUntil = 0L;
      NetworkErrorBackoff.lastHost = null;
      NetworkErrorBackoff.failureCount.set(0);
      NetworkErrorBackoff.failedHosts.clear();
      NetworkErrorBackoff.windowStart = 0L;
      NetworkErrorBackoff.lastUpdate = ((Number) NetworkErrorBackoff.clock.invoke()).longValue();
      NetworkErrorBackoff.pendingCheck = false;
      NetworkErrorBackoff.checkMillis = 0L;
    }
    context.getApplicationContext().getSharedPreferences("ech_direct_fallback", Context.MODE_PRIVATE).edit().clear().apply();
    WeakReference<EchDaemonService> holder = daemonHolder;
    if (holder != null) {
      EchDaemonService service = holder.get();
      if (service != null) service.handler.post(new FallbackStateUpdate(service, false, null));
    }
  }

  public static void restoreFromPersistedFallback(Context context) {
    SharedPreferences prefs = context.getApplicationContext()
        .getSharedPreferences("ech_direct_fallback", Context.MODE_PRIVATE);
    // Remaining time is the stored wall-clock end minus now; a missing key gives a negative value,
    // which ends in clearing the prefs.
    long remaining = prefs.getLong("until_wall_ms", 0L) - System.currentTimeMillis();
    boolean proxyPort = Intrinsics.areEqual(prefs.getString("reason", null), "proxy_port");
    long maxDuration = 7200000L;
    long cap;
    if (proxyPort) {
      cap = 20000L;
    } else {
      cap = 7200000L;
    }
    // The cap is 20 s for proxy_port and two hours otherwise, so a long stale value cannot extend
    // the window.
    if (remaining > cap) {
      remaining = cap;
    }
    // A missing reason defaults to "page_errors".
    String reason = prefs.getString("reason", "page_errors");
    // Only a positive non-proxy remainder is restored; anything else falls through to clearing the
    // prefs.
    if (remaining > 0L && !Intrinsics.areEqual(reason, "proxy_port")) {
      // A missing backoff defaults to 1, and the stored value is clamped to 0..8 before it becomes
      // the generation.
      int backoff = prefs.getInt("backoff", 1);
      synchronized (NetworkErrorBackoff.lock) {
        if (remaining <= 0L) {
          NetworkErrorBackoff.backoffUntil = 0L;
          NetworkErrorBackoff.lastHost = null;
        } else {
          if (Intrinsics.areEqual(reason, "proxy_port")) {
            maxDuration = 20000L;
          }
          long now = ((Number) NetworkErrorBackoff.clock.invoke()).longValue();
          // Example: 30 minutes left in prefs gives backoffUntil = now + 1800000 on the backoff
          // clock, with failure tracking emptied.
          NetworkErrorBackoff.backoffUntil = (remaining <= maxDuration ? remaining : maxDuration) + now;
          NetworkErrorBackoff.lastHost = reason;
          NetworkErrorBackoff.lastUpdate = now;
          NetworkErrorBackoff.generation = RangesKt.coerceIn(backoff, 0, 8);
          NetworkErrorBackoff.failureCount.set(0);
          NetworkErrorBackoff.failedHosts.clear();
          NetworkErrorBackoff.windowStart = 0L;
        }
      }
      // Returns after logging so the prefs are kept for the next start.
      Log.i("EchDirectMode",
          "" + remaining + " reason=" + reason + " backoff=" + backoff);
      return;
    }
    prefs.edit().clear().apply();
  }
}
