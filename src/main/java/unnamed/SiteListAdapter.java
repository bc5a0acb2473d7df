package unnamed;

import kotlin.jvm.functions.Function1;

/** The site catalogue's rows (More Sites), with what a tap on a site does (ActionClickListener kind 9). */
public final class SiteListAdapter {
    public final Function1 onQueryClick;

    public SiteListAdapter(Function1 onQueryClick) {
        this.onQueryClick = onQueryClick;
    }
}
