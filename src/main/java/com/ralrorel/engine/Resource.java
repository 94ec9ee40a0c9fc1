/*
 * Contract for a backed-up item's ID, name, modification tag and metadata; the last two may throw
 * JSONException.
 */
package com.ralrorel.engine;

import org.json.JSONException;

public interface Resource {

    String GetID();

    String GetDisplayName();

    String GetModificationTag() throws JSONException;

    String GetMetadata() throws JSONException;
}
