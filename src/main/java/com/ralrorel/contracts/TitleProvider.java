package com.ralrorel.contracts;

/**
 * Interface to get title of the view
 */
public interface TitleProvider {
    /**
     * Method returns title of the view
     *
     * @return title of the view
     */
    CharSequence resolveTitle();
}
