/*
 * Row that chooses the continuous backup mode, read from and written to the shared Settings
 * object. The static modes map gives each mode its index in the dialog and its summary string.
 * indexOfMode and describeMode look a mode up, and modeForIndex searches the entries in reverse.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;

import com.ralrorel.engine.ContinuousBackup;
import com.ralrorel.engine.Settings;
import com.ralrorel.settings.items.TwoLineItem;

import java.util.Map;

import pt.ptempresas.cloudbackup.R;

public class ContinuousBackupItem extends TwoLineItem {

    private static Map<ContinuousBackup, Pair<Integer, Integer>> modes = new ContinuousBackupModes();

    private static String describeMode(Context context, ContinuousBackup mode) {
        // A mode missing from modes makes get return null, and this line throws.
        return context.getString(modes.get(mode).second);
    }

    private static ContinuousBackup modeForIndex(int index) {
        for (Map.Entry<ContinuousBackup, Pair<Integer, Integer>> entry : modes.entrySet()) {
            // Example: index 1 matches Disabled. An index with no match falls back to Always.
            if (entry.getValue().first == index) {
                return entry.getKey();
            }
        }
        return ContinuousBackup.Always;
    }

    private static int indexOfMode(ContinuousBackup mode) {
        return modes.get(mode).first;
    }

    private Context context;
    private Settings settings;

    public ContinuousBackupItem(Context context, Settings settings) {
        super(context.getString(R.string.continuous_backup), describeMode(context, settings.GetContinuousBackup()));

        this.context = context;
        this.settings = settings;
    }

    @Override
    public void recycleView(Context context, View view) {
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.continuous_backup)
			.setSingleChoiceItems(R.array.continuous_backup_array, indexOfMode(this.settings.GetContinuousBackup()),
                ContinuousBackupClickListener.create(this))
            .setNegativeButton(R.string.cancel_button, null)
            .create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    void onModeSelected(DialogInterface dialog, int which) {
        applyMode(modeForIndex(which));
        // A single-choice list stays open after a pick, so it is dismissed by hand.
        dialog.dismiss();
    }

    private void applyMode(ContinuousBackup mode) {
        // Writes the mode first, then shows its summary as the subtitle.
        this.settings.SetContinuousBackup(mode);
        setSubtitle(describeMode(context, mode));
    }

}
