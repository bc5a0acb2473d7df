package unnamed;

import android.util.Log;

import com.renviro.app.ech.EchDaemonService;

/**
 * Run on the ECH daemon service's handler when the direct fallback begins (active) or is reset.
 * On a reset the WebView is pointed back at the daemon's proxy.
 */
public final class FallbackStateUpdate implements Runnable {
    public final EchDaemonService service;
    public final boolean active;
    public final String reason;

    public FallbackStateUpdate(EchDaemonService service, boolean active, String reason) {
        this.service = service;
        this.active = active;
        this.reason = reason;
    }

    @Override
    public void run() {
        Log.i("EchDaemon", "direct fallback active=" + active + " reason=" + reason);
        if (!active && !service.getStopping()) {
            EchProxy.apply(service.getApplicationContext(), null);
        }
    }
}
