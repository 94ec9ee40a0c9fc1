/*
 * Categories of browse items; CategoryItem orders them by declaration position, so reordering
 * these constants changes its sort order.
 */
package com.ralrorel.adapters.model;

public enum ItemCategory {

    UNKNOWN,
    THIS,
    MOBILE,
    DESKTOP,
    ARCHIVE,
    SYNC

}
