/*
 * Opens a dialog pre-filled with the current router server. "Change" passes the typed text to
 * setServer, "Default" passes null, and "Cancel" does nothing. setServer stores the value through
 * AppContext, then registers this item as an application observer before asking the engine to log
 * out. The engine field is filled by the app component inside recycleView, so it is only set once
 * the dialog has been shown.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.settings.items.TwoLineItem;
import com.ralrorel.utils.LogUtils;

import pt.ptempresas.cloudbackup.R;

/**
 * Debug row for editing the router server. After a change the engine signs out, and the
 * process exits once it reports SignedOut.
 */
public class ChangeServerItem extends TwoLineItem
    implements ApplicationObserver {

    private final static String tag = VersionMenuItem.class.getName();

    /**
     * Package-private so ChangeServerItemMembersInjector can assign it. It is null until
     * recycleView runs the injection.
     */
    EngineServiceApi engine;

    private ApplicationObserver observer;

    public ChangeServerItem() {
        // The subtitle shows the server as it was when the row was built.
        super("Change server", AppContext.getRouterServer());
    }

    @Override
    public void recycleView(Context context, View view) {
        EditText editText = new EditText(context);
        Resources resources = context.getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.drawable_padding);
        editText.setPadding(padding, padding, padding, padding);
        editText.setText(AppContext.getRouterServer());

        // Must run before either dialog button can reach setServer, which dereferences engine.
        AppContext.getAppComponent().inject(this);

        new AlertDialog.Builder(context)
            .setTitle("Global router server")
            .setView(editText)
            .setPositiveButton("Change", ChangeServerClickListener.create(this, editText))
            .setNeutralButton("Default", DefaultServerClickListener.create(this))
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * dialog and which are not used here. The AlertDialog closes itself after a button click.
     */
    void onServerEntered(EditText editText, DialogInterface dialog, int which) {
        setServer(editText.getText().toString());
    }

    void onServerDefault(DialogInterface dialog, int which) {
        // null is handed to AppContext.setRouterServer; AppContext decides what it means.
        setServer(null);
    }

    private void setServer(String server) {
        observer = this;
        AppContext.setRouterServer(server);

        try {
            // The observer is added before logOut, so state changes caused by the sign-out
            // reach onStateChanged.
            engine.addApplicationObserver(observer);
            engine.getEngine().logOut();
        } catch (EngineNullException e) {
            // If the engine is unavailable, the new server is already stored, but no sign-out
            // follows, so the process keeps running.
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(NativeApplicationObserver.ApplicationState state) {
        // Every state other than SignedOut is ignored.
        if (state.Current == NativeApplicationObserver.ApplicationState.Value.SignedOut) {
            observer = null;
            LogUtils.i(tag, "!!! System.exit(0) !!!");
            System.exit(0);
        }
    }
}
