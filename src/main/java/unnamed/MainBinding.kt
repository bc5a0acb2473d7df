package unnamed

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.renviro.app.ui.PullToSearchScrollView
import com.renviro.app.ui.SafeRecyclerView
import com.renviro.app.ui.video.FullscreenVideoContainer

/**
 * Hand-written view binding of res/layout/activity_main.xml, built by MainActivity.onCreate from
 * the views it looks up (constructor order = that lookup order). Names follow MainActivity's use;
 * the layout id of each view is noted beside it.
 */
class MainBinding(
    @JvmField val root: CoordinatorLayout,
    @JvmField val bottomBar: LinearLayout, // bottom_nav
    @JvmField val toolbar: LinearLayout, // browser_header
    @JvmField val browserMenuOverlay: MenuOverlayBinding, // browser_menu_overlay
    @JvmField val browserPage: LinearLayout, // browser_panel
    @JvmField val addressBar: LinearLayout, // browser_search_pill
    @JvmField val urlBarEngineIcon: ImageButton, // button_browser_search_engine
    @JvmField val buttonExitPageFullscreen: MaterialButton, // button_exit_page_fullscreen
    @JvmField val buttonFindClose: ImageButton, // button_find_close
    @JvmField val buttonFindNext: ImageButton, // button_find_next
    @JvmField val buttonFindPrev: ImageButton, // button_find_prev
    @JvmField val buttonHomeQr: ImageButton, // button_home_qr
    @JvmField val buttonHomeSearchBack: ImageButton, // button_home_search_back
    @JvmField val searchEngineIcon: ImageButton, // button_home_search_engine
    @JvmField val btnBack: ImageButton, // button_nav_back
    @JvmField val btnForward: ImageButton, // button_nav_forward
    @JvmField val buttonNavHome: ImageButton, // button_nav_home
    @JvmField val btnClearTabs: MaterialButton, // button_tab_sheet_close_all
    @JvmField val buttonTabSheetCloseOthers: MaterialButton, // button_tab_sheet_close_others
    @JvmField val btnCloseSelected: MaterialButton, // button_tab_sheet_close_selected
    @JvmField val btnNewTab: MaterialButton, // button_tab_sheet_new
    @JvmField val btnSelectMode: MaterialButton, // button_tab_sheet_select
    @JvmField val findInput: EditText, // edit_find_query
    @JvmField val searchInput: EditText, // edit_url_home
    @JvmField val urlInput: EditText, // edit_url_top
    @JvmField val findBar: LinearLayout, // find_bar
    @JvmField val frameNavMenu: FrameLayout, // frame_nav_menu
    @JvmField val frameTabs: FrameLayout, // frame_tabs
    @JvmField val videoContainer: FullscreenVideoContainer, // fullscreen_container
    @JvmField val adblockStats: StatsBinding, // home_adblock_stats
    @JvmField val homeBrowseContent: PullToSearchScrollView, // home_browse_content
    @JvmField val homePage: LinearLayout, // home_panel
    @JvmField val homeSearchRow: LinearLayout, // home_search_row
    @JvmField val homeTopBar: LinearLayout, // home_top_bar
    @JvmField val rewardBanner: TrafficRewardBinding, // home_traffic_reward
    @JvmField val vpnStats: StatsBinding, // home_vpn_stats
    @JvmField val mainColumn: LinearLayout, // main_column
    @JvmField val updateBadge: View, // nav_menu_update_badge
    @JvmField val pageFavicon: ImageView, // page_favicon
    @JvmField val progressBar: ProgressBar, // progress_bar
    @JvmField val recyclerHomeShortcuts: SafeRecyclerView, // recycler_home_shortcuts
    @JvmField val suggestionList: SafeRecyclerView, // recycler_omnibox_browser
    @JvmField val recentSearchList: SafeRecyclerView, // recycler_omnibox_home
    @JvmField val tabListRecycler: SafeRecyclerView, // recycler_tab_sheet
    @JvmField val tabBottomSheet: LinearLayout, // tab_bottom_sheet
    @JvmField val tabSheetHeader: LinearLayout, // tab_sheet_header
    @JvmField val tabSheetScrim: View, // tab_sheet_scrim
    @JvmField val tabListCount: TextView, // tab_sheet_title
    @JvmField val findResultCount: TextView, // text_find_count
    @JvmField val urlText: TextView, // text_page_title
    @JvmField val tabCount: TextView, // text_tab_count
    @JvmField val webContainer: FrameLayout, // web_container
    @JvmField val swipeRefresh: SwipeRefreshLayout, // web_swipe_refresh
)
