/*
 * Base for sections; getItemCount sets how many rows the adapter builds.
 */
package com.ralrorel.acronistrueimage;

abstract class DetailSection {
    public abstract int getItemCount();
}
