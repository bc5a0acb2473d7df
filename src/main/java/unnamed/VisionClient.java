/*
 * Sets up a TelemetryClient for the "mlkit:vision" telemetry option with default API settings, and
 * keeps an AtomicLong id counter that starts at -1.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;

public final class VisionClient {
    public final TelemetryClient transport;
    public final AtomicLong lastId;

    public VisionClient(Context context) {
        // Starting at -1 means the first increment-then-read gives 0.
        this.lastId = new AtomicLong(-1L);
        TelemetryOptions json = new TelemetryOptions("mlkit:vision");
        this.transport = new TelemetryClient(context, TelemetryClient.api, json, ApiSettings.defaults);
    }
}
