/*
 * Kinds of selection that restoreSelected turns into Add calls on a filtered device.
 */
package com.ralrorel.acronistrueimage;

public enum RestoreItemType {
	CONTACTS, PHOTOS, CALENDARS, MESSAGE_THREADS, MESSAGES
}
