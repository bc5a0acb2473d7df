package unnamed;

import android.content.Intent;

import com.renviro.app.ech.EchDaemonService;

/**
 * Work posted on the ECH daemon service's handler. Kind 2: the daemon logged a lookup through the
 * loopback resolver ([::1]:53), which fails on the device, so the daemon is restarted.
 */
public final class ServiceRunnable implements Runnable {
    public final EchDaemonService service;
    public final int kind;

    public ServiceRunnable(EchDaemonService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            service.startService(new Intent(service, EchDaemonService.class).setAction(EchDaemonService.ACTION_RESTART_ECH));
        }
    }
}
