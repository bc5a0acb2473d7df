/*
 * Bundles many unrelated two-argument operations into one SuspendFunction2, chosen by the kind
 * given at construction. Kinds 0 to 4, 7 and 10 to 12 take a ContextElement as their second
 * argument and return a new accumulator. Kind 5 fails an update's ack. Kinds 8, 9 and every kind
 * outside 0 to 12 apply WindowInsets to a View. Each branch casts both arguments to its own types,
 * so callers must pair each kind with matching arguments.
 */
package unnamed;

import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.concurrent.CancellationException;

public final class OperationFunction implements SuspendFunction2 {
    public final int kind;

    public OperationFunction(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {

            // An empty accumulator yields the element alone, so folding a, b and c from "" gives
            // "a, b, c" with no leading separator.
            case 0:
                String acc = (String) obj;
                ContextElement element = (ContextElement) obj2;
                acc.getClass();
                element.getClass();
                if (acc.length() == 0) {
                    return element.toString();
                }
                StringBuilder acumulator = new StringBuilder(acc);
                acumulator.append(", ");
                acumulator.append(element);
                return acumulator.toString();

            case 1:
                ContextValue acc2 = (ContextValue) obj;
                ContextElement ctx = (ContextElement) obj2;
                acc2.getClass();
                ctx.getClass();

                // Any element with the same key is removed first, so the new one replaces it; when
                // nothing else is left, the element alone is the result.
                ContextValue ctx2 = acc2.minusKey(ctx.getKey());
                IoContext io0 = IoContext.INSTANCE;
                if (ctx2 == io0) return ctx;

                // An Interceptor under InterceptorKey is lifted out of the rest and becomes the
                // first part of the outer ContextPair, ahead of the new element.
                InterceptorKey key = InterceptorKey.INSTANCE;
                Interceptor dispatcher = (Interceptor) ctx2.get(key);
                if (dispatcher == null) {
                    return new ContextPair(ctx, ctx2);
                }

                ContextValue ctx3 = ctx2.minusKey(key);
                if (ctx3 == io0) {
                    return new ContextPair(dispatcher, ctx);
                }
                return new ContextPair(dispatcher, new ContextPair(ctx, ctx3));

            case 2:
                boolean z = (Boolean) obj;
                ContextElement element2 = (ContextElement) obj2;
                return z;

            case 3:
                return ((ContextValue) obj).plus((ContextElement) obj2);
            case 4:
                return ((ContextValue) obj).plus((ContextElement) obj2);
            case 5:
                // The update's ack fails with the given error, or with a CancellationException
                // when none is supplied.
                UpdateMessage updateMessage = (UpdateMessage) obj;
                Throwable th = (Throwable) obj2;
                updateMessage.getClass();
                if (th == null) {
                    th = new CancellationException("DataStore scope was cancelled before updateData could complete");
                }
                updateMessage.ack.completeExceptionally(th);
                return Unit.INSTANCE;
            case 6:
                return ValueCombiner.combine(obj, obj2);

            case 7:
                int type = (Integer) obj;
                ContextElement element3 = (ContextElement) obj2;
                return type + 1;

            case 8:
                View view2 = (View) obj;
                WindowInsets windowInsets2 = (WindowInsets) obj2;
                view2.getClass();
                windowInsets2.getClass();

                // API 30 and above read system-bar insets through the typed Insets API; older
                // levels use the per-side system window getters.
                EdgeInsets systemBars;
                if (Build.VERSION.SDK_INT >= 30) {
                    Insets barInsets2 = windowInsets2.getInsets(WindowInsets.Type.systemBars());
                    barInsets2.getClass();
                    systemBars = new EdgeInsets(barInsets2.left, barInsets2.top, barInsets2.right, barInsets2.bottom);
                } else {
                    systemBars = new EdgeInsets(windowInsets2.getSystemWindowInsetLeft(), windowInsets2.getSystemWindowInsetTop(),
                            windowInsets2.getSystemWindowInsetRight(), windowInsets2.getSystemWindowInsetBottom());
                }

                // Only the bottom padding follows the system bars.
                view2.setPadding(view2.getPaddingLeft(), view2.getPaddingTop(), view2.getPaddingRight(), systemBars.bottom);

                return windowInsets2;

            case 9:
                View view3 = (View) obj;
                WindowInsets windowInsets3 = (WindowInsets) obj2;
                view3.getClass();
                windowInsets3.getClass();

                EdgeInsets barInsets = InsetsHelper.systemBars(windowInsets3);

                // The IME height is read only on API 30 and above; below that it stays 0, and the
                // bottom follows the bars alone.
                int imeBottom = 0;
                if (Build.VERSION.SDK_INT >= 30) {

                    Insets inset = windowInsets3.getInsets(WindowInsets.Type.ime());

                    inset.getClass();

                    imeBottom = new EdgeInsets(inset.left, inset.top, inset.right, inset.bottom).bottom;
                }

                int left = barInsets.left;

                int statusBarHeight = barInsets.top;
                // A zero top inset falls back to the platform status_bar_height dimension;
                // getIdentifier returns 0 when that resource is missing, which leaves the top at
                // 0.
                if (statusBarHeight == 0) {

                    Context context = view3.getContext();
                    context.getClass();

                    String string = "status_bar_height";
                    int resId = context.getResources().getIdentifier(string, "dimen", "android");

                    statusBarHeight = resId > 0
                            ? context.getResources().getDimensionPixelSize(resId)
                            : 0;
                }

                // The taller of bars and keyboard wins: a 48 px bar with a 300 px keyboard pads
                // the bottom by 300.
                int bottom2 = Math.max(barInsets.bottom, imeBottom);

                view3.setPadding(left, statusBarHeight, barInsets.right, bottom2);

                return InsetsHelper.consumed(windowInsets3);

            // From a start of 0, the first thread-local element replaces the count with itself.
            // The next one finds a non-Integer, treats it as 1 and returns 2, then 3. So one such
            // element yields that element, several yield their count, and other elements pass the
            // accumulator through.
            case 10:
                ContextElement element4 = (ContextElement) obj2;

                if (element4 instanceof ThreadLocalElement) {
                    Integer num = obj instanceof Integer ? (Integer) obj : null;
                    int i4 = (num != null) ? num.intValue() : 1;
                    return i4 == 0 ? element4 : Integer.valueOf(i4 + 1);
                }
                return obj;

            case 11:
                ThreadLocalElement acc4 = (ThreadLocalElement) obj;
                ContextElement element5 = (ContextElement) obj2;

                // Keeps the first ThreadLocalElement met; from a null start, the result stays null
                // if none is found.
                return acc4 != null
                        ? acc4
                        : (element5 instanceof ThreadLocalElement ? (ThreadLocalElement) element5 : null);

            case 12:

                ThreadState stack = (ThreadState) obj;
                ContextElement element6 = (ContextElement) obj2;
                // Swaps each thread-local element's value into its ThreadLocal and stores the
                // displaced value and the element at the same index of the state's arrays; the
                // arrays need a slot for every such element.
                if (element6 instanceof ThreadLocalElement) {
                    ThreadLocalElement valueHolder = (ThreadLocalElement) element6;

                    ContextValue context2 = stack.context;
                    ThreadLocal local = valueHolder.threadLocal;
                    Object oldValue = local.get();
                    Object newValue = valueHolder.value;
                    local.set(newValue);
                    int index = stack.index;
                    stack.values[index] = oldValue;
                    ThreadLocalElement[] valueHolders = stack.elements;
                    stack.index = index + 1;
                    valueHolders[index] = valueHolder;
                }
                return stack;
            default:

                View view4 = (View) obj;
                WindowInsets windowInsets4 = (WindowInsets) obj2;
                view4.getClass();
                windowInsets4.getClass();

                // The adjusted insets go to the view's own handler and are also the return value.
                WindowInsets compat = InsetsHelper.adjusted(windowInsets4);
                view4.onApplyWindowInsets(compat);
                return compat;
        }
    }
}
