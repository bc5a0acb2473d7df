/*
 * Immutable value object pairing a connect plan with an optional follow-up plan and an optional
 * failure. The second constructor takes a bit mask that can force either optional field to null,
 * and equality and hashing cover all three fields.
 */
package unnamed;

public final class ConnectResult {
    public final ConnectPlan nextPlan;
    public final Throwable throwable;
    public final ConnectPlan plan;

    public ConnectResult(ConnectPlan connectPlan, ConnectPlan connectPlan2, Throwable throwable) {
        this.plan = connectPlan;
        this.nextPlan = connectPlan2;
        this.throwable = throwable;
    }

    /**
     * Bit 2 of i drops the fallback plan and bit 4 drops the throwable. For example, i = 6 yields
     * nextPlan = null and throwable = null, while i = 0 keeps both arguments.
     */
    public ConnectResult(ConnectPlan connectPlan, ConnectFallbackPlan connectFallbackPlan, Throwable throwable, int i) {
        this(connectPlan, (i & 2) != 0 ? null : connectFallbackPlan, (i & 4) != 0 ? null : throwable);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectResult)) {
            return false;
        }
        ConnectResult other = (ConnectResult) obj;
        if (!NullabilityUtil.areEqual(this.plan, other.plan)) {
            return false;
        }
        if (!NullabilityUtil.areEqual(this.nextPlan, other.nextPlan)) {
            return false;
        }
        if (!NullabilityUtil.areEqual(this.throwable, other.throwable)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the standard 31-multiplier scheme and treats null nextPlan or throwable as 0. plan
        // is dereferenced without a check, so it must be non-null here, although equals tolerates
        // a null plan.
        int hashCode = this.plan.hashCode() * 31;
        ConnectPlan connectPlan = this.nextPlan;
        int hashCode2 = (hashCode + (connectPlan == null ? 0 : connectPlan.hashCode())) * 31;
        Throwable th = this.throwable;
        return hashCode2 + (th != null ? th.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ConnectResult(plan=" + this.plan + ", nextPlan=" + this.nextPlan + ", throwable=" + this.throwable + ")";
    }
}
