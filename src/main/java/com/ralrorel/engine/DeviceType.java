/*
 * Device categories a record can carry: unknown, phone, tablet or desktop.
 */
package com.ralrorel.engine;

public enum DeviceType {
	Unknown,
	Phone,
	Tablet,
	Desktop
}
