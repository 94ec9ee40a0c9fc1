/*
 * Contract with a single no-argument refresh operation and no result.
 */
package com.ralrorel.contracts;

public interface Refreshable {
    void refresh();
}
