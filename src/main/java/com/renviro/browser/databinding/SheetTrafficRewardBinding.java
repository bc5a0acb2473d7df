/*
 * Holds the reward sheet's root LinearLayout and its three child views. Only bind builds the
 * holder, because the constructor is private. bind looks each view up by id in turn and creates
 * the holder only when all three are found. getRoot returns the root view that was passed to bind.
 */
package com.renviro.browser.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renviro.browser.R;

/** View binding of res/layout/sheet_traffic_reward.xml (the reward detail sheet). */
public final class SheetTrafficRewardBinding {
    public final LinearLayout rootView;
    public final SwitchMaterial switchRewardReminder;
    public final TextView textRewardSheetLedger;
    public final TextView textRewardSheetSummary;

    private SheetTrafficRewardBinding(LinearLayout rootView, SwitchMaterial switchRewardReminder,
            TextView textRewardSheetLedger, TextView textRewardSheetSummary) {
        this.rootView = rootView;
        this.switchRewardReminder = switchRewardReminder;
        this.textRewardSheetLedger = textRewardSheetLedger;
        this.textRewardSheetSummary = textRewardSheetSummary;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SheetTrafficRewardBinding bind(View rootView) {
        // id is set before each lookup so that, when a view is missing, the error names the id
        // that failed. For example, a missing ledger text leaves id at text_reward_sheet_ledger.
        int id = R.id.switch_reward_reminder;
        SwitchMaterial switchRewardReminder = rootView.findViewById(id);
        if (switchRewardReminder != null) {
            id = R.id.text_reward_sheet_ledger;
            TextView textRewardSheetLedger = rootView.findViewById(id);
            if (textRewardSheetLedger != null) {
                id = R.id.text_reward_sheet_summary;
                TextView textRewardSheetSummary = rootView.findViewById(id);
                if (textRewardSheetSummary != null) {
                    // The root is cast without a check, so a root of any other view type throws
                    // ClassCastException.
                    return new SheetTrafficRewardBinding((LinearLayout) rootView, switchRewardReminder,
                            textRewardSheetLedger, textRewardSheetSummary);
                }
            }
        }
        // Reached only after a lookup returns null.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
