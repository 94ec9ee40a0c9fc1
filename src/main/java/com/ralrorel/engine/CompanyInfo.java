/*
 * Holds seven company contact strings and converts them to and from a flat JSON object whose keys
 * are the field names without the m prefix. loadFromJSON overwrites the fields of this instance
 * and returns it, so fromJSONString changes the object it is called on rather than building a new
 * one.
 */
package com.ralrorel.engine;

import com.ralrorel.engine.interfaces.CompanyInfoNative;
import com.ralrorel.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfo implements CompanyInfoNative
{
	/**
	 * Delegates to loadFromJSON, so calling it on a filled object replaces that object's values.
	 */
	public CompanyInfo fromJSONString(String jsonString)
	{
		return loadFromJSON(jsonString);
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	@Override
	public void setCompanyName(String mCompanyName) {
		this.mCompanyName = mCompanyName;
	}

	public String getHelpUrl() {
		return mHelpUrl;
	}

	@Override
	public void setHelpUrl(String mHelpUrl) {
		this.mHelpUrl = mHelpUrl;
	}

	public String getHomeUrl() {
		return mHomeUrl;
	}

	@Override
	public void setHomeUrl(String mHomeUrl) {
		this.mHomeUrl = mHomeUrl;
	}

	public String getSupportPhone() {
		return mSupportPhone;
	}

	@Override
	public void setSupportPhone(String mSupportPhone) {
		this.mSupportPhone = mSupportPhone;
	}

	public String getSupportUrl() {
		return mSupportUrl;
	}

	@Override
	public void setSupportUrl(String mSupportUrl) {
		this.mSupportUrl = mSupportUrl;
	}

	public String getTermsUrl() {
		return mTermsUrl;
	}

	@Override
	public void setTermsUrl(String mTermsUrl) {
		this.mTermsUrl = mTermsUrl;
	}

	public String getUserGuideUrl() {
		return mUserGuideUrl;
	}

	@Override
	public void setUserGuideUrl(String mUserGuideUrl) {
		this.mUserGuideUrl = mUserGuideUrl;
	}

	public String toJSONString() {

		JSONObject json = new JSONObject();

		try
		{
			// With Android's org.json, put with a null value removes the key, so unset fields are
			// left out of the output and read back as null.
			json.put("CompanyName", mCompanyName);
			json.put("HelpUrl", mHelpUrl);
			json.put("HomeUrl", mHomeUrl);
			json.put("SupportPhone", mSupportPhone);
			json.put("SupportUrl", mSupportUrl);
			json.put("TermsUrl", mTermsUrl);
			json.put("UserGuideUrl", mUserGuideUrl);
		}
		catch (JSONException e)
		{
			// The error is logged and the keys already put are still returned as a JSON string.
			LogUtils.e(LOG_TAG, "toJSONString", e);
		}

		return json.toString();
	}

	public CompanyInfo loadFromJSON(String jsonString)
	{
		try
		{
			// If the text does not parse, the exception is logged and every field keeps its
			// previous value.
			JSONObject json = new JSONObject(jsonString);

			// Once parsing succeeds all seven fields are overwritten, and a missing key gives
			// null, so {"CompanyName":"X"} leaves the other six null.
			mCompanyName = json.optString("CompanyName", null);
			mHelpUrl = json.optString("HelpUrl", null);
			mHomeUrl = json.optString("HomeUrl", null);
			mSupportPhone = json.optString("SupportPhone", null);
			mSupportUrl = json.optString("SupportUrl", null);
			mTermsUrl = json.optString("TermsUrl", null);
			mUserGuideUrl = json.optString("UserGuideUrl", null);
		}
		catch (JSONException e)
		{
			LogUtils.e(LOG_TAG, "fromJSONString", e);
		}

		return this;
	}

	private String mCompanyName;
	private String mHelpUrl;
	private String mHomeUrl;
	private String mSupportPhone;
	private String mSupportUrl;
	private String mTermsUrl;
	private String mUserGuideUrl;

	private static final String LOG_TAG = CompanyInfo.class.getName();
}
