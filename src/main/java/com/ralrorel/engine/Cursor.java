/*
 * Resumable iteration: Next yields items, and Save and Load serialize the position.
 */
package com.ralrorel.engine;

import org.json.JSONException;

public interface Cursor
{
	Object Next();
	String Save() throws JSONException;
	boolean Load(String positionData) throws JSONException;
}
