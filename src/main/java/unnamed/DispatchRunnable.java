/*
 * One Runnable type carries nine small jobs, chosen by kind, each run on a payload object plus one
 * int. The constructors set kind (0, 4 and 5 directly, any value through the generic one). run
 * casts the payload to the type its kind expects, so a mismatched pair fails with
 * ClassCastException. Any kind outside 0 to 8 falls to the default toast branch.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.renviro.app.ui.novel.NovelActivity;
import com.renviro.browser.R;

import java.lang.ref.Reference;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    public final int intArg;

    /**
     * Kind 0: i is the thread priority applied just before the wrapped runnable runs.
     */
    public DispatchRunnable(int i, Runnable runnable) {
        this.kind = 0;
        this.intArg = i;
        this.payload = runnable;
    }

    /**
     * The boolean is not stored; only the core and the renderer index reach run.
     */
    public DispatchRunnable(PlayerCore core, int i, boolean flag) {
        this.kind = 5;
        this.payload = core;
        this.intArg = i;
    }

    public DispatchRunnable(Object obj, int i, int kind) {
        this.kind = kind;
        this.payload = obj;
        this.intArg = i;
    }

    /**
     * The proxy argument is not stored; intArg holds the generation number that case 4 checks.
     */
    public DispatchRunnable(int i, ProxyCallback callback, EchWebViewProxy proxy) {
        this.kind = 4;
        this.intArg = i;
        this.payload = callback;
    }

    @Override
    public final void run() {
        View view;
        boolean onHandlerThread = true;
        LinearLayoutManager manager = null;
        switch (this.kind) {
            case 0:
                int priority = this.intArg;
                Runnable toRun = (Runnable) this.payload;
                // This sets the calling thread's priority, and the change lasts after toRun
                // returns, so a pooled thread keeps it for later work.
                android.os.Process.setThreadPriority(priority);
                toRun.run();
                return;
            case 1:
                PlayerHolder holder = (PlayerHolder) this.payload;
                int value = this.intArg;
                PlayerHandle playerHandle = holder.handle;
                String tag = PlayerConstants.TAG;
                CommandQueue queue = playerHandle.owner.commands;
                IntCommand command = new IntCommand(value);
                queue.getClass();
                if (Looper.myLooper() != ((Scheduler) queue.scheduler).handler.getLooper()) {
                    onHandlerThread = false;
                }
                // verifyState gets true only on the scheduler handler's own looper thread and
                // false on any other thread.
                Preconditions.verifyState(onHandlerThread);
                // pendingCount is raised for the posted ScheduledRunnable, and the value is also
                // applied at once on this thread.
                queue.pendingCount++;
                queue.post(new ScheduledRunnable(queue, command, 9));
                Integer lastValue = (Integer) queue.lastValue;
                queue.apply(value);
                return;
            case 2:
                ((IntCallback) this.payload).accept(this.intArg);
                return;
            case 3:
                CopyViewHolder viewHolder = (CopyViewHolder) this.payload;
                int index = this.intArg;
                // The icon is reset only if the holder still shows this index; a holder rebound to
                // another item in the meantime is left alone.
                if (viewHolder.activeIndex == index) {
                    viewHolder.copyIcon.setImageResource(R.drawable.ic_menu_copy);
                    return;
                }
                return;
            case 4:
                int generation = this.intArg;
                ProxyCallback callback = (ProxyCallback) this.payload;
                // Only clear the proxy if no newer request replaced it in the meantime
                if (EchWebViewProxy.generation.get() == generation) {
                    EchWebViewProxy.active = false;
                    Log.i("EchWebViewProxy", "已清除 WebView ECH 代理");
                }
                // The callback runs whether or not the proxy was cleared.
                callback.invoke();
                return;
            case 5:
                PlayerCore core = (PlayerCore) this.payload;
                int rendererIndex = this.intArg;
                AnalyticsDispatcher analytics = core.analytics;
                int rendererType = ((RendererBase) core.renderers[rendererIndex].renderer).rendererType;
                // Sends event 1033 with AnalyticsEvent(18) at the dispatcher's current event time.
                analytics.send(analytics.currentEventTime(), 1033, new AnalyticsEvent(18));
                return;
            case 6:
                NovelActivity novelActivity = (NovelActivity) this.payload;
                int position = this.intArg;
                NovelBinding binding = novelActivity.binding;
                if (binding == null) {
                    // A missing binding ends the job with throw null after BindingChecks.missing
                    // is called.
                    BindingChecks.missing("binding");
                    throw null;
                }
                LayoutManagerBase layoutManager = binding.recyclerView.getLayoutManager();
                // Only a LinearLayoutManager receives the position; with any other layout manager
                // the list stays as it is.
                if (layoutManager instanceof LinearLayoutManager) {
                    manager = (LinearLayoutManager) layoutManager;
                }
                if (manager != null) {
                    manager.f1(position, 0);
                    return;
                }
                return;
            case 7:
                ((PendingTracker) this.payload).complete(this.intArg);
                return;
            case 8:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.payload;
                int state = this.intArg;
                Reference reference = sideSheetBehavior.p;
                // Nothing happens if p is unset or the view it refers to has been cleared.
                if (reference != null) {
                    view = (View) reference.get();
                } else {
                    view = null;
                }
                if (view != null) {
                    sideSheetBehavior.z(view, state, false);
                    return;
                }
                return;
            default:
                ContextHolder contextHolder = (ContextHolder) this.payload;
                int messageRes = this.intArg;
                // intArg is a string resource id, and duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText((Context) contextHolder.context, messageRes, 0).show();
                return;
        }
    }
}
