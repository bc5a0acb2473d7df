/*
 * Feeds newly typed text of an EditText to the shared EmojiProcessor as the text changes.
 * onTextChanged processes the inserted range when the processor reports load state 1. For states 0
 * and 3 it instead registers one lazily created EmojiReplaceCallback with the processor.
 * reprocessText runs the processor over a whole field and then restores its selection.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

/** {@code TextWatcher} which applies spans to the emojis contained in the {@code EditText}. */
public final class EmojiTextWatcher implements TextWatcher {
  public final EditText mEditText;
  public EmojiReplaceCallback mEmojiReplaceCallback;
  public boolean mEnabled;

  public EmojiTextWatcher(EditText editText) {
    mEditText = editText;
    mEnabled = true;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {
    // intentional no-op
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int after) {
    if (mEditText.isInEditMode()) {
      return;
    }
    // Changes that remove more characters than they insert are skipped, as is any text that cannot
    // carry spans.
    final boolean shouldProcess = mEnabled && EmojiProcessor.instance != null &&
        (before <= after) && (charSequence instanceof Spannable);
    if (!shouldProcess) {
      return;
    }

    final int emojiReplaceStrategy = EmojiProcessor.get().getLoadState();
    switch (emojiReplaceStrategy) {
      case 3:
        EmojiProcessor.get().registerInitCallback(getCallback());
        break;
      case 0:
        EmojiProcessor.get().registerInitCallback(getCallback());
        break;
      case 1:
        final Spannable spannable = (Spannable) charSequence;
        // Only the after characters inserted at start are processed; typing 2 characters at offset
        // 5 covers 5 to 7.
        EmojiProcessor.get().process(spannable, start, start + after);
        break;
      default: break;
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // intentional NOP
  }

  private EmojiReplaceCallback getCallback() {
    // Created once and reused, so repeated registrations pass the same callback object.
    if (mEmojiReplaceCallback == null) {
      mEmojiReplaceCallback = new EmojiReplaceCallback(mEditText);
    }
    return mEmojiReplaceCallback;
  }

  public static void reprocessText(final EditText editText, final int emojiReplaceStrategy) {
    if (emojiReplaceStrategy != 1 || editText == null || !editText.isAttachedToWindow()) {
      return;
    }

    final Editable editable = editText.getEditableText();
    // Read before processing so the selection can be put back afterwards; a missing end reads as
    // -1, and only the valid ends are restored.
    final int selectionStart = Selection.getSelectionStart(editable);
    final int selectionEnd = Selection.getSelectionEnd(editable);

    EmojiProcessor.get().process(editable, 0, editable == null ? 0 : editable.length());

    if (selectionStart >= 0 && selectionEnd >= 0) {
      Selection.setSelection(editable, selectionStart, selectionEnd);
    } else if (selectionStart >= 0) {
      Selection.setSelection(editable, selectionStart);
    } else if (selectionEnd >= 0) {
      Selection.setSelection(editable, selectionEnd);
    }
  }
}
