/*
 * Each constant pairs a menu item with its label string resource and its icon drawable resource,
 * both exposed to Java callers as plain fields through @JvmField. The number after each constant
 * is its ordinal: inserting a constant anywhere but after EXIT shifts every later ordinal, and
 * renaming one breaks any saved layout that holds the old name.
 */
package unnamed

import com.renviro.browser.R

/**
 * The browser menu's items. The order is part of the contract: MenuActionHandler switches on the
 * ordinal (kind 6 runs an item, kind 7 its long-press action), the music flag hides ordinal 32, and
 * the customised menu layout stores the names.
 */
enum class NavigationEvent(@JvmField val labelRes: Int, @JvmField val iconRes: Int) {
    /**
     * Many items, starting with NIGHT, share the generic ic_menu_action icon, so iconRes alone
     * does not tell items apart; labelRes is the field that does.
     */
    NIGHT(R.string.nav_event_night, R.drawable.ic_menu_action),  // 0
    BOOKMARKS(R.string.nav_event_bookmarks, R.drawable.ic_menu_bookmark),  // 1
    HISTORY(R.string.nav_event_history, R.drawable.ic_menu_history),  // 2
    DOWNLOADS(R.string.nav_event_downloads, R.drawable.ic_menu_action),  // 3
    DESKTOP(R.string.nav_event_desktop, R.drawable.ic_menu_action),  // 4
    RELOAD(R.string.nav_event_reload, R.drawable.ic_menu_action),  // 5
    FIND_IN_PAGE(R.string.nav_event_find_in_page, R.drawable.ic_menu_action),  // 6
    SHARE(R.string.nav_event_share, R.drawable.ic_menu_action),  // 7
    /**
     * ADD_BOOKMARK reuses BOOKMARKS' icon, so only the label separates the two in the menu.
     */
    ADD_BOOKMARK(R.string.nav_event_add_bookmark, R.drawable.ic_menu_bookmark),  // 8
    SETTINGS(R.string.nav_event_settings, R.drawable.ic_menu_action),  // 9
    COPY_LINK(R.string.nav_event_copy_link, R.drawable.ic_menu_copy),  // 10
    NEW_TAB(R.string.nav_event_new_tab, R.drawable.ic_menu_action),  // 11
    FULLSCREEN(R.string.nav_event_fullscreen, R.drawable.ic_menu_action),  // 12
    IMAGES(R.string.nav_event_images, R.drawable.ic_menu_image),  // 13
    ADBLOCK(R.string.nav_event_adblock, R.drawable.ic_menu_action),  // 14
    PIN_SHORTCUT(R.string.nav_event_pin_shortcut, R.drawable.ic_menu_action),  // 15
    CHECK_UPDATE(R.string.nav_event_check_update, R.drawable.ic_menu_action),  // 16
    CUSTOMIZE_MENU(R.string.nav_event_customize_menu, R.drawable.ic_menu_action),  // 17
    QR_SCAN(R.string.nav_event_qr_scan, R.drawable.ic_shortcut_scan),  // 18
    SITE_SETTINGS(R.string.nav_event_site_settings, R.drawable.ic_menu_action),  // 19
    ADD_TO_HOME(R.string.nav_event_add_to_home, R.drawable.ic_menu_action),  // 20
    CLOSE_TAB(R.string.nav_event_close_tab, R.drawable.ic_menu_action),  // 21
    OPEN_EXTERNAL(R.string.nav_event_open_external, R.drawable.ic_menu_action),  // 22
    JAVASCRIPT(R.string.nav_event_javascript, R.drawable.ic_menu_action),  // 23
    PRINT(R.string.nav_event_print, R.drawable.ic_menu_action),  // 24
    VIEW_SOURCE(R.string.nav_event_view_source, R.drawable.ic_menu_action),  // 25
    FEEDBACK(R.string.nav_event_feedback, R.drawable.ic_home_feedback),  // 26
    CLEAR_DATA(R.string.nav_event_clear_data, R.drawable.ic_menu_action),  // 27
    SECURE_DNS(R.string.nav_event_secure_dns, R.drawable.ic_menu_action),  // 28
    ADBLOCK_LISTS(R.string.nav_event_adblock_lists, R.drawable.ic_menu_action),  // 29
    NOVEL(R.string.nav_event_novel, R.drawable.ic_home_novel),  // 30
    AI_CHAT(R.string.nav_event_ai_chat, R.drawable.ic_home_chatgpt),  // 31
    /**
     * Moving MUSIC off ordinal 32, or putting another item at 32, changes which item the music
     * flag hides.
     */
    MUSIC(R.string.nav_event_music, R.drawable.ic_home_music),  // 32
    /**
     * SUMMARIZE shows the same icon as AI_CHAT, so the two differ only by label.
     */
    SUMMARIZE(R.string.nav_event_summarize, R.drawable.ic_home_chatgpt),  // 33
    TRANSLATE_PAGE(R.string.nav_event_translate_page, R.drawable.ic_menu_action),  // 34
    EXIT(R.string.nav_event_exit, R.drawable.ic_menu_action),  // 35
    /**
     * The semicolon closes the constant list; the enum declares no further members.
     */
    ;
}
