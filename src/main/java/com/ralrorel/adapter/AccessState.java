/*
 * Lists the three access states a provider row can be in.
 */
package com.ralrorel.adapter;

public enum  AccessState {
    UNKNOWN,
    ACCESS,
    DENY
}
