/*
 * Serves four kinds of list from one RecyclerView adapter, picked by the constructor: feedback
 * entries (mode 0), secure DNS entries with a Function1 host (1) or a CallbackDispatcher host (2),
 * and VPN lines (3). The mode, not RecyclerView's view type, decides which holder is created and
 * how rows bind and filter. All rows sit in one final list. setItems refills that list in place
 * and notifies as a whole, while applyFilter swaps in copies of rows whose selection changes and
 * notifies only those positions. Clicks are wired through ActionClickListener with the row's item.
 */
package unnamed;

import kotlin.text.StringsKt;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

public final class RowAdapter extends RecyclerView.Adapter {
    /**
     * Holds the rows and is never reassigned, so setItems and applyFilter edit it in place. In
     * mode 0 it is the very list passed to the constructor, so changes are shared with the caller.
     */
    public final ArrayList items;
    /**
     * Receives row clicks; its real type depends on the mode and is cast back in onBindViewHolder.
     */
    public final Function1 host;
    /**
     * Mode chosen by the constructor (0 to 3), not a RecyclerView view type; every switch in the
     * adapter branches on it.
     */
    public final int viewType;

    public RowAdapter(ArrayList items, CallbackDispatcher2 callbackDispatcher2) {
        this.viewType = 0;
        this.items = items;
        this.host = callbackDispatcher2;
    }

    public RowAdapter(Function1 adapterCallback) {
        int i = 1;
        this.viewType = i;
        this.host = adapterCallback;
        this.items = new ArrayList();
    }

    /**
     * The byte argument only selects this overload, giving mode 3 for VPN lines.
     */
    public RowAdapter(Function1 adapterCallback, byte b) {
        int i = 3;
        this.viewType = i;
        this.host = adapterCallback;
        this.items = new ArrayList();
    }

    public RowAdapter(CallbackDispatcher callbackDispatcher) {
        int i = 2;
        this.viewType = i;
        this.host = callbackDispatcher;
        this.items = new ArrayList();
    }

    @Override
    public final int getItemCount() {
        // Every mode counts the same shared list, so all branches return its size.
        switch (this.viewType) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolderBase, int i) {

        switch (this.viewType) {
            case 0:
                FeedbackViewHolder feedbackViewHolder = (FeedbackViewHolder) viewHolderBase;
                View view = feedbackViewHolder.itemView;
                FeedbackResponse feedbackResponse = (FeedbackResponse) this.items.get(i);
                String str = feedbackResponse.title;
                String str2 = feedbackResponse.content;

                // The title falls back to the content when blank, and to the untitled string when
                // both are blank.
                Object obj = str;
                if ((str == null || StringsKt.isBlank(str))) {
                    obj = str2;
                }

                if ((obj == null || StringsKt.isBlank((String) obj))) {
                    obj = view.getContext().getString(R.string.feedback_untitled);
                    obj.getClass();
                }

                feedbackViewHolder.titleView.setText((CharSequence) obj);
                // The subtitle prefers the content and shows the title only when the content is
                // blank, so a row with blank content can repeat its title.
                feedbackViewHolder.subtitleView.setText((str2 == null || StringsKt.isBlank(str2)) ? feedbackResponse.title : str2);

                Context metaContext = view.getContext();
                metaContext.getClass();
                String typeLabel = FeedbackTypeLabels.getLabel(metaContext, feedbackResponse.type);

                // A null timestamp becomes an empty string, which is then shown as "-".
                String createdAt = Objects.toString(feedbackResponse.createdAt, "");
                String timeText;
                if (createdAt.length() == 0) {
                    timeText = "-";
                } else {
                    // Turns a stamp shaped like yyyy-MM-ddTHH:mm:ssZ into yyyy-MM-dd HH:mm. The T
                    // becomes a space, a trailing Z is dropped, and the cut below keeps the first
                    // 16 characters; shorter stamps are kept whole.
                    String normalized = createdAt.replace('T', ' ');
                    normalized.getClass();
                    timeText = StringsKt.removeSuffix(normalized, "Z");
                    // Keep only the date, hours and minutes.
                    if (timeText.length() >= 16) {
                        timeText = timeText.substring(0, 16);
                    }
                }

                feedbackViewHolder.metaView.setText(view.getContext().getString(
                        R.string.feedback_row_meta,
                        typeLabel,
                        timeText));

                // Unlike the DNS and VPN modes, the feedback click is wired to the adapter itself
                // rather than to host.
                view.setOnClickListener(new ActionClickListener(this, feedbackResponse, 6));
                return;
            case 1:
                SecureDnsViewHolder secureDnsViewHolder = (SecureDnsViewHolder) viewHolderBase;
                DnsEntry dnsEntry = (DnsEntry) this.items.get(i);
                Function1 adapterCallback = (Function1) this.host;
                TextView latencyText = secureDnsViewHolder.latencyView;

                dnsEntry.getClass();
                long latencyMs = dnsEntry.latencyMs;
                boolean available = dnsEntry.available;

                View view2 = secureDnsViewHolder.itemView;
                Context context = view2.getContext();

                secureDnsViewHolder.nameView.setText(dnsEntry.name);
                secureDnsViewHolder.selectButton.setChecked(dnsEntry.selected);

                TextView textView2 = secureDnsViewHolder.statusView;
                boolean probing = dnsEntry.probing;

                // Status precedence is probing first, then available, then failure. A blank error
                // counts as no error, so the plain failure text is shown rather than an empty
                // detail.
                String status;

                if (probing) {
                    status = context.getString(R.string.secure_dns_status_probing);

                } else if (available) {
                    status = context.getString(R.string.secure_dns_status_ok_short);

                } else {
                    String error = dnsEntry.error;

                    Object normalizedError = error;

                    if (error != null) {
                        normalizedError = error;

                        if ((error == null || StringsKt.isBlank(error))) {
                            normalizedError = null;
                        }
                    }

                    if (normalizedError != null) {
                        status = context.getString(R.string.secure_dns_status_fail_detail, new Object[]{normalizedError});

                    } else {
                        status = context.getString(R.string.secure_dns_status_fail);
                    }
                }

                textView2.setText(status);
                context.getClass();

                latencyText.setText(LatencyText.label(context, available, latencyMs, probing));
                latencyText.setTextColor(LatencyText.color(latencyMs, context, available));

                // The highlight shows only for a highlighted entry that is not probing (0 is
                // VISIBLE, 8 is GONE).
                secureDnsViewHolder.highlightView.setVisibility((dnsEntry.highlighted && !dnsEntry.probing) ? 0 : 8);

                // Entries that are neither probing nor available are dimmed to 55% opacity;
                // probing ones stay fully opaque.
                view2.setAlpha((dnsEntry.probing || dnsEntry.available) ? 1.0F : 0.55F);

                // Clicks pass the entry to the Function1 host through ActionClickListener.
                view2.setOnClickListener(new ActionClickListener(adapterCallback, dnsEntry, 17));
                return;
            case 2:
                // Binds like mode 1 but differs in three places: the highlight is always hidden, a
                // selected entry is never dimmed, and clicks go to the CallbackDispatcher host.
                SecureDnsCheckViewHolder secureDnsCheckViewHolder = (SecureDnsCheckViewHolder) viewHolderBase;
                DnsEntry dnsEntry2 = (DnsEntry) this.items.get(i);
                CallbackDispatcher callbackDispatcher = (CallbackDispatcher) this.host;
                TextView latencyText2 = secureDnsCheckViewHolder.latencyView;

                dnsEntry2.getClass();
                long latencyMs2 = dnsEntry2.latencyMs;
                boolean available2 = dnsEntry2.available;

                View view3 = secureDnsCheckViewHolder.itemView;
                Context context2 = view3.getContext();

                secureDnsCheckViewHolder.nameView.setText(dnsEntry2.name);
                CompoundButton selectButton2 = secureDnsCheckViewHolder.selectButton;
                selectButton2.setChecked(dnsEntry2.selected);

                TextView textView4 = secureDnsCheckViewHolder.statusView;
                boolean probing2 = dnsEntry2.probing;

                String status2;

                if (probing2) {
                    status2 = context2.getString(R.string.secure_dns_status_probing);

                } else if (available2) {
                    status2 = context2.getString(R.string.secure_dns_status_ok_short);

                } else {
                    String error2 = dnsEntry2.error;

                    Object normalizedError2 = error2;

                    if (error2 != null) {
                        normalizedError2 = error2;

                        if ((error2 == null || StringsKt.isBlank(error2))) {
                            normalizedError2 = null;
                        }
                    }

                    if (normalizedError2 != null) {
                        status2 = context2.getString(R.string.secure_dns_status_fail_detail, new Object[]{normalizedError2});

                    } else {
                        status2 = context2.getString(R.string.secure_dns_status_fail);
                    }
                }

                textView4.setText(status2);
                context2.getClass();

                latencyText2.setText(LatencyText.label(context2, available2, latencyMs2, probing2));
                latencyText2.setTextColor(LatencyText.color(latencyMs2, context2, available2));

                secureDnsCheckViewHolder.highlightView.setVisibility(View.GONE);

                // Full opacity for probing, available or selected entries, so a selected entry
                // stays undimmed even when it has failed.
                boolean visible = dnsEntry2.probing || dnsEntry2.available || dnsEntry2.selected;

                view3.setAlpha(visible ? 1.0F : 0.55F);

                view3.setOnClickListener(new ActionClickListener(callbackDispatcher, dnsEntry2, 19));
                return;
            default:
                VpnLineViewHolder vpnLineViewHolder = (VpnLineViewHolder) viewHolderBase;
                VpnLineItem vpnLineItem = (VpnLineItem) this.items.get(i);
                Function1 adapterCallback2 = (Function1) this.host;
                TextView loadStatusText = vpnLineViewHolder.latencyView;
                TextView statusText = vpnLineViewHolder.statusView;

                vpnLineItem.getClass();

                long latencyMs3 = vpnLineItem.latencyMs;
                boolean probing3 = vpnLineItem.probing;
                int loadPctFromServer = vpnLineItem.loadPercent;
                boolean available3 = vpnLineItem.available;

                View view4 = vpnLineViewHolder.itemView;
                Context context3 = view4.getContext();

                vpnLineViewHolder.nameView.setText(vpnLineItem.name);

                // Shows the authority from getHttpsAuthority when it returns one; otherwise shows
                // the full URL, or an empty string if the URL is null.
                String hostOnly = RemoteConfigCache.getHttpsAuthority(vpnLineItem.url);

                String urlLabel = hostOnly;
                if (hostOnly == null) {
                    urlLabel = Objects.toString(vpnLineItem.url, "");
                }

                // Load is shown only for an available line with a percentage from 0 to 100; any
                // other value, such as a negative one, counts as unknown.
                boolean loadKnown = available3 && loadPctFromServer >= 0 && loadPctFromServer <= 100;

                String statusLine;

                if (probing3) {
                    statusLine = context3.getString(R.string.vpn_line_status_probing);

                } else if (loadKnown) {
                    context3.getClass();

                    // Maps load to a tier: up to 10 is idle, 11–35 low, 36–65 medium, 66–85 high
                    // and above 85 busy. For 50 the line reads the medium label with 50, then " ·
                    // " and the URL label.
                    int tier = loadPctFromServer <= 10 ? R.string.vpn_line_load_idle
                            : loadPctFromServer <= 35 ? R.string.vpn_line_load_low
                                    : loadPctFromServer <= 65 ? R.string.vpn_line_load_medium
                                            : loadPctFromServer <= 85 ? R.string.vpn_line_load_high
                                                    : R.string.vpn_line_load_busy;

                    statusLine = context3.getString(
                            R.string.vpn_line_status_load,
                            new Object[]{context3.getString(tier), Integer.valueOf(loadPctFromServer)});

                    statusLine.getClass();

                    statusLine = new StringBuilder(statusLine).append(" · ").append(urlLabel).toString();

                } else if (available3) {
                    statusLine = urlLabel;

                } else {
                    // A failed line keeps the URL label in front of the failure text; a blank
                    // error falls back to the generic failure string.
                    String error3 = vpnLineItem.error;

                    Object normalizedError3 = error3;

                    if (error3 != null) {
                        normalizedError3 = error3;

                        if ((error3 == null || StringsKt.isBlank(error3))) {
                            normalizedError3 = null;
                        }
                    }

                    if (normalizedError3 != null) {
                        statusLine = urlLabel + " · " + context3.getString(R.string.vpn_line_status_fail_detail, new Object[]{normalizedError3});

                    } else {
                        statusLine = urlLabel + " · " + context3.getString(R.string.vpn_line_status_fail);
                    }
                }

                statusText.setText(statusLine);

                int statusColor;

                // The status colour follows the load alone, with 35 and 65 as the good/mid/bad
                // limits, so a probing line with a known load still gets a load colour.
                if (loadKnown) {
                    context3.getClass();
                    statusColor = context3.getColor(loadPctFromServer <= 35 ? R.color.probe_latency_good
                            : loadPctFromServer <= 65 ? R.color.probe_latency_mid : R.color.probe_latency_bad);
                } else {
                    statusColor = context3.getColor(R.color.probe_latency_na);
                }

                statusText.setTextColor(statusColor);

                context3.getClass();
                loadStatusText.setText(LatencyText.label(context3, available3, latencyMs3, probing3));
                loadStatusText.setTextColor(LatencyText.color(latencyMs3, context3, available3));

                // Same highlight rule as the DNS rows: visible only when highlighted and not
                // probing.
                vpnLineViewHolder.highlightView.setVisibility((vpnLineItem.highlighted && !vpnLineItem.probing) ? 0 : 8);

                vpnLineViewHolder.selectButton.setChecked(vpnLineItem.selected);

                view4.setAlpha((vpnLineItem.probing || vpnLineItem.available) ? 1.0f : 0.55f);

                view4.setOnClickListener(new ActionClickListener(adapterCallback2, vpnLineItem, 21));
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The holder class comes from the adapter's mode, not from the viewType argument; modes 1
        // to 3 inflate the same row layout.
        RecyclerView.ViewHolder feedbackViewHolder;
        switch (this.viewType) {
            case 0:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_feedback_row, viewGroup, false);
                // Inflating with attachToRoot false leaves attaching the row to RecyclerView.
                feedbackViewHolder = new FeedbackViewHolder(Objects.requireNonNull(view));
                break;

            case 1:

                View view2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_secure_dns_row, viewGroup, false);
                feedbackViewHolder = new SecureDnsViewHolder(Objects.requireNonNull(view2));
                break;

            case 2:

                View view3 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_secure_dns_row, viewGroup, false);
                feedbackViewHolder = new SecureDnsCheckViewHolder(Objects.requireNonNull(view3));
                break;

            default:

                View view4 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_secure_dns_row, viewGroup, false);
                feedbackViewHolder = new VpnLineViewHolder(Objects.requireNonNull(view4));

                break;
        }
        return feedbackViewHolder;
    }

    public void applyFilter(String str) {
        // Throws NullPointerException for a null query before any row changes.
        str.getClass();

        switch (this.viewType) {
            case 1:
            case 2: {

                int size2 = this.items.size();

                for (int i2 = 0; i2 < size2; i2++) {

                    DnsEntry dnsEntry = (DnsEntry) this.items.get(i2);

                    boolean currentSelected = dnsEntry.selected;

                    String text = dnsEntry.name;

                    String query = str;

                    // Selection becomes a case-insensitive substring match of the query against
                    // the entry name. For query "cloud", a name containing "Cloud" is selected and
                    // every other entry is unselected; an empty query selects every entry.
                    boolean nextChecked = StringsKt.contains(text, query, true);

                    // Only rows whose selection actually flips are replaced with a copy and
                    // notified, so unchanged rows are not rebound.
                    if (currentSelected != nextChecked) {
                        items.set(i2, dnsEntry.copy(dnsEntry.name, dnsEntry.url, dnsEntry.available, dnsEntry.latencyMs, dnsEntry.probing, nextChecked, dnsEntry.error, dnsEntry.highlighted));
                        notifyItemChanged(i2);
                    }

                }
                break;
            }
            // Every mode except 1 and 2 lands here, and reads the items as VpnLineItem. A line is
            // selected when its URL has the same host as the query.
            default: {

                int size3 = items.size();

                for (int i3 = 0; i3 < size3; i3++) {

                    VpnLineItem vpnLineItem = (VpnLineItem) items.get(i3);

                    boolean currentSelected = vpnLineItem.selected;

                    String query = str;

                    String baseUrl2 = vpnLineItem.url;

                    boolean nextChecked = RemoteConfigCache.isSameHost(baseUrl2, query);

                    // As in the DNS branch, only flipped rows are copied, with every other field
                    // carried over, and notified.
                    if (currentSelected != nextChecked) {
                        items.set(i3, vpnLineItem.copy(vpnLineItem.line, vpnLineItem.name, vpnLineItem.available, vpnLineItem.latencyMs, vpnLineItem.probing, nextChecked, vpnLineItem.error, vpnLineItem.highlighted, vpnLineItem.loadPercent));
                        notifyItemChanged(i3);
                    }

                }
                break;
            }
        }
    }

    /**
     * Replaces the whole list contents in place and redraws everything with notifyDataSetChanged;
     * all three branches do the same work.
     */
    public void setItems(List list) {

        switch (this.viewType) {

            case 1:

                // Clearing happens before addAll, so a null list throws only after the old rows
                // are gone, and passing this adapter's own list leaves it empty.
                this.items.clear();

                ArrayList items1 = this.items;

                items1.addAll(list);

                notifyDataSetChanged();
                return;

            case 2:

                ArrayList items2 = this.items;

                items2.clear();
                items2.addAll(list);

                notifyDataSetChanged();
                return;

            default:

                items.clear();
                items.addAll(list);
                notifyDataSetChanged();

                return;
        }
    }

}
