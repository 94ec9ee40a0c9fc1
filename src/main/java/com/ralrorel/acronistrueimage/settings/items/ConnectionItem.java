/*
 * Row that sets which network backups may use. The dialog preselects index 0 for CELLULAR and
 * index 1 for anything else. A selection maps index 0 back to CELLULAR and any other index to
 * WIFI, passes it to the controller's reachability inspector, and updates the subtitle.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ralrorel.engine.control.EngineController;
import com.ralrorel.engine.Network;
import com.ralrorel.settings.items.TwoLineItem;

import pt.ptempresas.cloudbackup.R;

public class ConnectionItem extends TwoLineItem {
    private EngineController listener;
    private Network.Reachability.Value reachability;

    public ConnectionItem(Context context, Network.Reachability.Value reachability, EngineController listener) {
        super(context.getString(R.string.connection_for_backup), describeConnection(context, reachability));

        this.listener = listener;
        this.reachability = reachability;
    }

    @Override
    public void recycleView(Context context, View view) {
        // The code treats index 0 as cellular and index 1 as Wi-Fi, so connection_for_backup_array
        // has to list them in that order.
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.connection_for_backup)
            .setSingleChoiceItems(R.array.connection_for_backup_array,
                this.reachability == Network.Reachability.Value.CELLULAR ? 0 : 1,
                ConnectionClickListener.create(this, context))
            .setNegativeButton(R.string.cancel_button, null)
            .create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    void onConnectionSelected(Context context, DialogInterface dialog, int which) {
        this.reachability = which == 0 ? Network.Reachability.Value.CELLULAR : Network.Reachability.Value.WIFI;
        // listener is the EngineController that SettingsFragment received in onAttach.
        this.listener.getReachabilityInspector().Set(new Network.Reachability(this.reachability));
        setSubtitle(describeConnection(context, this.reachability));
        // A single-choice list does not close on selection, so the dialog is dismissed here.
        dialog.dismiss();
    }

    private static String describeConnection(Context context, Network.Reachability.Value reachability) {
        // Only WIFI gets the Wi-Fi-only summary; CELLULAR and any other value get the
        // Wi-Fi-and-cellular one.
        return reachability == Network.Reachability.Value.WIFI ?
            context.getString(R.string.backup_using_wifi_only_summary) :
            context.getString(R.string.backup_using_wifi_cellular_summary);
    }
}
