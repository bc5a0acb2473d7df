/*
 * Mutable cursor that a RecyclerView layout pass uses to walk adapter positions and fetch the next
 * view to place. next() takes views either from the recycler or, when scrapList is set, only from
 * that list of scrapped holders. In that mode, updateCurrentPosition moves the cursor to the
 * nearest remaining scrap view ahead in itemDirection. The remaining fields carry space and scroll
 * bookkeeping for the layout code that drives this object.
 */
package unnamed;

import android.view.View;

import java.util.List;

public final class LayoutState {
    public boolean recycle;
    public int availableSpace;
    public int layoutDirection;

    /**
     * Current position on the adapter to get the next item.
     */
    public int currentPosition;

    /**
     * Defines the direction in which the data adapter is traversed.
     */
    public int itemDirection;

    public int extraSpace;

    public int scrollingOffset;

    public int lastScrollDelta;

    public int itemCount;

    public int scrollDelta;

    /**
     * When this is non-null, next() draws views only from this list and never asks the recycler.
     */
    public List scrapList = null;

    public boolean isPreLayout;

    /**
     * Requires scrapList to be non-null. Skips targetView and removed holders, then picks the
     * smallest non-negative distance along itemDirection. For example, with currentPosition 5,
     * itemDirection -1 and scrap positions 3, 4 and 7, the distances are 2, 1 and -2, so the
     * cursor moves to 4.
     */
    public final void updateCurrentPosition(View targetView) {
        int limit = this.scrapList.size();
        View closestNextAvailableView = null;
        int closestNextAvailableViewPos = Integer.MAX_VALUE;
        for (int i = 0; i < limit; i++) {
            View next = ((ViewHolderBase) this.scrapList.get(i)).itemView;
            RecyclerLayoutParams lp = (RecyclerLayoutParams) next.getLayoutParams();
            if (next != targetView && !lp.viewHolder.isRemoved()) {
                int distance = (lp.viewHolder.getLayoutPosition() - this.currentPosition) * this.itemDirection;
                if (distance >= 0 && distance < closestNextAvailableViewPos) {
                    closestNextAvailableView = next;
                    // A distance of 0 is an exact match that no other view can beat, so the scan
                    // stops early.
                    if (distance == 0) {
                        break;
                    }
                    closestNextAvailableViewPos = distance;
                }
            }
        }
        if (closestNextAvailableView == null) {
            // -1 marks that no scrap view lies ahead, so a later next() call finds no match in
            // scrapList.
            this.currentPosition = -1;
        } else {
            this.currentPosition = ((RecyclerLayoutParams) closestNextAvailableView.getLayoutParams()).viewHolder.getLayoutPosition();
        }
    }

    public final View next(ViewRecycler recycler) {
        if (this.scrapList != null) {
            int size = this.scrapList.size();
            for (int i = 0; i < size; i++) {
                View view = ((ViewHolderBase) this.scrapList.get(i)).itemView;
                RecyclerLayoutParams lp = (RecyclerLayoutParams) view.getLayoutParams();
                // In scrap mode, a view that isn't in scrapList yields null rather than falling
                // back to the recycler.
                if (!lp.viewHolder.isRemoved() && this.currentPosition == lp.viewHolder.getLayoutPosition()) {
                    updateCurrentPosition(view);
                    return view;
                }
            }
            return null;
        }
        View view = recycler.getViewForPosition(this.currentPosition);
        // In recycler mode, the cursor steps by one position in itemDirection.
        this.currentPosition += this.itemDirection;
        return view;
    }
}
