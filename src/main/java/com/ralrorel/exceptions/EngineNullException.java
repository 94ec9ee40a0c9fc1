/*
 * Checked exception with no message, no cause and no members.
 */
package com.ralrorel.exceptions;

public class EngineNullException extends Exception {
}
