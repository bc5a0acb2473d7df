/*
 * Routes an API result to the client handler that an ApiManager keeps for this dispatcher's key.
 * onResult posts a TaskRunnable carrying this dispatcher and the status to the manager's handler.
 * deliverResult looks up the ClientHandler for the key and forwards the status, doing nothing if
 * none is registered.
 */
package unnamed;

import android.content.Context;

public final class HandlerDispatcher implements ResultCallback {
    public final Object source;
    public Object manager;
    public Object firstValue;
    public Object secondValue;
    public boolean flag;
    public Object key;

    /**
     * This constructor sets only source and leaves manager and key null, yet both callbacks cast
     * and dereference manager.
     */
    public HandlerDispatcher(Context context) {
        this.source = context;
        AppDefaults defaults = AppDefaults.INSTANCE;
    }

    public HandlerDispatcher(ApiManager manager, ApiClientInfo clientInfo, ApiKey key) {
        this.manager = manager;
        this.firstValue = null;
        this.secondValue = null;
        this.flag = false;
        this.source = clientInfo;
        this.key = key;
    }

    public void deliverResult(ResultStatus status) {
        ClientHandler clientHandler = (ClientHandler) ((ApiManager) this.manager).clientHandlers.get((ApiKey) this.key);
        if (clientHandler != null) {
            clientHandler.handleResult(status);
        }
    }

    @Override
    public void onResult(ResultStatus status) {
        ((ApiManager) this.manager).handler.post(new TaskRunnable(this, status, 8, false));
    }
}
