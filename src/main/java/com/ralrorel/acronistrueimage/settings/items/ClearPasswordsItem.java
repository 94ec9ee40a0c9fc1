/*
 * Row that asks for confirmation and, on Yes, asks the engine to clean up stored archive
 * passwords. The engine is injected in the constructor, so it is set before any click.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.settings.items.TextItem;
import com.ralrorel.utils.LogUtils;

import pt.ptempresas.cloudbackup.R;

public class ClearPasswordsItem extends TextItem {

    private final static String tag = ClearPasswordsItem.class.getName();

    EngineServiceApi engine;

    private Context context;

    public ClearPasswordsItem(Context context) {
        super(context.getString(R.string.clear_passwords));

        // Injection runs while the rows are being built, not when clicked.
        AppContext.getAppComponent().inject(this);

        this.context = context;
    }

    @Override
    public void recycleView(Context context, View view) {
        // Uses the context stored at construction, not the one passed to this method.
        AlertDialog dialog = new AlertDialog.Builder(this.context)
            .setMessage(R.string.clear_passwords_question)
            .setPositiveButton(R.string.yes, ClearPasswordsClickListener.create(this))
            .setNegativeButton(R.string.no, null)
            .create();

        // A touch outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    void onClearConfirmed(DialogInterface dialog, int which) {
        this.clearPasswords();
    }

    private void clearPasswords() {
        try {
            this.engine.getEngine().cleanUpArchivePasswords();
        } catch (EngineNullException e) {
            // A failure is only logged; the user gets no message.
            LogUtils.e(tag, "clearPasswords", e);
        }
    }
}
