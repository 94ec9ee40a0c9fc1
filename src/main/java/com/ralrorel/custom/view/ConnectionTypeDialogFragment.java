/*
 * Shows an alert dialog with a list of connection choices read from a string array, and stores the
 * chosen choice in the engine when OK is pressed. onCreateDialog injects the engine service API
 * into storage before it builds the list. Item clicks update selectedIndex. onOkClicked maps that
 * index through connectionTypeMap to a reachability value, sets the value on the engine's
 * reachability inspector and records a preference flag. The Runnable given to setOnOkListener runs
 * after that, whether or not the engine step succeeded.
 */
package com.ralrorel.custom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsDialogFragment;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.Network;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.AppHelper;

import java.util.Arrays;
import java.util.List;

import pt.ptempresas.cloudbackup.R;

/**
 * Dialog for choosing the connection type used for backups.
 */

public class ConnectionTypeDialogFragment extends AnalyticsDialogFragment {

    private Runnable onOkListener;

    /**
     * The string array's entries are matched to these values by list position: 0 gives CELLULAR
     * and 1 gives WIFI. A position with no entry makes get() return null.
     */
    private SparseArray<Network.Reachability.Value> connectionTypeMap = new SparseArray<Network.Reachability.Value>()
    {
        {
            put(0, Network.Reachability.Value.CELLULAR);
            put(1, Network.Reachability.Value.WIFI);
        }
    };

    /**
     * Starts at position 1 (WIFI), which is checked in the list when the dialog is built. The
     * value is not read from savedInstanceState.
     */
    private int selectedIndex = 1;

    EngineServiceApi storage;

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_listview, null);

        // Injection fills storage, which onOkClicked needs. It runs again each time the dialog is
        // created.
        AppContext.getAppComponent().inject(this);

        TextView headerText = (TextView) dialogLayout.findViewById(R.id.headerText);
        headerText.setText(getString(R.string.connection_type));
        dialogLayout.findViewById(R.id.contentText).setVisibility(View.GONE);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.connection_type_choice, R.id.connectionType,
                getConnectionTypes(getContext(), R.array.connection_for_backup_array));

        ListView listView = (ListView) dialogLayout.findViewById(android.R.id.list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClicked);
        // Checks the row at the current selectedIndex, so the list opens with the last tapped or
        // default choice marked.
        listView.setItemChecked(selectedIndex, true);

        return new AlertDialog.Builder(getActivity())
                .setView(dialogLayout)
                .setPositiveButton(getString(R.string.ok), this::onOkClicked)
                .create();
    }

    void onItemClicked(AdapterView adapterView, View view, int pos, long id)
    {
        selectedIndex = pos;
    }

    void onOkClicked(DialogInterface dialogInterface, int i)
    {
        try {
            // Engine failures are only logged. The flag is then not set, so the choice does not count
            // as made when the setting was not stored; the listener still runs.
            Network.Reachability mode = new Network.Reachability(connectionTypeMap.get(selectedIndex));
            storage.getEngine().getReachabilityInspector().Set(mode);
            AppHelper.putBooleanSharedPreference("connection_type_set_flag", true);

        } catch (EngineNullException e) {
            e.printStackTrace();
        }

        if(onOkListener != null)
            onOkListener.run();
    }

    public void setOnOkListener(Runnable listener)
    {
        onOkListener = listener;
    }

    /**
     * Wraps the resource array in a fixed-size list. The adapter shows the entries in resource
     * order, and that order must match the keys in connectionTypeMap.
     */
    private static List<String> getConnectionTypes(Context context, int connectionTypesArrayId) {
        return Arrays.asList(context.getResources().getStringArray(connectionTypesArrayId));
    }
}
