/*
 * Coroutine body bound to a ChatGptActivity. It either fetches the device's AI quota from the
 * server and returns it as a ChatGptQuota, or, once a request has ended, clears the activity's
 * request state and refreshes its views. The mode field selects the branch in create, invoke and
 * invokeSuspend alike.
 */
package unnamed;

import android.net.Uri;

import com.renviro.app.ui.ai.ChatGptActivity;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;

// Mode 0 loads the quota; mode 1 resets the activity's request state.
public final class ChatGptQuotaCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final ChatGptActivity $activity;

    public ChatGptQuotaCoroutine(ChatGptActivity chatGptActivity, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.$activity = chatGptActivity;
    }

    /**
     * Builds a fresh instance for the given continuation with the same activity; any mode other
     * than 0 becomes 1, and invokeSuspend treats every nonzero mode the same way.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        int mode = this.mode;
        ChatGptActivity activity = this.$activity;
        switch (mode) {
            case 0:
                return new ChatGptQuotaCoroutine(activity, continuation, 0);
            default:
                return new ChatGptQuotaCoroutine(activity, continuation, 1);
        }
    }

    /**
     * Mode 0 returns what invokeSuspend returns, which is the quota object; mode 1 runs the reset
     * and returns Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (mode) {
            case 0:
                return ((ChatGptQuotaCoroutine) create(scope, continuation)).invokeSuspend(unit);
            default:
                ((ChatGptQuotaCoroutine) create(scope, continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int mode = this.mode;
        ChatGptActivity activity = this.$activity;
        switch (mode) {
            case 0: {
                // Rethrows before any work if the coroutine was resumed with a failure.
                ResultKt.throwOnFailure(obj);
                AtomicReference state = AiApiClient.STATE;
                String deviceId = activity.deviceId;
                deviceId.getClass();
                // The device id is URL-encoded and sent as the device_id query parameter of a GET
                // with no body; a null deviceId throws before the request is made.
                JSONObject object = AiApiClient.request("GET", "/api/v1/ai/quota?".concat("device_id=" + Uri.encode(deviceId)), null);
                // Missing keys take defaults, and three fields fall back to others: daily_earned
                // to used, daily_earn_limit to daily_credits, and balance to remaining. For
                // example, a response holding only used 5 yields daily_earned 5, daily_earn_limit
                // 20 and balance 20.0.
                ChatGptQuota quota = new ChatGptQuota(object.optBoolean("enabled", false), Objects.requireNonNull(object.optString("model")),
                        Objects.requireNonNull(object.optString("model_label", "ChatGPT API")),
                        object.optInt("daily_credits", 20), object.optInt("used"),
                        object.optDouble("remaining", 20.0), object.optDouble("balance_cap", 200.0),
                        object.optInt("tokens_per_credit", 1000),
                        Objects.requireNonNull(object.optString("disabled_reason")),
                        object.optInt("daily_earned", object.optInt("used")),
                        object.optInt("daily_earn_limit", object.optInt("daily_credits", 20)),
                        object.optDouble("balance", object.optDouble("remaining", 20.0)));
                return quota;
            }
            default:
                ResultKt.throwOnFailure(obj);
                // The request flags are cleared even when the activity is finishing or destroyed;
                // only the view refresh below is skipped in that case.
                activity.requestRunning = false;
                activity.requestJob = null;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.refreshViews();
                    activity.updateControls(true);
                    activity.updateStatus();
                }
                return Unit.INSTANCE;
        }
    }
}
