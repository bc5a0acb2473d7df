/*
 * Runnable holding a SessionHolder and a timestamp, whose type picks one of two jobs. Type 0
 * stores the timestamp as the session timeout in the controller's settings and logs it. Every
 * other type resets analytics state on the worker thread and uses the timestamp as the new session
 * start. The reset cancels scheduled work, restarts elapsed-time bookkeeping, clears cached and
 * stored user data, resubmits task-manager work and restarts the analytics worker.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class SessionTask implements Runnable {
    public final int type;
    public final SessionHolder target;
    public final long timestamp;

    /**
     * Type 1 keeps the target without a null check, while every other type requires a non-null
     * target; run dereferences the target in both branches.
     */
    public SessionTask(SessionHolder target, long timestamp, int type) {
        this.type = type;
        switch(type) {
            case 1:
                this.timestamp = timestamp;
                this.target = target;
                break;
            default:
                this.timestamp = timestamp;
                Objects.requireNonNull(target);
                this.target = target;
                break;
        }
    }

    @Override
    public void run() {
        int taskType = this.type;
        long time = this.timestamp;
        SessionHolder holder = this.target;
        switch(taskType) {
            case 0:
                SessionController controller = (SessionController)holder.controller;
                SessionController.ensureSettings(controller.settings);
                controller.settings.sessionTimeout.set(time);
                AnalyticsLogger logger = controller.logger;
                SessionController.ensureLogger(logger);
                logger.debugLog.log(time, "Session timeout duration set");
                return;
            default:
                // The reset must run on the worker thread after initialization, and both checks
                // come before any state is touched.
                holder.checkOnWorkerThread();
                holder.checkInitialized();
                SessionController sessionController = (SessionController)holder.controller;
                AnalyticsLogger analyticsLogger = sessionController.logger;
                SessionController.ensureLogger(analyticsLogger);
                analyticsLogger.debugLog.log("Resetting analytics data (FE)");
                AnalyticsManager analyticsManager = sessionController.analyticsManager;
                SessionController.ensureAnalytics(analyticsManager);
                analyticsManager.checkOnWorkerThread();
                ServiceState serviceState = analyticsManager.state;
                ((ScheduledExecutor)serviceState.executor).cancelAll();
                ((SessionController)((AnalyticsManager)serviceState.owner).controller).config.getClass();
                // Start and paused elapsed times are set to the same instant, so no elapsed time
                // carries over from before the reset.
                long now = SystemClock.elapsedRealtime();
                serviceState.startElapsed = now;
                serviceState.pausedElapsed = now;
                sessionController.getCache().clear();
                // The enabled state is read from opt-out before the settings are cleared; it is
                // later reapplied and stored on the holder.
                boolean enabled = !sessionController.isOptedOut();
                SessionController.ensureSettings(sessionController.settings);
                sessionController.settings.sessionStart.set(time);
                SessionController settingsController = (SessionController)sessionController.settings.controller;
                SessionController.ensureSettings(settingsController.settings);
                // userId is overwritten with null only when it currently holds a non-empty value.
                if(!TextUtils.isEmpty(settingsController.settings.userId.get())) {
                    sessionController.settings.userId.set(null);
                }
                sessionController.settings.sessionCount.set(0L);
                sessionController.settings.eventCount.set(0L);
                // The enabled flag is written to settings only when the network monitor reports no
                // connection.
                if(!settingsController.networkMonitor.isConnected()) {
                    sessionController.settings.setEnabled(enabled);
                }
                sessionController.settings.installationId.set(null);
                sessionController.settings.lastResetTime.set(0L);
                sessionController.settings.sessionToken.setValue(null);
                TaskManager taskManager = sessionController.getTaskManager();
                taskManager.checkOnWorkerThread();
                taskManager.checkInitialized();
                // The queue is fetched before prepare and the scheduler flush, then handed to a
                // TaskRunnable with code 0x12 that is submitted to the task manager.
                TaskQueue queue = taskManager.getQueue(false);
                taskManager.prepare();
                ((SessionController)taskManager.controller).getScheduler().flush();
                taskManager.submit(new TaskRunnable(taskManager, queue, 0x12, false));
                SessionController.ensureAnalytics(analyticsManager);
                analyticsManager.worker.start();
                holder.sessionEnabled = enabled;
                // As the last step, the task manager resets its tasks with a fresh, empty
                // AtomicReference.
                sessionController.getTaskManager().resetTasks(new AtomicReference());
                return;
        }
    }
}
