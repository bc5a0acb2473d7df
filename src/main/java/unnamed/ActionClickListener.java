/*
 * Routes taps from many screens through one View.OnClickListener. The constructor captures two
 * objects and an integer kind. onClick then casts first and second to the types that kind expects
 * and performs that kind's action. Most kinds only forward the captured item to a callback held by
 * an adapter or row. A few do the work directly, such as copying a link to the clipboard, filling
 * the chat input or starting another activity. Nothing is checked when the listener is built, so a
 * kind paired with objects of other types fails with ClassCastException on the first click.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renviro.app.MainActivity;
import com.renviro.app.data.novel.NovelShelfEntity;
import com.renviro.app.ui.EditHomeSiteActivity;
import com.renviro.app.ui.NetworkOptimizeActivity;
import com.renviro.app.ui.ai.ChatGptActivity;
import com.renviro.app.ui.music.MusicActivity;
import com.renviro.browser.R;

import io.legado.app.data.entities.SearchBook;
import io.legado.app.help.book.CachedBookIndex;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 20 have their own case; any other value,
     * negatives included, falls to the default branch, which expects a Function1 and a
     * VpnLineItem.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionClickListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        // Fields are copied into locals on each click, and their meaning depends entirely on kind.
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0: {
                // For ordinary entries the handler receives the event after the menu is dismissed;
                // for the five toggle entries it receives it while the menu is still showing.
                NavigationEvent event = (NavigationEvent) first;
                BrowserMenu menu = (BrowserMenu) second;
                // Toggle entries keep the menu open; everything else closes it first.
                if (event != NavigationEvent.NIGHT && event != NavigationEvent.DESKTOP
                        && event != NavigationEvent.IMAGES
                        && event != NavigationEvent.ADBLOCK && event != NavigationEvent.JAVASCRIPT) {
                    menu.dismiss();
                }
                ((MenuActionHandler) menu.onAction).invoke(event);
                return;
            }
            case 1: {
                ChatItem item = (ChatItem) first;
                ChatGptActivity activity = (ChatGptActivity) second;
                int stableFlags = ChatGptActivity.stableFlags;
                // getClass() throws NullPointerException on a null item. Beyond that the item is
                // not used, and onOptionClicked receives no argument.
                item.getClass();
                activity.onOptionClicked();
                return;
            }
            case 2: {
                String text = (String) first;
                ChatGptActivity activity = (ChatGptActivity) second;
                int stableFlags = ChatGptActivity.stableFlags;
                // Blank text is ignored. Otherwise surrounding whitespace is removed, so "  hi "
                // becomes "hi" and the cursor is then placed at index 2, the end of the text.
                if (!StringsKt.isBlank(text)) {
                    String trimmed = StringsKt.trim(text).toString();
                    // The text is inserted only while no request is running and the screen reports
                    // both loaded and inputReady; in any other state the click does nothing.
                    if (trimmed.length() != 0 && !activity.requestRunning && activity.loaded && activity.inputReady) {
                        ChatBinding binding = activity.binding;
                        // Each access rechecks the lateinit binding and throws
                        // UninitializedPropertyAccessException naming "binding" if it was never
                        // assigned.
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null;
                        }
                        ((EditText) binding.inputEdit).setText(trimmed);
                        ChatBinding binding1 = activity.binding;
                        if (binding1 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null;
                        }
                        ((EditText) binding1.inputEdit).setSelection(trimmed.length());
                        ChatBinding binding2 = activity.binding;
                        if (binding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null;
                        }
                        ((EditText) binding2.inputEdit).requestFocus();
                        // Focus is requested after the text and selection are set, and haptic
                        // feedback plays on the action button rather than on the tapped view.
                        ChatBinding binding3 = activity.binding;
                        if (binding3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null;
                        }
                        ((View) binding3.actionButton).performHapticFeedback(3);
                    }
                }
                return;
            }
            // Kinds 3, 6, 9, 11 to 17, 19 and the default only hand the captured item to a
            // callback; that callback decides what the click means.
            case 3: {
                ((Function1) first).invoke((AssistantPreset) second);
                return;
            }
            case 4: {
                // This runs on a plain click despite the callback's name, passing the message text
                // and skipping blank messages.
                ChatMessage message = (ChatMessage) first;
                ChatAdapter chat = (ChatAdapter) second;
                String text = message.content;
                if (!StringsKt.isBlank(text)) {
                    chat.onLongClick.invoke(text);
                }
                return;
            }
            case 5: {
                Context context = (Activity) first;
                String url = ((DownloadLink) second).url;
                Object systemService = context.getSystemService("clipboard");
                // getClass() throws NullPointerException if getSystemService returns null, before
                // the cast is attempted.
                systemService.getClass();
                ((ClipboardManager) systemService).setPrimaryClip(ClipData.newPlainText("url", url));
                // The clip is labelled "url" and carries the raw link; a short toast then confirms
                // the copy.
                Toast.makeText(context, R.string.download_link_copied, Toast.LENGTH_SHORT).show();
                return;
            }
            case 6: {
                RowAdapter row = (RowAdapter) first;
                FeedbackResponse feedback = (FeedbackResponse) second;
                ((Function1) row.host).invoke(feedback);
                return;
            }
            case 7: {
                HomeShortcutAdapter adapter = (HomeShortcutAdapter) first;
                ShortcutItem item = (ShortcutItem) second;
                // compact acts as the edit-mode flag: false sends the item to onEvent, true opens
                // the editor for it.
                if (!adapter.compact) {
                    adapter.onEvent.invoke(item);
                } else {
                    // In edit mode a tap keeps the arrangement, leaves edit mode and opens the site
                    // in the editor; the grid reloads when the home page shows again.
                    MainActivity activity = adapter.onEvent.activity;
                    activity.flushPendingSession();
                    // The editor receives mode "edit" plus the site's id, title, url and category
                    // as extras.
                    Intent edit = new Intent(activity, EditHomeSiteActivity.class).putExtra("mode", "edit")
                            .putExtra("site_id", item.getId()).putExtra("title", item.title).putExtra("url", item.url)
                            .putExtra("category", item.getCategory());
                    // added_at is added only when a timestamp exists, unboxed to a long, so a
                    // missing time produces no extra instead of a null.
                    if (item.getTimestamp() != null) {
                        edit.putExtra("added_at", item.getTimestamp().longValue());
                    }
                    activity.startActivity(edit);
                }
                return;
            }
            case 8: {
                HomeShortcutAdapter adapter = (HomeShortcutAdapter) first;
                Function0 click = (Function0) second;
                // In compact mode the click is swallowed, so this element does nothing while
                // editing.
                if (!adapter.compact) {
                    click.invoke();
                }
                return;
            }
            case 9: {
                SiteListAdapter adapter = (SiteListAdapter) first;
                SiteQuery query = (SiteQuery) second;
                adapter.onQueryClick.invoke(query);
                return;
            }
            case 10: {
                MusicActivity activity = (MusicActivity) first;
                String text = (String) second;
                int stableFlags = MusicActivity.stableFlags;
                // The tapped text is handed to openItem unchanged.
                activity.openItem(text);
                return;
            }
            case 11: {
                MixedRowAdapter row = (MixedRowAdapter) first;
                IppPlaylistSummary summary = (IppPlaylistSummary) second;
                ((Function1) row.items).invoke(summary);
                return;
            }
            case 12: {
                NovelListAdapter adapter = (NovelListAdapter) first;
                CachedBookIndex index = (CachedBookIndex) second;
                ((Function1) adapter.onIndexClick).invoke(index);
                return;
            }
            case 13: {
                MixedRowAdapter row = (MixedRowAdapter) first;
                SearchBook book = (SearchBook) second;
                ((Function1) row.source).invoke(book);
                return;
            }
            case 14: {
                ShelfAdapter adapter = (ShelfAdapter) first;
                NovelShelfEntity entity = (NovelShelfEntity) second;
                adapter.onBookClick.invoke(entity);
                return;
            }
            case 15: {
                NovelListAdapter adapter = (NovelListAdapter) first;
                NovelEntry entry = (NovelEntry) second;
                ((Function1) adapter.onEntryClick).invoke(entry);
                return;
            }
            case 16: {
                MixedRowAdapter row = (MixedRowAdapter) first;
                SuggestionContent entry = (SuggestionContent) second;
                ((MenuActionHandler) row.source).invoke(entry);
                return;
            }
            case 17: {
                ((Function1) first).invoke((DnsEntry) second);
                return;
            }
            case 18: {
                // The bottom sheet is dismissed first. NetworkOptimizeActivity then starts with
                // tab 1, launched from the MainActivity held by the probe state.
                Dialog dialog = (BottomSheetDialog) first;
                DnsProbeState holder = (DnsProbeState) second;
                dialog.dismiss();
                MainActivity activity = (MainActivity) holder.activity;
                int stableFlags = NetworkOptimizeActivity.stableFlags;
                Intent intent = new Intent(activity, NetworkOptimizeActivity.class).putExtra("tab", 1);
                intent.getClass();
                activity.startActivity(intent);
                return;
            }
            case 19: {
                ((CallbackDispatcher) first).invoke((DnsEntry) second);
                return;
            }
            case 20: {
                // The wrapped listener gets the same view first. The sheet is closed with 1 only
                // after that listener returns, so an exception there leaves the sheet open.
                CloseableSheet sheet = (ActionSheet) first;
                ((View.OnClickListener) second).onClick(view);
                sheet.close(1);
                return;
            }
            default: {
                ((Function1) first).invoke((VpnLineItem) second);
                return;
            }
        }
    }
}
