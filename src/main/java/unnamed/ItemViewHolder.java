package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of the list whose buttons an ItemClickListener serves. */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
