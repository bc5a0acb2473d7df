/*
 * Holds the views of one screen layout as public final fields: a CoordinatorLayout root, a
 * toolbar, header and status texts, six frame panels, eight SafeRecyclerView lists, chip groups, a
 * search input, image buttons, progress widgets, a seek bar and eight stat labels. The only
 * constructor assigns each field from its matching argument and does nothing else, so the set of
 * views is bound once and then read directly by callers.
 */
package unnamed;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.renviro.app.ui.SafeRecyclerView;

/**
 * No method besides the constructor is defined, so any change to view state goes through the
 * referenced widgets themselves.
 */
public final class LayoutViews {
    /**
     * Passed as the first constructor argument; nothing here checks that the other views lie
     * inside it.
     */
    public final CoordinatorLayout root;
    /**
     * The six FrameLayouts differ only by ordinal name; the constructor takes them one through six
     * in sequence, unlike the scattered order of these fields.
     */
    public final FrameLayout panelOne;
    public final LinearLayout footerPanel;
    public final FrameLayout panelTwo;
    public final LinearLayout contentPanel;
    public final FrameLayout panelThree;
    public final FrameLayout panelFour;
    public final FrameLayout panelFive;
    public final FrameLayout panelSix;
    public final NestedScrollView scrollContainer;
    /**
     * headerTitle is the third constructor argument and headerSubtitle the sixteenth, so
     * same-typed TextView arguments are easy to misplace.
     */
    public final TextView headerTitle;
    public final TextView headerSubtitle;
    public final TextView titleText;
    public final TextView statusText;
    public final TextView hintText;
    public final ProgressBar spinnerPrimary;
    public final ProgressBar spinnerSecondary;
    public final LinearLayout progressRow;
    /**
     * All eight lists share the SafeRecyclerView type, so two swapped arguments at a call site
     * still compile and bind each field to the other list.
     */
    public final SafeRecyclerView listPrimary;
    public final SafeRecyclerView listSecondary;
    public final SafeRecyclerView listTertiary;
    public final SafeRecyclerView listQuaternary;
    public final SwipeRefreshLayout refreshLayout;
    public final MaterialToolbar toolbar;
    /**
     * The eight stat labels are the last constructor arguments, in order 1 to 8.
     */
    public final TextView statLabel1;
    public final TextView statLabel2;
    public final TextView statLabel3;
    public final TextView statLabel4;
    public final TextView statLabel5;
    public final TextView statLabel6;
    public final TextView statLabel7;
    public final TextView statLabel8;
    /**
     * seekBar comes right before the stat labels in the constructor.
     */
    public final SeekBar seekBar;
    public final LinearProgressIndicator loadingIndicator;
    public final ChipGroup categoryChips;
    /**
     * The two tab scroll views are passed together, just after refreshLayout.
     */
    public final HorizontalScrollView tabScrollPrimary;
    public final HorizontalScrollView tabScrollSecondary;
    public final ChipGroup filterChips;
    public final EditText searchInput;
    public final ImageView iconView;
    public final MaterialButton actionButton;
    /**
     * backButton and forwardButton are passed together with reloadButton, stopButton and
     * menuButton right after actionButton and headerTitle, though the last three are declared
     * further down.
     */
    public final ImageButton backButton;
    public final ImageButton forwardButton;
    /**
     * controlBar is the player bar. It is stored like the view references, with no check.
     */
    public final LinearLayout controlBar;
    /**
     * The constructor groups listQuinary through listOctonary with the first four lists, after the
     * spinners.
     */
    public final SafeRecyclerView listQuinary;
    public final SafeRecyclerView listSenary;
    public final ChipGroup tagChips;
    public final ImageButton reloadButton;
    public final ImageButton stopButton;
    public final ImageButton menuButton;
    public final SafeRecyclerView listSeptenary;
    public final SafeRecyclerView listOctonary;

    /**
     * Parameter order does not follow field order, so callers must match this list; for example
     * actionButton is second here but declared near the end. No argument is null-checked: a null
     * is stored as is and only fails when code later dereferences that field.
     */
    public LayoutViews(CoordinatorLayout root, MaterialButton actionButton, TextView headerTitle,
            ImageButton backButton, ImageButton forwardButton, ImageButton reloadButton, ImageButton stopButton,
            ImageButton menuButton, ChipGroup categoryChips, ChipGroup filterChips, ChipGroup tagChips,
            EditText searchInput, NestedScrollView scrollContainer, LinearLayout contentPanel, ImageView iconView,
            TextView headerSubtitle, TextView titleText, TextView statusText, TextView hintText,
            LinearLayout footerPanel, MaterialToolbar toolbar, FrameLayout panelOne, FrameLayout panelTwo,
            FrameLayout panelThree, FrameLayout panelFour, FrameLayout panelFive, FrameLayout panelSix,
            LinearLayout controlBar, LinearLayout progressRow, LinearProgressIndicator loadingIndicator,
            ProgressBar spinnerPrimary, ProgressBar spinnerSecondary, SafeRecyclerView listPrimary,
            SafeRecyclerView listSecondary, SafeRecyclerView listTertiary, SafeRecyclerView listQuaternary,
            SafeRecyclerView listQuinary, SafeRecyclerView listSenary, SafeRecyclerView listSeptenary,
            SafeRecyclerView listOctonary, SwipeRefreshLayout refreshLayout, HorizontalScrollView tabScrollPrimary,
            HorizontalScrollView tabScrollSecondary, SeekBar seekBar, TextView statLabel1, TextView statLabel2,
            TextView statLabel3, TextView statLabel4, TextView statLabel5, TextView statLabel6,
            TextView statLabel7, TextView statLabel8) {
        // Because every field is final, each must be assigned exactly once in this constructor; a
        // missing or duplicate assignment fails to compile.
        this.root = root;
        this.actionButton = actionButton;
        this.headerTitle = headerTitle;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.reloadButton = reloadButton;
        this.stopButton = stopButton;
        this.menuButton = menuButton;
        this.categoryChips = categoryChips;
        this.filterChips = filterChips;
        this.tagChips = tagChips;
        this.searchInput = searchInput;
        this.scrollContainer = scrollContainer;
        this.contentPanel = contentPanel;
        this.iconView = iconView;
        this.headerSubtitle = headerSubtitle;
        this.titleText = titleText;
        this.statusText = statusText;
        this.hintText = hintText;
        this.footerPanel = footerPanel;
        this.toolbar = toolbar;
        this.panelOne = panelOne;
        this.panelTwo = panelTwo;
        this.panelThree = panelThree;
        this.panelFour = panelFour;
        this.panelFive = panelFive;
        this.panelSix = panelSix;
        this.controlBar = controlBar;
        this.progressRow = progressRow;
        this.loadingIndicator = loadingIndicator;
        this.spinnerPrimary = spinnerPrimary;
        this.spinnerSecondary = spinnerSecondary;
        this.listPrimary = listPrimary;
        this.listSecondary = listSecondary;
        this.listTertiary = listTertiary;
        this.listQuaternary = listQuaternary;
        this.listQuinary = listQuinary;
        this.listSenary = listSenary;
        this.listSeptenary = listSeptenary;
        this.listOctonary = listOctonary;
        this.refreshLayout = refreshLayout;
        this.tabScrollPrimary = tabScrollPrimary;
        this.tabScrollSecondary = tabScrollSecondary;
        this.seekBar = seekBar;
        this.statLabel1 = statLabel1;
        this.statLabel2 = statLabel2;
        this.statLabel3 = statLabel3;
        this.statLabel4 = statLabel4;
        this.statLabel5 = statLabel5;
        this.statLabel6 = statLabel6;
        this.statLabel7 = statLabel7;
        this.statLabel8 = statLabel8;
    }
}
