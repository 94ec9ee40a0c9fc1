/*
 * Detail section backed by a map: each entry becomes one row, with the key as title and the value
 * as description, under one icon.
 */
package com.ralrorel.acronistrueimage;

import java.util.Map;

class MapDetailSection extends DetailSection {
    private int iconRes;
    private Map map;

    public MapDetailSection(int iconRes, Map map) {
        this.iconRes = iconRes;
        this.map = map;
    }

    public int getIconRes() { return this.iconRes; }

    public Map getMap() { return this.map; }

    public int getItemCount() { return this.map.size(); }
}
