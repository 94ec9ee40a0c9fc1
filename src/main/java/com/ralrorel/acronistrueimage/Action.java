/*
 * A no-argument step that BackupActivity defers until its connection-type check allows it to run.
 */
package com.ralrorel.acronistrueimage;

interface Action {
    void execute();
}
