/*
 * Lists the operating system kinds, with Unknown as a fallback.
 */
package com.ralrorel.engine;

public enum OSType {
	Unknown,
	Android,
	iOS,
	Windows
}
