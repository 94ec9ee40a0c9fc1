/*
 * Customer categories; LoginInfo starts with None until another is set.
 */
package com.ralrorel.engine;

public enum CustomerType {
	None,
	Enterprise,
	Consumer,
	Soho
}
