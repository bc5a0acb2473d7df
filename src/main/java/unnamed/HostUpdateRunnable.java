/*
 * Runnable holding a ViewOwner and two flags; run casts the owner's target to UpdatableHost and
 * calls update(primaryFlag, secondaryFlag), throwing ClassCastException for any other target type.
 */
package unnamed;

public final class HostUpdateRunnable implements Runnable {
    public final boolean secondaryFlag;

    public final ViewOwner holder;

    public final boolean primaryFlag;

    public HostUpdateRunnable(ViewOwner owner, boolean primary, boolean secondary) {
        super();
        this.holder = owner;
        this.primaryFlag = primary;
        this.secondaryFlag = secondary;
    }

    @Override
    public final void run() {
        ((UpdatableHost) this.holder.target).update(this.primaryFlag, this.secondaryFlag);
    }
}
