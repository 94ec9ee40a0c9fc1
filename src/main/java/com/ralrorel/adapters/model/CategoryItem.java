/*
 * A list entry that stands for a whole category rather than a concrete item. It passes null to
 * BrowseItem so that no category is resolved there, and it then stores the given category and a
 * checked state. It can be selected and checked but cannot be navigated into or browsed, and it
 * sorts and compares equal by category alone.
 */
package com.ralrorel.adapters.model;

public class CategoryItem extends BrowseItem {

    private boolean checked;

    public CategoryItem(ItemCategory category, boolean checked) {
        super(null);
        this.category = category;
        this.checked = checked;
    }

    @Override
    protected void resolveCategory() {
        // category is set in ctor
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isNavigable() {
        return false;
    }

    @Override
    public boolean toggleFlag(boolean selected) {
        // No flag is stored, and the argument is returned unchanged.
        return selected;
    }

    @Override
    public int compareTo(Object another) {
        return compareCategory((CategoryItem) another);
    }

    public int compareCategory(CategoryItem another) {
        // Sorts by enum declaration order; for example, comparing DESKTOP (3) with ARCHIVE (4)
        // gives -1.
        return category.ordinal() - another.getCategory().ordinal();
    }

    @Override
    public boolean equals(Object another) {
        return (another instanceof CategoryItem) && category.equals(((CategoryItem) another).category);
    }

    @Override
    public boolean isBrowsable() {
        return false;
    }
}
