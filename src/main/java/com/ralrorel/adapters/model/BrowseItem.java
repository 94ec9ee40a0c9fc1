package com.ralrorel.adapters.model;

import com.ralrorel.browse.items.IAmItem;

/**
 * Base for browse list entries. The category starts as UNKNOWN and is resolved from the wrapped
 * item.
 */
public abstract class BrowseItem<T extends IAmItem> implements Comparable {
    T item;
    ItemCategory category = ItemCategory.UNKNOWN;
    private String label;

    BrowseItem(T item) {
        this.item = item;
        // resolveCategory runs inside this constructor, before subclass field initializers. It
        // must not rely on subclass fields, and it is skipped when item is null.
        if (item != null) {
            resolveCategory();
        }
        // The label is reset after resolveCategory, so any label set there is lost.
        label = "";
    }

    public T getItem() {
        return item;
    }

    public ItemCategory getCategory() {
        return category;
    }

    public abstract boolean isSelectable();

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public abstract void setChecked(boolean checked);

    /**
     * Sets a flag to be used implementation-wide to learn additional info about items in the view.
     *
     * @param selected true as flag: BROWSABLE for DESKTOP
     * @return previous value of the flag
     */
    public abstract boolean toggleFlag(boolean selected);

    public abstract boolean isChecked();

    public abstract boolean isNavigable();

    public abstract boolean isBrowsable();

    protected abstract void resolveCategory();
}
