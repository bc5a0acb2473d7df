/*
 * Serves as one click listener for many screens. The constructor stores a target object and an
 * integer action. onClick switches on that action, casts the target to the type that branch
 * expects, and runs that screen's click behaviour. A target whose runtime type does not match its
 * action fails with ClassCastException on the first click. Any action outside 0 to 12 falls to the
 * default branch, which treats the target as a RetentionDialog. Both fields are final, so an
 * instance performs the same action on every click.
 */
package unnamed;

import kotlin.text.StringsKt;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renviro.app.ui.CustomizeMenuActivity;
import com.renviro.app.ui.EchLogActivity;
import com.renviro.app.ui.EditHomeSiteActivity;
import com.renviro.app.ui.FeedbackActivity;
import com.renviro.app.ui.FeedbackDetailActivity;
import com.renviro.app.ui.MoreSitesActivity;
import com.renviro.app.ui.QrScanActivity;
import com.renviro.app.ui.novel.SourceVerifyActivity;
import com.renviro.browser.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Values 0 to 12 have their own cases, and every other value runs
     * the default branch.
     */
    public final int action;
    /**
     * Receives the click. Its runtime type must be the one the chosen case casts to.
     */
    public final Object target;

    public ClickDispatcher(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((ChatAdapter) this.target).onRetryClick.invoke();
                return;
            // Clears the field's text and then refreshes the end icon so it matches the now empty
            // field. Nothing happens when the layout has no edit text.
            case 1:
                TextInputLayout clearTextDelegate = (TextInputLayout) this.target;
                EditText editText = clearTextDelegate.getEditText();
                if (editText != null) {
                    Editable text = editText.getText();
                    // Focus goes back to the field only if the clicked view held focus, so
                    // clearing does not pull focus from elsewhere.
                    if (view.hasFocus()) {
                        clearTextDelegate.getEditText().requestFocus();
                    }
                    if (text != null) {
                        text.clear();
                    }
                    clearTextDelegate.refreshEndIconDrawableState();
                }
                return;
            // Restores the default menu layout, filtered through applyMusicFeatureFilter, but only
            // once the menu has loaded. It then marks the activity as changed and redraws. An
            // uninitialised adapter throws instead of being skipped.
            case 2:
                CustomizeMenuActivity customizeMenuActivity = (CustomizeMenuActivity) this.target;
                if (customizeMenuActivity.menuLoaded) {
                    MenuEntryAdapter adapter = customizeMenuActivity.adapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    adapter.submitItems(RemoteIppClient.applyMusicFeatureFilter(MenuLayouts.defaultLayout, customizeMenuActivity));
                    customizeMenuActivity.hasChanges = true;
                    customizeMenuActivity.refreshMenu();
                }
                return;
            case 3:
                ((PanelFragment) this.target).close();
                return;
            case 4:
                EchLogActivity echLogActivity = (EchLogActivity) this.target;
                echLogActivity.reloadLog();
                return;
            // Builds a new-feedback dialog with subject, contact and body inputs.
            case 5:
                FeedbackActivity feedbackActivity = (FeedbackActivity) this.target;
                View dialogView = feedbackActivity.getLayoutInflater().inflate(R.layout.dialog_feedback_new, null);
                TextInputEditText subjectInput = (TextInputEditText) dialogView.findViewById(R.id.edit_subject);
                TextInputEditText contactInput = (TextInputEditText) dialogView.findViewById(R.id.edit_contact);
                TextInputEditText bodyInput = (TextInputEditText) dialogView.findViewById(R.id.edit_body);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(feedbackActivity);
                dialogBuilder.setTitle(R.string.feedback_new);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                dialogBuilder.setPositiveButton(R.string.feedback_submit, null);
                AlertDialog dialog = dialogBuilder.create();
                dialog.setOnShowListener(new DialogShowHandler(dialog, subjectInput, bodyInput, contactInput, feedbackActivity, 2));
                dialog.show();
                return;
            // Submits a reply. The body is trimmed first, and an empty result only shows a toast.
            case 6:
                FeedbackDetailActivity feedbackDetailActivity = (FeedbackDetailActivity) this.target;
                DetailBinding binding = feedbackDetailActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Editable text2 = ((TextInputEditText) binding.bodyInput).getText();
                String str = "";
                if (text2 != null) {
                    str = text2.toString();
                }
                // For example, a body of "  hi  " is sent as "hi", while one of only spaces
                // becomes "" and is rejected below.
                String trim = StringsKt.trim(str).toString();
                if (trim.length() == 0) {
                    Toast.makeText(feedbackDetailActivity, R.string.feedback_body_required, Toast.LENGTH_SHORT).show();
                    return;
                }
                // While a submission is in flight, further clicks are ignored. The flag is set
                // before any work starts, so a quick second tap cannot launch a second coroutine.
                if (feedbackDetailActivity.submitting) {
                    return;
                }
                feedbackDetailActivity.submitting = true;
                // Any earlier submit job is cancelled before the counter is bumped and the new
                // coroutine is launched in the activity's lifecycle scope with the trimmed text.
                // The submit button stays disabled until other code enables it.
                Job job = feedbackDetailActivity.submitJob;
                if (job != null) {
                    job.cancel(null);
                }
                feedbackDetailActivity.submitCount++;
                DetailBinding binding2 = feedbackDetailActivity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((MaterialButton) binding2.submitButton).setEnabled(false);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(feedbackDetailActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BrowserSuspendTask(22, null, feedbackDetailActivity, trim));
                return;
            // Only a non-compact adapter runs its remove action, and in compact mode the click
            // does nothing.
            case 7:
                HomeShortcutAdapter homeShortcutAdapter = (HomeShortcutAdapter) this.target;
                if (!homeShortcutAdapter.compact) {
                    homeShortcutAdapter.removeAction.invoke();
                    return;
                }
                return;
            case 8:
                MoreSitesActivity moreSitesActivity = (MoreSitesActivity) this.target;
                // Opens EditHomeSiteActivity with the extra "mode" set to "add".
                moreSitesActivity.startActivity(new Intent(moreSitesActivity, (Class<?>) EditHomeSiteActivity.class).putExtra("mode", "add"));
                return;
            // Toggles password masking. If the field currently uses PasswordTransformationMethod,
            // masking is removed; otherwise it is applied.
            case 9:
                TextInputLayout passwordToggleDelegate = (TextInputLayout) this.target;
                TextView textView = passwordToggleDelegate.getEditText();
                if (textView != null) {
                    // The cursor position is read before the transformation is swapped and written
                    // back after it. A value of -1, meaning no selection, is not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordToggleDelegate.getEditText();
                    boolean masked = textView2 != null && (textView2.getTransformationMethod() instanceof PasswordTransformationMethod);
                    if (masked) {
                        passwordToggleDelegate.getEditText().setTransformationMethod(null);
                    } else {
                        passwordToggleDelegate.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordToggleDelegate.getEditText().setSelection(selectionEnd);
                    }
                    passwordToggleDelegate.refreshEndIconDrawableState();
                    return;
                }
                return;
            case 10:
                ((QrScanActivity) this.target).finish();
                return;
            case 11:
                // The banner is dismissed first and only then is its onDismissed callback invoked.
                DismissibleBanner banner = (DismissibleBanner) this.target;
                banner.dismiss();
                banner.onDismissed.invoke();
                return;
            case 12:
                ((SourceVerifyActivity) this.target).finish();
                return;
            // Every unlisted action, not only 13, ends up here.
            default:
                ((RetentionDialog) this.target).onConfirm.invoke();
                return;
        }
    }
}
