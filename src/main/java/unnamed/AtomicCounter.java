/*
 * Holds one AtomicInteger that starts at zero; the constructor argument only picks a branch, and
 * each branch yields the same starting value.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicCounter {
    public final AtomicInteger counter;

    public AtomicCounter(int kind) {
        switch (kind) {
            case 1:
                this.counter = new AtomicInteger();
                return;
            default:
                this.counter = new AtomicInteger(0);
                return;
        }
    }
}
