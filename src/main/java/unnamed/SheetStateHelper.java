/*
 * Moves the owning SheetBehavior's state controller to state 2 when the sheet is being tracked or
 * is active, and does nothing otherwise.
 */
package unnamed;

public final class SheetStateHelper {

    public final SheetBehavior owner;

    public SheetStateHelper(SheetBehavior bottomSheetBehavior) {
        this.owner = bottomSheetBehavior;
    }

    public final void updateState() {
        SheetBehavior theOther = owner;
        if (theOther.tracking) {
            // While tracking, this checks that tracker is non-null, throwing a
            // NullPointerException if it is null, before the state is set.
            theOther.tracker.getClass();
        } else if (!theOther.active) {
            return;
        }
        theOther.stateController.setState(2);
    }
}
