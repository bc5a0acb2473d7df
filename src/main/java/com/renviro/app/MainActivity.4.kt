package com.renviro.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import com.renviro.browser.R
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import unnamed.ActivityLauncher
import unnamed.AnalyticsState
import unnamed.BaseActivity
import unnamed.BrowserMenu
import unnamed.DataRepository
import unnamed.ImageTarget
import unnamed.Job2
import unnamed.KeyNormalizer
import unnamed.MainBinding
import unnamed.MenuLayout
import unnamed.MenuLayouts
import unnamed.NavigationEvent
import unnamed.SettingsRepository
import unnamed.ShelfUpdater
import unnamed.ShortcutItem
import unnamed.TabSession
import unnamed.TabState
import unnamed.TranslationManager
import unnamed.TranslationStatus
import unnamed.UrlStrings

/**
 * 浏览器主界面
 */
class MainActivity : BaseActivity() {

    lateinit var binding: MainBinding
    lateinit var session: TabSession
    val activityLauncher: ActivityLauncher
    var fullscreen = false
    var sessionActive = false
    var keepOmniboxText = false
    var editingUrl = false

    var pendingUrl: String? = null
    var homeShowing = true
    lateinit var browserMenu: BrowserMenu
    var desktopMode = false
    // 由启动 Intent 请求聚焦流量奖励横幅
    var rewardFocus = false
    var pendingUrl2: String? = null

    var dataSaver = false

    lateinit var translationManager: TranslationManager
    lateinit var settingsRepo: SettingsRepository

    lateinit var dataRepo: DataRepository

    val activeTabIds = LinkedHashSet<String>()
    // 按 Tab ID 保存的 WebView（按访问顺序排列）
    val webViews = LinkedHashMap<String, WebView>(16, 0.75f, true)
    /**
     * This is also access-ordered, so reading an icon reorders the map.
     */
    val iconCache = LinkedHashMap<String, ImageTarget>(8, 0.75f, true)
    var pendingJob: Job2? = null
    var loadJob2: Job2? = null
    var addressBarFocused = false

    // 未取到已保存的快捷方式时使用的备用列表
    var fallbackList: List<ShortcutItem>? = null

    /**
     * 根据容器高度扣除上下边距、Tab 栏、地址栏与底部按钮区后，
     * 计算最近搜索列表的最大高度（不低于 120dp）。
     */
    fun adjustSheetMaxHeight(topInset: Int, bottomInset: Int) {
        val parent = binding.addressBar.parent as? View ?: return
        val parentH = parent.height
        // Before layout the height is 0. The existing maxHeight is then left unchanged.
        if (parentH <= 0) return

        val density = resources.displayMetrics.density
        // Tab 栏与地址栏的实际高度，尚未测量时按默认值估算
        val tabBarH = binding.tabBar.height.takeIf { it > 0 } ?: (48 * density).toInt()
        val omniboxH = binding.omnibox.parent.let { (it as? View)?.height }
            ?.takeIf { it > 0 } ?: (72 * density).toInt()
        // 底部按钮区预留高度
        val buttonZoneH = (72 * density).toInt()

        val available = parentH - topInset - bottomInset - tabBarH - omniboxH - buttonZoneH
        // With density 2, a parent of 2000, insets 100 and 50, and unmeasured bars, available =
        // 2000−150−96−144−144 = 1466. A result of 200 is raised to 240, and a result of 0 or less
        // changes nothing.
        if (available > 0) {
            val minH = (120 * density).toInt()
            binding.recentSearchList.maxHeight = if (available < minH) minH else available
        }
    }

    fun updateRewardBanner() {
        val banner: View = binding.rewardBanner.root
        val repository = getRewardRepository()
        if (repository == null) {
            banner.visibility = View.GONE
            return
        }
        lifecycleScope.launch {
            val visible = repository.isBannerVisible()
            binding.rewardBanner.root.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun handleRewardIntent(intent: Intent?) {
        if (intent != null && intent.getBooleanExtra("extra_traffic_reward_focus", false)) {
            rewardFocus = true
            pendingUrl2 = intent.getStringExtra("extra_traffic_reward_type")
            // The extras are removed so the same Intent, if handled again, does not refocus the
            // banner.
            intent.removeExtra("extra_traffic_reward_focus")
            intent.removeExtra("extra_traffic_reward_type")
            // Without an active session only the flags are recorded here.
            if (sessionActive) updateRewardBanner()
        }
    }

    fun updateTranslationState() {
        if (!::browserMenu.isInitialized) return
        val tabId = if (sessionActive && !homeShowing) session.current().id else null
        // With no tab id, both flags are false.
        val isTranslated = tabId?.let { translationManager.tabs[it] }?.status == TranslationStatus.TRANSLATED
        val isBusy = tabId != null && translationManager.isBusy(tabId)
        lifecycleScope.launch {
            browserMenu.updateTranslationState(isTranslated, isBusy)
        }
    }

    fun copyToClipboard(s: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("url", s))
        // From Android 13 the system shows its own copy confirmation, so the toast would duplicate
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Toast.makeText(this, R.string.link_copied, Toast.LENGTH_SHORT).show()
        }
    }

    fun updateUpdateBadge() {
        val prefs = applicationContext.getSharedPreferences("app_update_badge", MODE_PRIVATE)
        val available = prefs.getInt("available_version_code", 0)
        val seen = prefs.getInt("seen_version_code", 0)
        // Missing keys read as 0, so no badge shows until a version above both 46 and the seen
        // code is stored.
        val showUpdate = available > 46 && available > seen
        if (::binding.isInitialized) {
            binding.updateBadge.visibility = if (showUpdate) View.VISIBLE else View.GONE
        }
        // 同步菜单中“检查更新”项上的角标
        if (::browserMenu.isInitialized) {
            browserMenu.findItemView(NavigationEvent.CHECK_UPDATE)?.let { view ->
                view.findViewById<View>(R.id.menu_action_badge)?.visibility =
                    if (showUpdate) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 加载已保存的快捷方式列表，未取到时返回备用列表
     */
    suspend fun loadMenuItems(): List<ShortcutItem>? =
        ShelfUpdater.loadItems(this) ?: fallbackList


    /**
     * 读取菜单布局并应用到 BrowserMenu：
     * 首次执行时把安全 DNS 移入可见列表（位于广告拦截之后），
     * 音乐功能关闭时隐藏对应菜单项。
     */
    suspend fun applyDnsSettings() {
        if (!::browserMenu.isInitialized) return
        val visibleRaw = settingsRepo.dataStore.data.map { it[SettingsRepository.MENU_VISIBLE] ?: "" }.first()
        val hiddenRaw = settingsRepo.dataStore.data.map { it[SettingsRepository.MENU_HIDDEN] ?: "" }.first()
        var layout = MenuLayouts.parse(visibleRaw, hiddenRaw)

        val migrated = settingsRepo.dataStore.data.map { it[SettingsRepository.SECURE_DNS_MIGRATED] ?: false }.first()
        if (!migrated) {
            val secureDns = NavigationEvent.SECURE_DNS
            val original = layout
            // Nothing changes when the item is already visible, or when it is neither hidden nor a
            // default item. Only a hidden or default-but-absent item is moved.
            val updated = if (original.visibleItems.contains(secureDns) ||
                !original.hiddenItems.contains(secureDns) && !MenuLayouts.defaultItems.contains(secureDns)
            ) {
                original
            } else {
                val visible = ArrayList(original.visibleItems)
                val hidden = ArrayList(original.hiddenItems)
                hidden.remove(secureDns)
                val adblockIndex = visible.indexOf(NavigationEvent.ADBLOCK).takeIf { it >= 0 }
                if (adblockIndex != null) {
                    // The item goes right after ADBLOCK, so [A, ADBLOCK, B] becomes [A, ADBLOCK,
                    // SECURE_DNS, B]. Without ADBLOCK it is appended.
                    visible.add(adblockIndex + 1, secureDns)
                } else {
                    visible.add(secureDns)
                }
                MenuLayout(visible, hidden)
            }

            if (updated != original) {
                layout = updated
                // 仅当已保存过自定义布局时才写回，否则沿用原布局
                val hasSaved =
                    settingsRepo.dataStore.data.map { it[SettingsRepository.MENU_VISIBLE] ?: "" }.first().isNotBlank() ||
                        settingsRepo.dataStore.data.map { it[SettingsRepository.MENU_HIDDEN] ?: "" }.first().isNotBlank()
                if (hasSaved) {
                    val visibleText = layout.visibleItems.joinToString(",") { it.name }
                    val hiddenText = layout.hiddenItems.joinToString(",") { it.name }
                    settingsRepo.dataStore.edit { prefs ->
                        prefs[SettingsRepository.MENU_VISIBLE] = visibleText
                        prefs[SettingsRepository.MENU_HIDDEN] = hiddenText
                    }
                } else {
                    // With no saved layout, the moved item is dropped from memory too, and the
                    // default layout is shown as before.
                    layout = original
                }
            }

            // The flag is set even when nothing was moved or written, so this block runs at most
            // once per stored settings.
            settingsRepo.dataStore.edit { it[SettingsRepository.SECURE_DNS_MIGRATED] = true }
        }

        // 音乐功能开关
        val musicFeatureEnabled = applicationContext.getSharedPreferences("music_feature", MODE_PRIVATE)
            .getBoolean("enabled", true)

        // Items are matched by enum ordinal, so reordering NavigationEvent changes which item the
        // music flag hides. Only ordinal 32 can be removed.
        val items = layout.visibleItems.filter { item ->
            when (item.ordinal) {
                16, 28, 30 -> true
                32 -> musicFeatureEnabled
                else -> true
            }
        }

        browserMenu.setItems(items)
        updateBrowserMenu()
    }

    /**
     * 获取当前页面信息（URL + 标题），仅限 http/https 页面
     */
    fun getCurrentPage(): Pair<String, String>? {
        if (sessionActive && !homeShowing) {
            val tab = session.current()
            if (!AnalyticsState.isInternalUrl(tab.url)) {
                val url = tab.url
                if (url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)) {
                    val title = tab.title.ifBlank { url }
                    return Pair(url, title)
                }
            }
        }
        return null
    }

    /** 解析 Tab 显示标题（回退链：标题 → 传入文本或 URL → 默认文案），单行展示 */
    fun resolveTabTitle(tab: TabState, defaultTitle: String?): String {
        // A non-null but blank defaultTitle skips the URL and falls through to the untitled
        // string.
        val raw = tab.title.takeIf { it.isNotBlank() }
            ?: (defaultTitle ?: tab.url).takeIf { it.isNotBlank() }
            ?: getString(R.string.untitled_tab)
        // Only '\n' is replaced, and trimming runs after the replacement.
        return raw.replace('\n', ' ').trim()
    }

    /** 获取当前活跃 Tab 的 WebView */
    fun getCurrentWebView(): WebView? {
        if (!sessionActive) return null
        val tab = session.current()
        return webViews[tab.id]
    }

    // ===== 书签合并 =====

    /**
     * 将已保存的快捷方式与官方推荐条目合并（按规范化键或 URL 匹配）；
     * 未取到已保存列表时改用本地书签。
     *
     * @param officialItems 官方推荐条目
     * @return 合并后的条目列表，限制为 30 条
     */
    suspend fun mergeBookmarks(officialItems: List<ShortcutItem>): List<ShortcutItem> {
        // A null result falls back to local bookmarks. An empty list counts as loaded and returns
        // empty.
        val webItems = ShelfUpdater.loadItems(this)
        if (webItems != null) {
            val merged = if (officialItems.isEmpty()) {
                webItems
            } else {
                // Ids that normalize to null are left out. With duplicate keys, the last official
                // item wins, and the same holds for the URL map.
                val officialByKey = officialItems.mapNotNull { item ->
                    KeyNormalizer.normalize(item.id)?.let { key -> key to item }
                }.toMap()
                val officialByUrl = officialItems.associateBy { item ->
                    UrlStrings.simplify(item.url, item.url).trimEnd('/').lowercase(Locale.ROOT)
                }
                webItems.map { webItem ->
                    val category = webItem.category
                    val key = KeyNormalizer.normalize(webItem.id)
                    // A normalized id match takes priority over a URL match. URLs are compared
                    // without trailing slashes and case.
                    val officialItem = key?.let { officialByKey[it] }
                        ?: officialByUrl[UrlStrings.simplify(webItem.url, webItem.url).trimEnd('/').lowercase(Locale.ROOT)]
                    if (officialItem != null) {
                        webItem.copy(
                            id = KeyNormalizer.normalize(officialItem.id) ?: webItem.id,
                            iconUrl = officialItem.iconUrl ?: webItem.iconUrl,
                            timestamp = webItem.timestamp ?: officialItem.timestamp,
                            category = if (category != "user") "official" else category,
                            pinned = webItem.pinned || officialItem.pinned,
                        )
                    } else {
                        webItem
                    }
                }
            }
            // The cap applies after merging and keeps the saved order.
            return merged.take(30)
        }

        // 本地书签转换为用户快捷方式
        val localBookmarks = dataRepo.bookmarkDao.getAll()
        val userItems = localBookmarks.mapNotNull { bm ->
            if (AnalyticsState.isInternalUrl(bm.url)) null
            else ShortcutItem(
                ShelfUpdater.titleFor(bm.url),
                bm.title,
                bm.url,
                null,
                null,
                "user",
                false,
            )
        }

        return userItems.take(30)
    }
}
