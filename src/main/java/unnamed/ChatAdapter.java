/*
 * RecyclerView adapter that shows a chat transcript as user and assistant bubbles taken from a
 * shared message list. getItemViewType picks the row type from each message's role, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the row, and the payload
 * overload refreshes only an assistant's body when it receives "body". Whether a position is still
 * streaming comes from the isTypingAt callback, and that answer controls the typing indicator,
 * text selection and action buttons. onViewRecycled cancels a pending copy-icon reset so that it
 * can't act on a reused holder.
 */
package unnamed;

import kotlin.text.StringsKt;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is shared with the caller and never copied, so the caller must send the matching
     * notify call after each change or positions will drift.
     */
    public final List messages;
    public final Function1 onCopyClick;
    public final Function0 onRetryClick;
    public final Function1 onLongClick;
    public final Function1 isTypingAt;
    public final ChatMarkdown markdownRenderer;

    public ChatAdapter(ArrayList messages, ChatMarkdown markdownRenderer, Function1 isTypingAt, Function1 onCopyClick, Function0 onRetryClick, Function1 onLongClick) {
        this.messages = messages;
        this.onCopyClick = onCopyClick;
        this.onRetryClick = onRetryClick;
        this.onLongClick = onLongClick;
        this.isTypingAt = isTypingAt;
        this.markdownRenderer = markdownRenderer;
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the exact role "user" gets type 1; every other role, including unknown ones, is
        // drawn as an assistant row (type 2).
        return Intrinsics.areEqual(((ChatMessage) this.messages.get(position)).role, "user") ? 1 : 2;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int actualWidth;
        final ChatMessage message = (ChatMessage) this.messages.get(position);

        if (holder instanceof UserMessageHolder) {
            final UserMessageHolder userHolder = (UserMessageHolder) holder;
            final TextView text = userHolder.messageText;
            text.setText(message.content);

            View previous = userHolder.itemView;
            ViewParent parent = previous.getParent();
            // The RecyclerView's width is used when the row is attached; otherwise the screen
            // width stands in for it.
            if (parent instanceof View) {
                actualWidth = ((View) parent).getWidth();
            } else {
                actualWidth = userHolder.itemView.getResources().getDisplayMetrics().widthPixels;
            }

            int maxWidth = actualWidth - userHolder.horizontalInset;
            int minWidth = text.getMinimumWidth();

            text.setMaxWidth(maxWidth < minWidth ? minWidth : maxWidth);

            View holderView = holder.itemView;
            // Accessibility reads the localized user label, a full-width colon and then the
            // message text.
            holderView.setContentDescription(holderView.getContext().getString(R.string.chatgpt_role_user) + "：" + message.content);

            text.setOnLongClickListener(new MessageLongClickListener(this, message, 0));
            return;
        }
        if (holder instanceof AssistantMessageHolder) {
            final AssistantMessageHolder assistantHolder = (AssistantMessageHolder) holder;

            bindAssistantMessage(assistantHolder, message, position);

            View footerView = assistantHolder.footerView;
            View retryView = assistantHolder.retryView;
            ImageButton copyButton = assistantHolder.copyButton;

            boolean isTyping = (Boolean) this.isTypingAt.invoke(Integer.valueOf(position));
            // Copy only makes sense once a finished, non-blank reply exists, so the buttons stay
            // hidden while isTypingAt reports streaming.
            boolean visible = !StringsKt.isBlank(message.content) && !isTyping;

            copyButton.setImageResource(R.drawable.ic_menu_copy);
            copyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The footer is also hidden on error messages, even when the copy button shows.
            footerView.setVisibility(visible && !message.isError ? View.VISIBLE : View.GONE);
            // Retry is offered only on the last message in the list, for example at position 4 of
            // a list of 5.
            retryView.setVisibility(visible && position == this.messages.size() - 1 ? View.VISIBLE : View.GONE);

            copyButton.setOnClickListener(new CopyClickListener(0, message, this, assistantHolder));
            retryView.setOnClickListener(new ClickDispatcher(this, 0));
            footerView.setOnClickListener(new ActionClickListener(message, this, 4));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // This forces an early NullPointerException if payloads is null.
        payloads.getClass();
        // A "body" payload rebinds only the assistant text and leaves the buttons and listeners
        // alone; any other payload, or a user row, falls back to a full bind.
        if (payloads.contains("body") && holder instanceof AssistantMessageHolder) {
            bindAssistantMessage((AssistantMessageHolder) holder, (ChatMessage) this.messages.get(position), position);
        } else {
            this.onBindViewHolder(holder, position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new UserMessageHolder(Objects.requireNonNull(layoutInflater.inflate(R.layout.item_chatgpt_user, parent, false)));
        }
        return new AssistantMessageHolder(Objects.requireNonNull(layoutInflater.inflate(R.layout.item_chatgpt_assistant, parent, false)));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        holder.getClass();
        if (holder instanceof AssistantMessageHolder) {
            AssistantMessageHolder assistantHolder = (AssistantMessageHolder) holder;
            ImageButton copyButton = assistantHolder.copyButton;

            // A copy-feedback runnable may still be posted on the button; removing it stops it
            // from changing the icon of the message that reuses this holder.
            Runnable runnable = assistantHolder.copyResetRunnable;
            if (runnable != null) {
                copyButton.removeCallbacks(runnable);
            }
            assistantHolder.copyResetRunnable = null;
            // The holder's generation counter is bumped on each recycle, marking work started
            // under the previous binding as belonging to an old binding.
            assistantHolder.bindGeneration++;
            copyButton.setImageResource(R.drawable.ic_menu_copy);
        }
    }

    /**
     * Fills only the body area of an assistant row, and is shared by the full bind and the "body"
     * payload bind.
     */
    public final void bindAssistantMessage(AssistantMessageHolder holder, ChatMessage msg, int position) {
        boolean typing = (Boolean) this.isTypingAt.invoke(Integer.valueOf(position));
        boolean empty = StringsKt.isBlank(msg.content);

        // The typing dots show only before the first text arrives; once content exists, the text
        // itself shows progress.
        holder.typingView.setVisibility((typing && empty) ? View.VISIBLE : View.GONE);
        holder.messageText.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Selection is off while streaming because the text keeps being replaced.
        holder.messageText.setTextIsSelectable(!typing && !empty);

        // Error text is shown raw in the error colour, without markdown rendering.
        if (msg.isError) {
            holder.messageText.setTextColor(holder.errorTextColor);
            holder.messageText.setText(msg.content);
        } else {
            holder.messageText.setTextColor(holder.textColor);
            if (!empty) {
                String markdown = msg.content;
                SpannableStringBuilder text = new SpannableStringBuilder(this.markdownRenderer.render(markdown));
                // If the renderer returns empty output for non-empty input, the raw markdown is
                // shown instead, so that a reply is never left blank.
                if (TextUtils.isEmpty((CharSequence) text) && !TextUtils.isEmpty(markdown)) {
                    text = new SpannableStringBuilder(markdown);
                }
                holder.messageText.setText((CharSequence) text, TextView.BufferType.SPANNABLE);
            }
            else {
                holder.messageText.setText("");
            }
        }
        holder.actionsView.setVisibility((empty || typing) ? View.GONE : View.VISIBLE);
    }
}
