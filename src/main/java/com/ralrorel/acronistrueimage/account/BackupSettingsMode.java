/*
 * Screen modes are stored by ordinal, so their order must stay fixed.
 */
package com.ralrorel.acronistrueimage.account;

public enum BackupSettingsMode {
    ONBORDING,
    FIRST,
    SETTINGS
}
