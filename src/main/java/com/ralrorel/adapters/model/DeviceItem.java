/*
 * Wraps a device entry and classifies it when it is constructed. A name equal to the current
 * Device's ID makes it THIS, and any other name makes it MOBILE. The item is browsable but never
 * selectable, checked or navigable, and toggleFlag stores nothing. Items are compared by category
 * first and then by the wrapped item, both through ObjectUtils.compare.
 */
package com.ralrorel.adapters.model;

import android.text.TextUtils;

import com.ralrorel.browse.items.IAmItem;
import com.ralrorel.engine.Device;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.ObjectUtils;

public class DeviceItem extends BrowseItem {

    public static DeviceItem create(IAmItem item) {
        return new DeviceItem(item);
    }

    private DeviceItem(IAmItem item) {
        super(item);
    }

    @Override
    protected void resolveCategory() {
        try {
            category = TextUtils.equals(item.GetName(), Device.getInstance().GetID()) ? ItemCategory.THIS : ItemCategory.MOBILE;
        } catch (NativeBrowseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public boolean isNavigable() {
        return false;
    }

    @Override
    public boolean toggleFlag(boolean selected) {
        return false;
    }

    @Override
    public int compareTo(Object another) {
        return compareItems((DeviceItem) another);
    }

    public int compareItems(DeviceItem another) {
        // The wrapped item is consulted only when both entries have the same category.
        int compareResult = ObjectUtils.compare(category, another.category);
        if (compareResult == 0) {
            compareResult = ObjectUtils.compare(item, another.item);
        }
        return compareResult;
    }

    @Override
    public boolean isBrowsable() {
        return true;
    }
}
