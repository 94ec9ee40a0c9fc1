package com.ralrorel.utils;

/**
 * Operations mode
 */
public enum OperationMode {
    BACKUP,
    RESTORE
}
