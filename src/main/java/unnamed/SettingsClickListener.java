/*
 * Dispatches a settings screen click to one of thirteen actions chosen by caseIndex. Each case
 * works on the held SettingsActivity: some open another screen or a dialog, some read the
 * activity's view binding or repository, and others hand a task plus the activity's scope from
 * ShelfFactory.getScope to tw5.c. Cases that need binding or settingsRepo call
 * BindingChecks.throwUninitialized with the field's name when it is null.
 */
package unnamed;

import kotlin.text.StringsKt;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import com.renviro.app.MainActivity;
import com.renviro.app.ui.AdblockListsActivity;
import com.renviro.app.ui.CustomizeMenuActivity;
import com.renviro.app.ui.EchLogActivity;
import com.renviro.app.ui.FeedbackActivity;
import com.renviro.app.ui.SettingsActivity;
import com.renviro.browser.R;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.Dispatchers;

public final class SettingsClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; 0 to 11 select specific actions and any other value runs the settings
     * repository task in the default branch.
     */
    public final int caseIndex;

    public final SettingsActivity activity;
    
    public SettingsClickListener(SettingsActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (caseIndex) {
            case 0:
                SettingsActivity activity0 = this.activity;
                final int marker0 = SettingsActivity.INIT_MARKER;


                    // Confirms before anything is reset: only the OK button acts, through
                    // SettingsDialogListener case 0, while Cancel has no listener and just
                    // dismisses the dialog.
                    AlertDialog.Builder memoryCache = new AlertDialog.Builder(activity0);
                    memoryCache.setTitle(R.string.vpn_traffic_reset);
                    memoryCache.setMessage(R.string.vpn_traffic_reset_confirm);
                    memoryCache.setPositiveButton(android.R.string.ok, new SettingsDialogListener(activity0, 0));
                    memoryCache.setNegativeButton(android.R.string.cancel, null);
                    memoryCache.show();
                

                return;
            case 1:
                SettingsActivity activity1 = this.activity;


                    SettingsBinding binding = activity1.binding;
                    if (binding != null) {
                        Editable text = binding.domainListInput.getText();
                        // The domain text is read before the DNS URL, and both come from the same
                        // binding, which is checked for null again at each read.
                        final Set set = DomainMatcher.parse(text != null ? text.toString() : null);

                        SettingsBinding binding2 = activity1.binding;
                        if (binding2 != null) {
                            Editable text2 = binding2.dnsUrlInput.getText();
                            String url = text2 != null ? text2.toString() : null;

                            String url1 = url != null ? url : "";
                            String url2 = StringsKt.trim(url1).toString();
                            final String url3 = url2.length() == 0 ?
                                    "https://dns.example/dns-query" : url2;

                            // The parsed domains are applied to the activity right away, before
                            // the save button changes and before the task is handed off.
                            activity1.applyDomains(set);

                            SettingsBinding binding3 = activity1.binding;
                            if (binding3 != null) {
                                // Disabled before the task is passed on; nothing in this listener
                                // enables it again.
                                binding3.saveDnsButton.setEnabled(false);

                                tw5.c(ShelfFactory.getScope(activity1),
                                        null,
                                        null,
                                        new SuspendTask2(activity1, url1, set, url3, null, 17),
                                        3);
                            } else {
                                BindingChecks.throwUninitialized("binding");
                                throw null;
                            }
                        } else {
                            BindingChecks.throwUninitialized("binding");
                            throw null;
                        }
                    } else {
                        BindingChecks.throwUninitialized("binding");
                        throw null;
                    }

                return;
            case 2:
                SettingsActivity activity2 = this.activity;
                final int marker1 = SettingsActivity.INIT_MARKER;
                Dispatchers dispatcher2 = Dispatchers.INSTANCE;




                        // The save job goes to tw5.c with the IO dispatcher, then web storage is
                        // cleared on the clicking thread once that call returns; nothing here
                        // waits for the job.
                        tw5.c(ShelfFactory.getScope(activity2),
                                Dispatchers.getIO(),
                                null,
                                new SettingsSaveJob(activity2, null, 1),
                                2);

                        WebStorage.getInstance().deleteAllData();

                return;
            case 3:
                SettingsActivity activity3 = this.activity;
                final int marker2 = SettingsActivity.INIT_MARKER;
                Dispatchers dispatcher3 = Dispatchers.INSTANCE;


                    // Unlike the other tasks, this one is built without the activity; only the
                    // activity's scope ties it to the screen.
                    tw5.c(ShelfFactory.getScope(activity3),
                            Dispatchers.getIO(),
                            null,
                            new BackgroundTask(2, null, 3),
                            2);

                return;
            case 4:
                SettingsActivity activity4 = this.activity;
                final int marker3 = SettingsActivity.INIT_MARKER;


                    // Runs SettingsInitJob with no dispatcher given, unlike cases 2 and 3, which
                    // pass the IO dispatcher.
                    tw5.c(ShelfFactory.getScope(activity4),
                            null,
                            null,
                            new SettingsInitJob(activity4, null, 2),
                            3);

                return;
            case 5:
                SettingsActivity activity5 = this.activity;
                final int marker4 = SettingsActivity.INIT_MARKER;

                    // The toast is shown as soon as saveSettings(true) returns.
                    activity5.saveSettings(true);
                    Toast.makeText(activity5, R.string.settings_saved_toast, Toast.LENGTH_SHORT).show();

                return;
            case 6:
                SettingsActivity activity6 = this.activity;
                final int marker5 = SettingsActivity.INIT_MARKER;
                    activity6.startActivity(
                            new Intent(activity6, EchLogActivity.class));
                return;
            case 7:
                SettingsActivity activity7 = this.activity;
                final int marker6 = SettingsActivity.INIT_MARKER;

                    activity7.startActivity(new Intent(activity7, FeedbackActivity.class));
                return;
            case 8:
                SettingsActivity activity8 = this.activity;
                final int marker7 = SettingsActivity.INIT_MARKER;
                    Intent intent = new Intent(activity8, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task,
                    // removing screens above it and delivering this intent to it instead of
                    // stacking a new copy; settings then finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("extra_open_url", "https://browser.example/");
                    activity8.startActivity(intent);
                    activity8.finish();

                return;
            case 9:
                SettingsActivity activity9 = this.activity;
                final int marker8 = SettingsActivity.INIT_MARKER;
                boolean isDefault = DefaultBrowserHelper.isDefaultBrowser(activity9);
                final ActivityResultLauncher<Intent> prompt = activity9.defaultBrowserPrompt;

                    // An app that is already the default goes straight to the settings with no
                    // analytics and no change to defaultBrowserRequested.
                    if (isDefault) {
                        DefaultBrowserHelper.openDefaultBrowserSettings(activity9, prompt);
                    } else {
                        Map empty1 = Collections.emptyMap();

                        // Analytics errors of any kind are swallowed so the prompt still opens.
                        try {
                            AnalyticsManager2 analytics1 = AnalyticsManager2.INSTANCE;
                            AnalyticsManager2.trackEvent(activity9, "default_browser_prompt_shown", empty1);
                        } catch (Throwable e) {
                            // analytics failures must not block the prompt
                        }

                        // Set before the settings are opened, whether or not opening succeeds.
                        activity9.defaultBrowserRequested = true;

                        // The method label only feeds analytics; the same
                        // openDefaultBrowserSettings call follows either way. On API 29 or later
                        // with the role available but not held it is "role_request", so an Android
                        // 10 device in that state reports it, while API 28 reports "settings".
                        String method = "settings";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            RoleManager roleManager =
                                    activity9.getSystemService(RoleManager.class);
                            method = roleManager != null
                                    && RoleManagerCompat.isRoleAvailable(roleManager)
                                    && !RoleManagerCompat.isRoleHeld(roleManager)
                                    ? "role_request" : "settings";
                        }

                        boolean opened = DefaultBrowserHelper.openDefaultBrowserSettings(activity9, prompt);
                        // The second event is recorded only when opening succeeded.
                        if (opened) {
                            Map params = Collections.singletonMap("method", method);
                            params.getClass();

                            try {
                                AnalyticsManager2 analytics2 = AnalyticsManager2.INSTANCE;
                                AnalyticsManager2.trackEvent(activity9, "default_browser_settings_opened", params);
                            } catch (Throwable e) {
                                // analytics failures must not block the prompt
                            }
                        }
                    }

                return;
            case 10:
                SettingsActivity activity10 = this.activity;
                final int marker9 = SettingsActivity.INIT_MARKER;
                    activity10.startActivity(new Intent(activity10, AdblockListsActivity.class));

                return;
            case 11:
                SettingsActivity activity11 = this.activity;
                final int marker10 = SettingsActivity.INIT_MARKER;
                    activity11.startActivity(new Intent(activity11, CustomizeMenuActivity.class));

                return;
            default:
                SettingsActivity activity12 = this.activity;
                // Any caseIndex outside 0 to 11 lands here and needs settingsRepo set;
                // AdapterCallback case 5 on the activity is passed into the task with the
                // repository.
                final SettingsRepository repo = activity12.settingsRepo;
                if (repo != null) {
                    AdapterCallback onResult = new AdapterCallback(activity12, 5);

                    tw5.c(ShelfFactory.getScope(activity12),
                            null,
                            null,
                            new NovelSuspendTask(repo, activity12, onResult, null, 15),
                            3);
                } else {
                    BindingChecks.throwUninitialized("settingsRepo");
                    throw null;
                }

                return;
        }
    }
}
