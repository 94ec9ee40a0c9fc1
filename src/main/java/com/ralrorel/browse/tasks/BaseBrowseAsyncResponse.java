package com.ralrorel.browse.tasks;

import java.util.List;

/**
 * BaseBrowseAsyncResponse interface to receive async results
 */
public interface BaseBrowseAsyncResponse<T> {

    /**
     * Progress info about task
     *
     * @param progress any {@link Object}
     */
    void onProgress(T progress);

    /**
     * Items from data source
     *
     * @param items List of {@link Object} hierarchy
     * @param type any {@link Class}
     */
    void finishBrowse(List<T> items, Class type);
}
