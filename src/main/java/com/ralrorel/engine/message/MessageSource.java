/*
 * Represents the single messages source and turns JSON requests into thread operations backed by
 * MessageTools.Thread. GetThreads lazily builds a cursor of MessageThread objects. FindThread and
 * CreateThread read the "android_specific" object of the given JSON, convert it to ContentValues,
 * and wrap the resulting thread id and row in a MessageThread.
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

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class MessageSource implements Resource
{

	private static final String LOG_TAG = MessageSource.class.getName();


	public MessageSource()
	{
		LogUtils.d(LOG_TAG, "Created");
	}

	@Override
	public String GetID()
	{
		// Fixed ID, used by MessageProvider as the sole key of its source map.
		return "0";
	}

	@Override
	public String GetDisplayName()
	{
		return "Messages";
	}

	@Override
	public String GetModificationTag()
	{
		return "";
	}

	@Override
	public String GetMetadata() 
	{
		return "null";
	}

	public Cursor GetThreads() throws CursorOverTreeMapException {
		// The loader runs when the cursor asks for items. Each thread is keyed by its ID string,
		// so the TreeMap orders them as text, e.g. "10" before "2".
		return new CursorOverTreeMap(new CursorOverTreeMap.ItemProvider() {
			@Override
			public SortedMap Load() {
				try {
					SortedMap theItems = new TreeMap();
					Map theData = MessageTools.Thread.GetThreads();
					Set theSet = theData.entrySet();
					Iterator theIterator = theSet.iterator();
					while (theIterator.hasNext()) {
						Map.Entry theEntry = (Map.Entry) theIterator.next();
						Integer theID = (Integer) theEntry.getKey();
						ContentValues theContentValues = (ContentValues) theEntry.getValue();
						MessageThread theMsg = new MessageThread(theID, theContentValues);
						theItems.put(theMsg.GetID(), theMsg);
					}
					return theItems;
				} catch (Exception e) {
					// Failures are printed and rethrown, so the cursor sees them rather than an
					// empty list.
					e.printStackTrace();
					throw e;
				}
			}
		});
	}

	public MessageThread FindThread(JSONObject theFilter)
	{
		MessageThread theResult = null;
		JSONObject theSpecificFilter = null;
		theSpecificFilter = theFilter.optJSONObject("android_specific");
		// The result stays null without an "android_specific" object, or when no thread matches.
		if (theSpecificFilter != null)
		{
			ContentValues theSearchCV = JSONTools.JSONToContentValues(theSpecificFilter);
			Map.Entry threadEntry = MessageTools.Thread.FindThread(theSearchCV);
			if (threadEntry != null)
			{
				theResult = new MessageThread((Integer) threadEntry.getKey(), (ContentValues) threadEntry.getValue());
			}
		}
		return theResult;
	}

	public MessageThread CreateThread(JSONObject theJSONData)
	{
		MessageThread theResult = null;
		JSONObject theSpecificData = null;
		theSpecificData = theJSONData.optJSONObject("android_specific");
		// A missing "android_specific" object means no thread is created and null is returned.
		if (theSpecificData != null)
		{
			ContentValues theCV = JSONTools.JSONToContentValues(theSpecificData);
			Map.Entry threadEntry =  MessageTools.Thread.CreateThread(theCV);
			theResult = new MessageThread((Integer) threadEntry .getKey(), (ContentValues) threadEntry.getValue());
		}
		return theResult;
	}
}
