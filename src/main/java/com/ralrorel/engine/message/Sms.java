/*
 * Adapts one SMS row, held as ContentValues, to Message, reading each field from a named column.
 * Each date falls back to the other when it is missing. Equality and hashing compare the row
 * without its "_id". The nested Builder assembles a row column by column and then wraps it in an
 * Sms.
 */
package com.ralrorel.engine.message;

import android.content.ContentValues;

import com.ralrorel.engine.tools.JSONTools;

import org.json.JSONException;
import org.json.JSONObject;

public class Sms implements Message
{
	private static final String LOG_TAG = Message.class.getName();


	private String MessageID = null;
	private ContentValues TheData = null;

	public Sms(String theMessageID, ContentValues theData)
	{
		MessageID = theMessageID;
		TheData = theData;
	}

	@Override
	public String GetID()
	{
		return MessageID;
	}

	@Override
	public String GetDisplayName()
	{
		// The display name uses the subject column, so it is null when the row has none.
		return TheData.getAsString("subject");
	}

	@Override
	public String GetMetadata() throws JSONException
	{
		JSONObject theData = JSONTools.ContentValuesToJSON(TheData);
		JSONObject theResult = new JSONObject();
		theResult.put("android_specific", theData);

		theResult.put("Platform", "Android");
		theResult.put("Version", 1);
		return theResult.toString();
	}

	/**
	 * Returns the stored row itself, so changes the caller makes show up in this Sms.
	 */
	public ContentValues getContentValues() {
		return TheData;
	}

	@Override
	public String GetModificationTag()
	{
		// Absent columns become the text "null": date 1700 with no date_sent gives "1700/null".
		return TheData.getAsString("date") + "/" + TheData.getAsString("date_sent");
	}

	@Override
	public String GetAddress()
	{
		return TheData.getAsString("address");
	}

	@Override
	public String GetSubject()
	{
		return TheData.getAsString("subject");
	}

	@Override
	public String GetBody()
	{
		return TheData.getAsString("body");
	}

	@Override
	public String GetPerson()
	{
		return TheData.getAsString("person");
	}

	@Override
	public long GetDateSent()
	{
		Long theSendDate = TheData.getAsLong("date_sent");
		Long theDate = TheData.getAsLong("date");
		// A date_sent of 0 or 1 counts as missing. Example: date_sent 0 with date 1700 returns
		// 1700. The result is 0 only when both are absent.
		if (theSendDate == null || theSendDate <= 1)
		{
			theSendDate = theDate;
		}
		return theSendDate == null ? 0 : theSendDate;
	}

	@Override
	public long GetDateReceived()
	{
		Long theSendDate = TheData.getAsLong("date_sent");
		Long theDate = TheData.getAsLong("date");
		// Mirror of GetDateSent: a date that is 0, 1 or absent falls back to date_sent.
		if (theDate == null || theDate <= 1)
		{
			theDate = theSendDate;
		}
		return theDate == null ? 0 : theDate;
	}

	@Override
	public int GetType()
	{
		Integer theResult = TheData.getAsInteger("type");
		// -1 marks a row without a type column.
		return theResult == null ? -1 : theResult;
	}

	@Override
	public int GetStatus()
	{
		Integer theResult = TheData.getAsInteger("status");
		return theResult == null ? 0 : theResult;
	}

	@Override
	public boolean IsRead()
	{
		Boolean theResult = TheData.getAsBoolean("read");
		return (theResult != null && theResult.equals(true));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Sms sms = (Sms) o;

		// MessageID is not compared, and "_id" is dropped from both copies, so two rows that
		// differ only in "_id" are equal.
		if (TheData == null ? sms.TheData != null : sms.TheData == null || !getSmsWithoutId(TheData).equals(getSmsWithoutId(sms.TheData)))
			return false;

		return true;
	}

	private ContentValues getSmsWithoutId(final ContentValues data) {
		// Copies before removing, so the stored row keeps its "_id".
		final ContentValues copy = new ContentValues(data);
		copy.remove("_id");
		return copy;
	}

	@Override
	public int hashCode() {
		int result = 0;
		if (TheData != null) {
			// Hashes the same copy without "_id" that equals compares, which keeps the two
			// consistent.
			result = getSmsWithoutId(TheData).hashCode();
		}
		return result;
	}

	@Override
	public String toString() {
		return "Sms{" +
				"MessageID='" + MessageID + '\'' +
				", TheData=" + TheData +
				'}';
	}


	/**
	 * Fills a ContentValues row with one column per setter. Setters can be chained in any order,
	 * and a repeated call overwrites the earlier value.
	 */
	public static final class Builder {
		/**
		 * Becomes only the message ID string; it is never written into the row and stays 0 when
		 * setId is not called.
		 */
		private int mId;
		private ContentValues mContentValues;

		public Builder() {
			mContentValues = new ContentValues();
		}

		public Builder setId(int _id) {
			mId = _id;
			return this;
		}

		public Builder setThreadId(int threadId) {
			mContentValues.put("thread_id", threadId);
			return this;
		}

		public Builder setSubject(String subject) {
			mContentValues.put("subject", subject);
			return this;
		}

		public Builder setAddress(String address) {
			mContentValues.put("address", address);
			return this;
		}

		public Builder setBody(String body) {
			mContentValues.put("body", body);
			return this;
		}

		public Builder setPerson(int person) {
			mContentValues.put("person", person);
			return this;
		}

		public Builder setDateSend(long dateSend) {
			mContentValues.put("date_sent", dateSend);
			return this;
		}

		public Builder setDate(long date) {
			mContentValues.put("date", date);
			return this;
		}

		public Builder setType(int type) {
			mContentValues.put("type", type);
			return this;
		}

		public Builder setStatus(int status) {
			mContentValues.put("status", status);
			return this;
		}

		public Builder setProtocol(int protocol) {
			mContentValues.put("protocol", protocol);
			return this;
		}

		public Builder setRead(int read) {
			mContentValues.put("read", read);
			return this;
		}

		public Builder setReplyPathPresent(String replyPathPresent) {
			mContentValues.put("reply_path_present", replyPathPresent);
			return this;
		}

		public Builder setSeen(int seen) {
			mContentValues.put("seen", seen);
			return this;
		}

		public Builder setServiceCenter(String serviceCenter) {
			mContentValues.put("service_center", serviceCenter);
			return this;
		}

		public Builder setSubscriptionId(long subscriptionId) {
			mContentValues.put("subscription_id", subscriptionId);
			return this;
		}

		public Builder setLocked(int locked) {
			mContentValues.put("locked", locked);
			return this;
		}

		public Builder setErrorCode(int errorCode) {
			mContentValues.put("error_code", errorCode);
			return this;
		}

		public Builder setMetaData(String metaData) {
			mContentValues.put("meta_data", metaData);
			return this;
		}

		public Sms build() {
			// The builder's own ContentValues is handed over, so setter calls made after build
			// also change the built Sms.
			return new Sms(String.valueOf(mId), mContentValues);
		}
	}
}
