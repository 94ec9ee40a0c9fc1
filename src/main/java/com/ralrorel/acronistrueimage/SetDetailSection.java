/*
 * Detail section backed by a set that the adapter reads as Pair elements: each one becomes one
 * row, with first as title and second as description.
 */
package com.ralrorel.acronistrueimage;

import java.util.Set;

class SetDetailSection extends DetailSection {
    private int iconRes;
    private Set items;

    public SetDetailSection(int iconRes, Set items) {
        this.iconRes = iconRes;
        this.items = items;
    }

    public int getIconRes() { return this.iconRes; }

    public Set getItems() { return this.items; }

    public int getItemCount() { return this.items.size(); }
}
