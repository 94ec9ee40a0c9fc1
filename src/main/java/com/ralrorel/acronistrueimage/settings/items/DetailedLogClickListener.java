/*
 * Forwards check-state changes of the detailed-log check box to DetailedLogItem.onCheckedChanged.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.widget.CompoundButton;

final class DetailedLogClickListener implements CompoundButton.OnCheckedChangeListener {
    private final DetailedLogItem item;

    private DetailedLogClickListener(DetailedLogItem item) {
        this.item = item;
    }

    public static CompoundButton.OnCheckedChangeListener create(DetailedLogItem item) {
        return new DetailedLogClickListener(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.item.onCheckedChanged(buttonView, isChecked);
    }
}
