/*
 * Adapts an MMS record to Message: one ContentValues row for the message itself plus a list of
 * part rows. Header fields come from the main row and the body from the first text/plain part.
 * GetMetadata serializes the row under "main" and the parts under "details".
 */
package com.ralrorel.engine.message;

import android.content.ContentValues;
import android.text.TextUtils;

import com.ralrorel.engine.tools.JSONTools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mms implements Message
{
	private static final String LOG_TAG = Message.class.getName();


	private String MessageID = null;
	private ContentValues TheData = null;
	/**
	 * List of ContentValues, one per part; it may be null, which every loop treats as no parts.
	 */
	private List TheParts = null;

	public Mms(String theMessageID, ContentValues theData, List theParts)
	{
		MessageID = theMessageID;
		TheData = theData;
		TheParts = theParts;
	}

	@Override
	public String GetID()
	{
		return MessageID;
	}

	@Override
	public String GetDisplayName()
	{
		// The display name is the subject, the same "sub" column that GetSubject reads.
		return TheData.getAsString("sub");
	}

	@Override
	public String GetMetadata() throws JSONException
	{
		JSONObject theData = new JSONObject();
		theData.put("main", JSONTools.ContentValuesToJSON(TheData));
		JSONArray theParts = new JSONArray();
		// Parts keep their list order in the "details" array; a null list gives an empty array.
		for (int i = 0; TheParts != null && i < TheParts.size(); i++)
		{
			ContentValues theCV = (ContentValues) TheParts.get(i);
			theParts.put(JSONTools.ContentValuesToJSON(theCV));
		}
		theData.put("details", theParts);

		JSONObject theResult = new JSONObject();
		theResult.put("android_specific", theData);

		theResult.put("Platform", "Android");
		theResult.put("Version", 1);
		return theResult.toString();
	}

	@Override
	public String GetModificationTag()
	{
		// Each merged value is kept and appended to the tag
		String theResult = "";
		theResult = Merge(theResult, this.GetAddress());
		theResult = Merge(theResult, this.GetBody());
		// The dates are always non-empty strings. Example: address "555", null body, sent 0 and
		// received 42 give "555042".
		theResult = Merge(theResult, String.valueOf(this.GetDateSent()));
		theResult = Merge(theResult, String.valueOf(this.GetDateReceived()));
		return theResult;
	}


	private String Merge(String from, String to)
	{
		String theResult = from;
		// Null or empty values leave the tag unchanged, so missing fields add nothing.
		if (TextUtils.isEmpty(to) == false)
		{
			theResult += to;
		}
		return theResult;
	}

	@Override
	public String GetAddress()
	{
		return TheData.getAsString("to");
	}

	@Override
	public String GetSubject()
	{
		return TheData.getAsString("sub");
	}

	/**
	 * Returns the "text" value of the first text/plain part. Without one it returns an empty
	 * string.
	 */
	@Override
	public String GetBody()
	{
		String theResult = "";
		for (int i = 0; TheParts != null && i < TheParts.size(); i++)
		{
			ContentValues thePart = (ContentValues) TheParts.get(i);
			if (TextUtils.equals(thePart.getAsString("ct"), "text/plain"))
			{
				theResult = thePart.getAsString("text");
				return theResult;
			}
		}
		return theResult;
	}

	@Override
	public String GetPerson()
	{
		return TheData.getAsString("from");
	}

	@Override
	public long GetDateSent()
	{
		// A missing date becomes 0 here, unlike Sms, which falls back to the other date.
		Long theResult = TheData.getAsLong("date_sent");
		return theResult == null ? 0 : theResult;
	}

	@Override
	public long GetDateReceived()
	{
		Long theResult = TheData.getAsLong("date");
		return theResult == null ? 0 : theResult;
	}

	@Override
	public int GetType()
	{
		// Every MMS reports type 0; nothing in the row is consulted.
		return 0;
	}

	@Override
	public int GetStatus()
	{
		// Status comes from the "st" column and defaults to 0 when absent.
		Integer theResult = TheData.getAsInteger("st");
		return theResult == null ? 0 : theResult;
	}

	@Override
	public boolean IsRead()
	{
		Boolean theResult = TheData.getAsBoolean("read");
		// A missing "read" value counts as unread.
		return (theResult != null && theResult.equals(true));
	}


}
