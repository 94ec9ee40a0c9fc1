/*
 * Unchecked exception with no message, thrown without needing any declaration.
 */
package com.ralrorel.exceptions;

public class SyncPermissionRequestOnMainThreadException extends RuntimeException {}
