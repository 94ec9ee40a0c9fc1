/*
 * Wraps one row of Android contact data as a MIME type plus a ContentValues map, for comparing,
 * printing and serialising. Each static factory writes the "mimetype" column and the columns for
 * its data kind into a fresh ContentValues, then passes it to the public constructor. The
 * constructor requires that column, resolves it once to a DatabaseTools.ContactMetaDataType and
 * keeps a private copy of the values. The resolved type then drives equals, hashCode and toString.
 * Those three look only at the type's value-field list, so keys outside that list do not affect
 * identity or the printed form.
 */
package com.ralrorel.engine.contacts;

import android.content.ContentValues;
import android.provider.ContactsContract;

import com.ralrorel.engine.tools.DatabaseTools;
import com.ralrorel.engine.tools.JSONTools;
import com.ralrorel.utils.ObjectUtils;

import java.util.List;

import org.json.JSONException;

/**
 * Instances are built either through the typed factories below or directly from a ContentValues
 * row that already carries a "mimetype" entry.
 */
public class ContactData
{
	// meta-data type
	private final DatabaseTools.ContactMetaDataType mType;

	// database representation of dynamic data
	private final ContentValues mData;

	// content is ContentValues object, but has few specific fields:
	// mimetype - meta-data type
	public static ContactData newStructuredName(String givenName, String familyName,
					String prefix, String middleName, String suffix,
					String phoneticGivenName, String phoneticMiddleName, String phoneticFamilyName)
	{
		// Every argument is put under its column even when it is null, so the key is present with
		// a null value rather than absent.
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/name");
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName);
		values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
		values.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, prefix);
		values.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName);
		values.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix);
		values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, phoneticGivenName);
		values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, phoneticMiddleName);
		values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, phoneticFamilyName);
		return new ContactData(values);
	}

	/**
	 * Type is a boxed Integer so a caller can pass null; the factory puts it into the TYPE column
	 * unchanged.
	 */
	public static ContactData newPhone(String number, Integer type, String label)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.Phone.LABEL, label);
		return new ContactData(values);
	}

	public static ContactData newEmail(String address, Integer type, String label)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
		values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, address);
		values.put(ContactsContract.CommonDataKinds.Email.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.Email.LABEL, label);
		return new ContactData(values);
	}

	public static ContactData newOrganization(String company, Integer type, String label,
					String title, String department,
					String jobDescription, String symbol,
					String phoneticName, String officeLocation)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/organization");
		values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
		values.put(ContactsContract.CommonDataKinds.Organization.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.Organization.LABEL, label);
		values.put(ContactsContract.CommonDataKinds.Organization.TITLE, title);
		values.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department);
		values.put(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, jobDescription);
		values.put(ContactsContract.CommonDataKinds.Organization.SYMBOL, symbol);
		values.put(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME, phoneticName);
		values.put(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION, officeLocation);
		return new ContactData(values);
	}

	/**
	 * Protocol is stored here as a String, whatever form the column uses elsewhere.
	 */
	public static ContactData newIm(String data, Integer type, String label,
						String protocol, String customProtocol)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/im");
		values.put(ContactsContract.CommonDataKinds.Im.DATA, data);
		values.put(ContactsContract.CommonDataKinds.Im.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.Im.LABEL, label);
		values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, protocol);
		values.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, customProtocol);
		return new ContactData(values);
	}

	public static ContactData newNickname(String name, Integer type, String label)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/nickname");
		values.put(ContactsContract.CommonDataKinds.Nickname.NAME, name);
		values.put(ContactsContract.CommonDataKinds.Nickname.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.Nickname.LABEL, label);
		return new ContactData(values);
	}

	/**
	 * Carries only the MIME type and the note text; there are no TYPE or LABEL columns for this
	 * kind.
	 */
	public static ContactData newNote(String note)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/note");
		values.put(ContactsContract.CommonDataKinds.Note.NOTE, note);
		return new ContactData(values);
	}

	/**
	 * Both the formatted address and the separate parts are stored side by side; nothing here
	 * derives one from the other.
	 */
	public static ContactData newStructuredPostal(String formatted, Integer type, String label,
						String street, String pobox, String neighborhood, String city,
						String region, String postcode, String country)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/postal-address_v2");
		values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, formatted);
		values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, label);
		values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street);
		values.put(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, pobox);
		values.put(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, neighborhood);
		values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
		values.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, region);
		values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postcode);
		values.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
		return new ContactData(values);
	}

	/**
	 * Carries only the MIME type and no group row ID, so the resulting object has no group
	 * reference of its own.
	 */
	public static ContactData newGroupMembership()
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/group_membership");
		return new ContactData(values);
	}

	public static ContactData newWebsite(String url, Integer type, String label)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/website");
		values.put(ContactsContract.CommonDataKinds.Website.URL, url);
		values.put(ContactsContract.CommonDataKinds.Website.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.Website.LABEL, label);
		return new ContactData(values);
	}

	public static ContactData newRelation(String name, Integer type, String label)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/relation");
		values.put(ContactsContract.CommonDataKinds.Relation.NAME, name);
		values.put(ContactsContract.CommonDataKinds.Relation.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.Relation.LABEL, label);
		return new ContactData(values);
	}

	public static ContactData newSipAddress(String address, Integer type, String label)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/sip_address");
		values.put(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS, address);
		values.put(ContactsContract.CommonDataKinds.SipAddress.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.SipAddress.LABEL, label);
		return new ContactData(values);
	}

	/**
	 * The start date is stored as the given string, with no parsing or format check.
	 */
	public static ContactData newEvent(String startDate, Integer type, String label)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/contact_event");
		values.put(ContactsContract.CommonDataKinds.Event.START_DATE, startDate);
		values.put(ContactsContract.CommonDataKinds.Event.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.Event.LABEL, label);
		return new ContactData(values);
	}

	/**************************************************************************/

	public ContactData(ContentValues content)
	{
		// Reads the same "mimetype" column the factories write; a missing key and an explicit null
		// both yield null here.
		String mimeType = content.getAsString(ContactsContract.CommonDataKinds.Phone.MIMETYPE);
		if(mimeType == null)
		{
			// Rejecting a null type here keeps mType usable by equals, hashCode and toString
			// without null checks.
			throw new IllegalArgumentException("MIME type must be specified");
		}
		mType = DatabaseTools.ContactMetaDataType.fromMimeType(mimeType);
		// Copying detaches this object from the caller's map, so later edits to the argument do
		// not change this object.
		mData = new ContentValues(content);
	}

	/**
	 * Returns the internal map itself, so a caller that edits it changes this object's state,
	 * including what equals and hashCode compute.
	 */
	public ContentValues GetContent()
	{
		return mData;
	}

	public String GetMimetype()
	{
		// Read from the current map rather than from mType, so it follows any edit made through
		// GetContent.
		return mData.getAsString(ContactsContract.CommonDataKinds.Phone.MIMETYPE);
	}

        public String GetMetadata()
                throws JSONException
        {
                // Serialises every key in the map, including "mimetype" and keys outside the
                // type's value fields.
                return JSONTools.ContentValuesToJSON(mData).toString();
        }

	public DatabaseTools.ContactMetaDataType getType()
	{
		return mType;
	}

	public ContentValues getData()
	{
		// Fresh copy, so edits by the caller leave this object untouched.
		return new ContentValues(mData);
	}

	@Override
	public boolean equals(Object oth)
	{
		if (oth == this)
		{
			return true;
		}
		if (!(oth instanceof ContactData))
		{
			return false;
		}
		ContactData other = (ContactData)oth;
		// Two objects are equal only when their types match and the values agree on the type's
		// value fields; for example, two phone rows that differ only in a key outside that list
		// compare equal.
		return mType == other.mType &&
						ObjectUtils.compareContentValues(mData, other.mData, mType.getValueFields());
	}

	@Override
	public int hashCode()
	{
		int result = mType.hashCode();
		// Built from the same type and field list as equals, so equal objects produce equal
		// hashes; the 31 multiplier mixes the type hash with the field hash.
		return result * 31 + ObjectUtils.hashCodeFromContentValues(mData, mType.getValueFields());
	}

	@Override
	public String toString()
	{
		// Output is the enum name followed by the value fields in list order, e.g. a type NAME
		// with fields [a, b] where a = "x" and b is absent gives "NAME [x, null]".
		StringBuilder builder = new StringBuilder(mType.name()).append( " [");
		List<String> fields = mType.getValueFields();
		for(int i = 0; i < fields.size(); ++i)
		{
			String fld = fields.get(i);
			if (i > 0)
			{
				builder.append(", ");
			}
			// ContentValues.get returns null for an absent key, and StringBuilder prints that as
			// "null".
			builder.append(mData.get(fld));
		}
		return builder.append("]").toString();
	}
}
