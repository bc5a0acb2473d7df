/*
 * Adapts java.util.function.Function by passing each applied index to HashSlotMap.a, together with
 * the seed, owner and mask fixed at construction.
 */
package unnamed;

import java.util.function.Function;

import org.mozilla.javascript.HashSlotMap;

public final class HashSlotFunction implements Function {
    public final Object owner;
    public final int seed;
    public final int mask;

    public HashSlotFunction(Object owner, int seed, int mask) {
        this.owner = owner;
        this.seed = seed;
        this.mask = mask;
    }

    @Override
    public final Object apply(Object index) {
        return HashSlotMap.a(this.seed, this.owner, index, this.mask);
    }
}
