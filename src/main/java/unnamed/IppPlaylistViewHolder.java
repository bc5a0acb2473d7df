package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

/**
 * A shared (IPFS) playlist row (item_ipp_playlist): cover, title and "n tracks · description";
 * it keeps the adapter that made it, whose engine holds the gateways covers resolve against.
 */
public final class IppPlaylistViewHolder extends RecyclerView.ViewHolder {
    public final MixedRowAdapter adapter;
    public final ImageView coverView;
    public final TextView titleView;
    public final TextView metaView;

    public IppPlaylistViewHolder(MixedRowAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        coverView = itemView.findViewById(R.id.ipp_playlist_cover);
        titleView = itemView.findViewById(R.id.ipp_playlist_title);
        metaView = itemView.findViewById(R.id.ipp_playlist_meta);
    }
}
