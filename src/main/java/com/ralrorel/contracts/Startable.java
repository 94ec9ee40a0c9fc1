/*
 * Contract with a single no-argument start operation and no result.
 */
package com.ralrorel.contracts;

public interface Startable {
    void start();
}
