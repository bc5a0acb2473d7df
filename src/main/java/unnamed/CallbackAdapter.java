/*
 * Implements many single-method callback interfaces in one class. Each instance stores two
 * captured objects and a kind code. Every interface method casts first and second to the types it
 * expects. The switching methods pick a branch by kind and send any unlisted value to their
 * default branch, so an instance built with a kind meant for another method throws
 * ClassCastException. The behaviours range from SQLite event pruning and loading to queue-item
 * removal, surface hand-off, chip selection and QR frame scanning.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Image;
import android.text.TextUtils;
import android.view.Surface;

import com.google.android.material.chip.ChipGroup;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.common.InputImage;
import com.renviro.app.ui.QrScanActivity;
import com.renviro.app.ui.ai.ChatGptAgentsActivity;

import io.legado.app.help.http.HttpHelperKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared implementation of several callbacks; {@code kind} selects which behaviour runs and
 * {@code first} / {@code second} hold the captured values.
 */
public final class CallbackAdapter implements bd0, fe2, ee2, jd1, vf4, wk, py, yo2, cl0, yp2, t02, nz1, kv3, sg4 {
    /**
     * Read only by the methods that switch; methods without a switch ignore it.
     */
    public final int kind;
    /**
     * Usually the owning object whose state the callback reads or changes.
     */
    public final Object first;
    public final Object second;

    /**
     * Argument order is first, second, then kind, unlike the field order.
     */
    public CallbackAdapter(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void a(tn2 controller) {
        Object captured = this.second;
        zo2 stub = (zo2) this.first;
        switch (this.kind) {
            case 9:
                mm2 item = (mm2) captured;
                String mediaId = item.X;
                if (!TextUtils.isEmpty(mediaId)) {
                    of3 player = stub.g_2.t;
                    // When l0(17) is false nothing is removed; the log text names
                    // COMMAND_GET_TIMELINE as the missing permission.
                    if (player.l0(17)) {
                        tl4 timeline = player.w0();
                        sl4 window = new sl4();
                        int index = 0;
                        // Linear scan over timeline windows that stops at the first match, so only
                        // one entry is removed even when ids repeat. With ids [x, y, y] and target
                        // y, J receives index 1.
                        while (true) {
                            int count = timeline.o();
                            if (index >= count) {
                                break;
                            }
                            if (TextUtils.equals(timeline.m(index, window, 0L).b.a, mediaId)) {
                                player.J(index);
                                break;
                            }
                            index++;
                        }
                    } else {
                        q05.m("MediaSessionLegacyStub", "Can't remove item by ID without COMMAND_GET_TIMELINE being available");
                    }
                } else {
                    q05.m("MediaSessionLegacyStub", "onRemoveQueueItem(): Media ID shouldn't be null");
                }
                break;
            default:
                ((wg0) captured).d(stub.g_2.t);
                break;
        }
    }

    @Override
    public final Object apply(Object value) {
        int i = this.kind;
        Object captured = this.second;
        mv3 store = (mv3) this.first;
        switch (i) {
            case 19:
                // Kind 19 runs the captured SQL first, then reports and deletes every event with
                // at least 16 attempts.
                String statement = (String) captured;
                SQLiteDatabase database = (SQLiteDatabase) value;
                // Calling getClass on a null reference throws NullPointerException, so this works
                // as a null check.
                store.getClass();
                database.compileStatement(statement).execute();
                // Counts are read before the DELETE so the totals reported per transport_name with
                // MAX_RETRIES_REACHED cover the rows about to be removed. The cursor is closed in
                // finally even if reporting throws.
                Cursor rawQuery = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null);
                try {
                    while (rawQuery.moveToNext()) {
                        store.o(rawQuery.getInt(0), sf2.MAX_RETRIES_REACHED, rawQuery.getString(1));
                    }
                } finally {
                    rawQuery.close();
                }
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            default:
                // Loads events for the transport's own priority first, then tops up from the other
                // priorities until config.b is reached.
                on transport = (on) captured;
                SQLiteDatabase eventDatabase = (SQLiteDatabase) value;
                nm config = store.h0;
                ArrayList events = store.m(eventDatabase, transport, config.b);
                // Priorities are visited in fi3.values() order, skipping the transport's own. With
                // a limit of 10 and 7 events already loaded, the next query asks for 3, and the
                // loop breaks once the list holds 10.
                for (fi3 priority : fi3.values()) {
                    if (priority != transport.c) {
                        int limit = config.b;
                        int remaining = limit - events.size();
                        if (remaining <= 0) {
                            break;
                        }
                        events.addAll(store.m(eventDatabase, transport.b(priority), remaining));
                    }
                }
                HashMap metadataById = new HashMap();
                // Builds a numeric IN clause from the event ids, for example "event_id IN (3,8)"
                // for ids 3 and 8, with no trailing comma after the last id.
                StringBuilder sb = new StringBuilder("event_id IN (");
                for (int index = 0; index < events.size(); index++) {
                    sb.append(((cn) events.get(index)).a);
                    if (index < events.size() - 1) {
                        sb.append(',');
                    }
                }
                sb.append(')');
                Cursor query = eventDatabase.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
                try {
                    while (query.moveToNext()) {
                        long eventId = query.getLong(0);
                        // Groups name/value pairs by event id so each event's metadata can be
                        // applied in one pass below.
                        Set set = (Set) metadataById.get(Long.valueOf(eventId));
                        if (set == null) {
                            set = new HashSet();
                            metadataById.put(Long.valueOf(eventId), set);
                        }
                        set.add(new lv3(query.getString(1), query.getString(2)));
                    }
                } finally {
                    query.close();
                }
                // ListIterator.set swaps each enriched event in place, keeping the loaded order.
                // Events with no metadata rows stay as loaded.
                ListIterator listIterator = events.listIterator();
                while (listIterator.hasNext()) {
                    cn event = (cn) listIterator.next();
                    long id = event.a;
                    if (metadataById.containsKey(Long.valueOf(id))) {
                        // The copy keeps the event's id and its b value; only the part rebuilt
                        // through the builder gains the metadata pairs.
                        lm builder = event.c.c();
                        for (lv3 metadata : (Set<lv3>) metadataById.get(Long.valueOf(id))) {
                            builder.a(metadata.a, metadata.b);
                        }
                        listIterator.set(new cn(id, event.b, builder.b()));
                    }
                }
                return events;
        }
    }

    @Override
    public final void b(ln info) {
        zv0 view = (zv0) this.first;
        wf4 request = (wf4) this.second;
        ep1 mode = request.c.a() && info.d ? ep1.YUV : ep1.DEFAULT;
        ta3 renderer = view.X;
        hp1.d(renderer.a, true);
        hp1.c(renderer.c);
        if (renderer.l != mode) {
            renderer.l = mode;
            renderer.l(renderer.m);
        }
    }

    @Override
    public final void c(ChipGroup group, ArrayList checkedIds) {
        String selected;
        ChipGroup chipGroup = (ChipGroup) this.first;
        ChatGptAgentsActivity activity = (ChatGptAgentsActivity) this.second;
        int i = ChatGptAgentsActivity.$stable;
        Integer checkedId = (Integer) tf0.z(checkedIds);
        if (checkedId == null) {
            return;
        }
        xc0 chip = (xc0) chipGroup.findViewById(checkedId.intValue());
        Object tag = chip != null ? chip.getTag() : null;
        // A chip that is missing or has a non-String tag is ignored.
        if (tag instanceof String) {
            selected = (String) tag;
        } else {
            selected = null;
        }
        // Re-selecting the current agent does not call onAgentSelected again.
        if (selected != null && !selected.equals(activity.selectedAgentId)) {
            activity.selectedAgentId = selected;
            activity.onAgentSelected();
        }
    }

    @Override
    public final Object l(oy completer) {
        py0 directExecutor = py0.INSTANCE;
        Object captured = this.second;
        Object owner = this.first;
        switch (this.kind) {
            case 7:
                // The cancellation listener is registered on the direct executor before the task
                // is queued, and the same AtomicBoolean goes to both, so the task can see a cancel
                // that arrives before it runs.
                Executor executor = (Executor) owner;
                d20 task = (d20) captured;
                AtomicBoolean cancelled = new AtomicBoolean(false);
                completer.a(new ud2(cancelled, 0), directExecutor);
                executor.execute(new z(14, cancelled, completer, task));
                return "setForegroundAsync";
            case 22:
                wf4 request = (wf4) owner;
                ((AtomicReference) captured).set(completer);
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")";
            case 23:
                tk4 textureView = (tk4) owner;
                Surface surface = (Surface) captured;
                a37.a("TextureViewImpl", "Surface set on Preview.");
                // The completer is wrapped in the cd callback given to textureView.h.a together
                // with the surface and ry0.a().
                textureView.h.a(surface, ry0.a(), new cd(completer, 5));
                return "provideSurface[request=" + textureView.h + " surface=" + surface + "]";
            default:
                Executor workExecutor = (Executor) owner;
                on1 work = (on1) captured;
                AtomicBoolean workCancelled = new AtomicBoolean(false);
                // Same pattern as kind 7, but with ud2 variant 1 and a ja5 task.
                completer.a(new ud2(workCancelled, 1), directExecutor);
                workExecutor.execute(new ja5(0, workCancelled, completer, work));
                return fx4.a;
        }
    }

    @Override
    public final void k(u02 event) {
        switch (this.kind) {
            case 17:
                ea1 source = (ea1) this.first;
                ((t02) this.second).k(source);
                break;
            default:
                kn3 otherSource = (kn3) this.first;
                ((t02) this.second).k(otherSource);
                break;
        }
    }

    @Override
    public final gd1[] d() {
        fv0 factory = (fv0) this.first;
        mk1 format = (mk1) this.second;
        return new gd1[]{factory.c.d(format) ? new sd4(factory.c.p(format)) : new ev0(format)};
    }

    @Override
    public final void e(Object listener, xh1 flags) {
        bt0 source = (bt0) this.first;
        hf3 player = (hf3) this.second;
        r8 analytics = (r8) listener;
        fo2 events = new fo2(flags, source.e);
        ((kn2) analytics).d(player, events);
    }

    @Override
    public final yr3 h(zu3 route, gt3 response) {
        return HttpHelperKt.a((fp3) this.first, (fp3) this.second, route, response);
    }

    @Override
    public final void invoke(Object listener) {
        q8 eventTime = (q8) this.first;
        fn2 loadData = (fn2) this.second;
        kn2 stats = (kn2) ((r8) listener);
        stats.getClass();
        cq2 periodId = eventTime.d;
        if (periodId == null) {
            return;
        }
        mk1 format = (mk1) loadData.d;
        // Throws NullPointerException when loadData.d is null, before any field is written.
        format.getClass();
        String sessionId = stats.c.c(eventTime.b, periodId);
        yt0 pending = new yt0(format, sessionId);
        // Track types 0 and 2 go to p, 1 goes to q and 3 goes to r; any other value is dropped.
        // For example, type 2 skips every inner branch and reaches the p assignment.
        int trackType = loadData.c;
        if (trackType != 0) {
            if (trackType == 1) {
                stats.q = pending;
                return;
            }
            if (trackType != 2) {
                if (trackType != 3) {
                    return;
                }
                stats.r = pending;
                return;
            }
        }
        stats.p = pending;
    }

    @Override
    public final void accept(Object value) {
        int i = this.kind;
        Object owner = this.first;
        Object captured = this.second;
        switch (i) {
            case 11:
                // Kind 11 remaps track overrides before handing the parameters to the player; with
                // no overrides the parameters pass through unchanged.
                aq2 controller = (aq2) owner;
                iq4 parameters = (iq4) captured;
                of3 player = (of3) value;
                u12 overrides = parameters.H;
                if (!overrides.isEmpty()) {
                    hq4 builder = parameters.a().c();
                    Iterator it = overrides.f_2().h_3();
                    while (it.hasNext()) {
                        fq4 trackOverride = (fq4) it.next();
                        fq4 replacement = null;
                        aq4 group = trackOverride.a;
                        // An override is replaced only when controller.h.l0 maps its group's b key
                        // to a group whose a field equals the original's. Otherwise the original
                        // override is kept.
                        aq4 mappedGroup = (aq4) controller.h.l0.get(group.b);
                        if (mappedGroup != null) {
                            if (trackOverride.a.a == mappedGroup.a) {
                                replacement = new fq4(mappedGroup, trackOverride.b);
                            }
                        }
                        if (replacement == null) {
                            replacement = trackOverride;
                        }
                        builder.a(replacement);
                    }
                    parameters = builder.b();
                }
                player.H(parameters);
                break;
            case 12:
                aq2 commandController = (aq2) owner;
                tn2 command = (tn2) captured;
                of3 commandPlayer = (of3) value;
                // The command is forwarded only when a session exists and its i() returns false.
                no2 session = (no2) commandController.e.get();
                if (session != null && !session.i()) {
                    session.f(command, false);
                    break;
                }
                break;
            case 13:
                aq2 surfaceController = (aq2) owner;
                Surface surface = (Surface) captured;
                of3 surfacePlayer = (of3) value;
                ((no2) surfaceController.e.get()).getClass();
                // The holder is stored in j before or alongside the player call, so j refers to
                // the same zp2 the player received, or null when the surface is cleared.
                if (surface == null) {
                    surfacePlayer.N(null);
                    surfaceController.j = null;
                    break;
                } else {
                    zp2 holder = new zp2(surface);
                    surfaceController.j = holder;
                    surfacePlayer.N(holder);
                    break;
                }
            default:
                wm1 pending = (wm1) owner;
                fn2 loadData = (fn2) captured;
                ((iq2) value).i(pending.Y, (cq2) pending.Z, loadData);
                break;
        }
    }

    @Override
    public final void n(j24 frame) {
        QrScanActivity activity = (QrScanActivity) this.first;
        BarcodeScanner scanner = (BarcodeScanner) this.second;
        int i = QrScanActivity.$stable;
        // Each early return closes the frame itself, because no scan task exists yet to close it.
        if (activity.scanFinished.get()) {
            frame.close();
            return;
        }
        Image mediaImage = frame.Y.X();
        if (mediaImage == null) {
            frame.close();
            return;
        }
        // The frame's own rotation value from frame.i0.d() goes with the image, so the scanner
        // gets the orientation along with the pixels.
        InputImage inputImage = InputImage.fromMediaImage(mediaImage, frame.i0.d());
        ej4 result = scanner.process(inputImage);
        e0 onResult = new e0(activity, 29);
        hm1 onSuccess = new hm1(onResult, 22);
        ea8 task = (ea8) result;
        ku1 mainExecutor = gj4.a;
        // Success and failure listeners both run on gj4.a; success goes to an e0 callback bound to
        // the activity.
        task.c(mainExecutor, onSuccess);
        task.b(mainExecutor, new a23(28));
        // Release the frame once scanning finishes either way.
        task.a(new hm1(frame, 23));
    }

    @Override
    public final Object o(no2 session, tn2 controller, int command) {
        int i = this.kind;
        Object captured = this.second;
        yp2 delegate = (yp2) this.first;
        switch (i) {
            case 14:
                kp2 handler = (kp2) captured;
                if (session.i()) {
                    return zs6.c(new w14(-100));
                }
                return m05.M((td2) delegate.o(session, controller, command), new rp2(session, controller, handler, 0));
            default:
                xp2 otherHandler = (xp2) captured;
                if (session.i()) {
                    return zs6.c(new w14(-100));
                }
                return m05.M((td2) delegate.o(session, controller, command), new rp2(session, controller, otherHandler, 1));
        }
    }

    @Override
    public final Object g() {
        int i = this.kind;
        Object captured = this.second;
        vm uploader = (vm) this.first;
        switch (i) {
            case 24:
                // Kind 24 deletes the given events by _id. The statement is skipped for an empty
                // iterable, so mv3.v never builds a list from zero ids.
                Iterable events = (Iterable) captured;
                mv3 store = (mv3) uploader.c;
                store.getClass();
                if (events.iterator().hasNext()) {
                    store.b().compileStatement("DELETE FROM events WHERE _id in ".concat(mv3.v(events))).execute();
                    break;
                }
                break;
            default:
                // Reports each map entry's count with reason INVALID_PAYLOD under its key string.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) captured).entrySet()) {
                    ((mv3) uploader.i).o(((Integer) entry.getValue()).intValue(), sf2.INVALID_PAYLOD, (String) entry.getKey());
                }
                break;
        }
        return null;
    }
}
