/*
 * Row with a check box that turns extended logging on and off. createView sets the box from the
 * current LogUtils state and then attaches the listener. A change writes the new value to LogUtils
 * and to Settings.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrorel.engine.Settings;
import com.ralrorel.settings.items.TextItem;
import com.ralrorel.utils.LogUtils;

import pt.ptempresas.cloudbackup.R;

public class DetailedLogItem extends TextItem {
    /**
     * Set only in createView; recycleView throws if it runs before createView.
     */
    private CompoundButton checkBox;
    private Settings settings = null;

    public DetailedLogItem(Context context, Settings settings) {
        super(context.getString(R.string.detailed_log_messages));
        this.settings = settings;
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.settings_checkbox, parent, false);
        this.checkBox = (CompoundButton)view.findViewById(R.id.detailedLogCheckBox);
        this.checkBox.setText(getText());
        this.checkBox.setChecked(LogUtils.GetExtendingLogging());
        // Attached after setChecked, so setting the initial state does not write anything back.
        this.checkBox.setOnCheckedChangeListener(DetailedLogClickListener.create(this));

        return view;
    }

    void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        applyLogging(buttonView);
    }

    @Override
    public void recycleView(Context context, View view) {
        // The toggle fires the check listener, so a row tap goes through the same applyLogging
        // path as tapping the box itself.
        this.checkBox.toggle();
    }

    private void applyLogging(CompoundButton checkBox) {
        LogUtils.SetExtendingLogging(checkBox.isChecked());
        this.settings.SetExtendingLogging(checkBox.isChecked());
    }
}
