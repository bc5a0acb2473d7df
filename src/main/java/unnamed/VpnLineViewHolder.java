package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

/** A line row of the VPN line picker (item_secure_dns_row): name, status, latency, the fastest marker and the choice. */
public final class VpnLineViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView statusView;
    public final TextView latencyView;
    public final View highlightView;
    public final CompoundButton selectButton;

    public VpnLineViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.probe_row_name);
        statusView = itemView.findViewById(R.id.probe_row_status);
        latencyView = itemView.findViewById(R.id.probe_row_latency);
        highlightView = itemView.findViewById(R.id.probe_row_fastest);
        selectButton = itemView.findViewById(R.id.probe_row_select);
    }
}
