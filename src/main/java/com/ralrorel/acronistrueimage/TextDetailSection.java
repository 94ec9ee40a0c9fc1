/*
 * Stores an icon resource, a title and a description given once to the constructor, and hands them
 * back through getters that return the two strings as CharSequence.
 */
package com.ralrorel.acronistrueimage;

/**
 * One row with an icon, a title and a description.
 */
class TextDetailSection extends DetailSection {
    private int iconRes;
    private String title;
    private String description;

    public TextDetailSection(int iconRes, String title, String description) {
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
    }

    public int getIconRes() { return this.iconRes; }

    public CharSequence getTitle() { return this.title; }

    public CharSequence getDescription() { return this.description; }

    /**
     * The count stays 1 whatever the title and description hold, even null.
     */
    public int getItemCount() { return 1; }
}
