/*
 * Adapter that lists search engines on the settings screen. Each row shows the engine's icon and
 * name, and in the drop-down list a check mark flags the engine held in the SiteSettings
 * selection. Both view callbacks go through bindView and differ only in whether the check may
 * appear.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renviro.app.ui.SettingsActivity;
import com.renviro.browser.R;

public final class SearchEngineAdapter extends ArrayAdapter {
    public final SettingsActivity settingsActivity;
    public final SiteSettings selection;

    public SearchEngineAdapter(SettingsActivity settingsActivity, kotlin.enums.EnumEntries list, SiteSettings selection) {
        super(settingsActivity, R.layout.item_search_engine, list);
        this.settingsActivity = settingsActivity;
        this.selection = selection;
    }

    public final View bindView(int i, View view, ViewGroup viewGroup, boolean z) {
        View rowView;
        // Reuses a recycled row when one is given; otherwise it inflates a new row without
        // attaching it to the parent.
        if (view == null) {
            rowView = this.settingsActivity.getLayoutInflater().inflate(R.layout.item_search_engine, viewGroup, false);
        } else {
            rowView = view;
        }
        SearchEngine searchEngine = (SearchEngine) getItem(i);
        // A missing item falls back to YANDEX so the row still renders.
        if (searchEngine == null) {
            searchEngine = SearchEngine.YANDEX;
        }
        ImageView imageView = (ImageView) rowView.findViewById(R.id.search_engine_icon);
        TextView textView = (TextView) rowView.findViewById(R.id.search_engine_name);
        View findViewById = rowView.findViewById(R.id.search_engine_check);
        // The getClass call acts as a null check and throws NullPointerException for a null view.
        imageView.getClass();
        SearchEngineUi.setEngineIcon(imageView, searchEngine);
        textView.setText(SearchEngineUi.getEngineName(searchEngine));
        // 8 is GONE and 0 is VISIBLE. The check shows only when z is true and the engine equals
        // the selection, so the collapsed view, where z is false, never shows it.
        findViewById.setVisibility(!z || searchEngine != this.selection.searchEngine ? 8 : 0);
        return rowView;
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        viewGroup.getClass();
        return bindView(i, view, viewGroup, true);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        viewGroup.getClass();
        return bindView(i, view, viewGroup, false);
    }
}
