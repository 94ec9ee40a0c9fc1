/*
 * Wraps one message thread: its numeric ID and the ContentValues row that MessageTools supplied
 * for it. That row is passed back to MessageTools.Thread to read messages and to add new ones.
 * GetMetadata serializes it in the same "android_specific" envelope that MessageSource parses.
 */
package com.ralrorel.engine.message;

import android.content.ContentValues;

import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.Resource;
import com.ralrorel.engine.tools.JSONTools;
import com.ralrorel.engine.tools.MessageTools;
import com.ralrorel.exceptions.CursorOverTreeMapException;
import com.ralrorel.utils.LogUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageThread implements Resource
{

	private static final String LOG_TAG = MessageThread.class.getName();


	private Integer ThreadID = null;
	private ContentValues TheData = null;

	public MessageThread(Integer theThreadID, ContentValues theData)
	{
		ThreadID = theThreadID;
		TheData = theData;
		LogUtils.d(LOG_TAG, String.format("Created: %s", ThreadID));
	}

	@Override
	public String GetID() {
		return ThreadID.toString();
	}

	@Override
	public String GetMetadata() throws JSONException {
		// Produces {"android_specific": {row}, "Platform": "Android", "Version": 1}, whose inner
		// object is the shape FindThread and CreateThread accept.
		JSONObject theData = JSONTools.ContentValuesToJSON(TheData);
		JSONObject theResult = new JSONObject();
		theResult.put("android_specific", theData);

		theResult.put("Platform", "Android");
		theResult.put("Version", 1);
		return theResult.toString();
	}

	@Override
	public String GetDisplayName() {
		return GetID();
	}

	@Override
	public String GetModificationTag()
	{
		return "";
	}


	public long GetLastMessageDate()
	{
		long theResult = 0;
		// getAsLong yields a Long, so the DATE column must be present; unboxing a missing value
		// throws.
		theResult = TheData.getAsLong(MessageTools.Thread.Columns.DATE);
		return theResult;
	}



	public Cursor GetMessages() throws CursorOverTreeMapException {
		return new CursorOverTreeMap(new CursorOverTreeMap.ItemProvider() {
			@Override
			public SortedMap Load() {
				SortedMap theResult = MessageTools.Thread.GetMessages(TheData);
				// A null result from MessageTools becomes an empty map, so the cursor always has a
				// map to iterate.
				if (theResult == null) {
					theResult = new TreeMap();
				}
				return theResult;
			}
		});
	}

	public void AddMessage(JSONObject theMessageData, boolean isSent)
	{
		JSONObject theSpecificData = null;
		theSpecificData = theMessageData.optJSONObject("android_specific");
		// Data without an "android_specific" object is ignored and nothing is added.
		if (theSpecificData != null)
		{
			ContentValues theValues = JSONTools.JSONToContentValues(theSpecificData);
			MessageTools.Thread.AddMessage(TheData, theValues, isSent);
		}
	}
}
