package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A novel search hit row (item_novel_search_row), bound through its looked-up views (ParserContext kind 1). */
public final class NovelSearchViewHolder extends RecyclerView.ViewHolder {
    public final ParserContext binding;

    public NovelSearchViewHolder(ParserContext binding) {
        super((View) binding.root);
        this.binding = binding;
    }
}
