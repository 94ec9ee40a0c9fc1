package com.ralrorel.engine.contacts;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Contact$Builder
{
    private final ContentValues mData = new ContentValues();
    private List mContactDataList = new ArrayList();
    private List mGroupIds = Collections.emptyList();
    private boolean mHasImage;
    private String mLookupKey;

    public Contact$Builder()
    {
    }

    /**
     * Keeps only account name and type from mData, so the built contact has no ids or ringtone.
     * Contact data not loaded yet is left out rather than loaded.
     */
    public Contact$Builder(Contact contact)
    {
        mData.putAll(contact.mData);
        mData.keySet().retainAll(Contact.VALUE_FIELDS);

        if (contact.mContactsData != null) {
            mContactDataList.addAll(contact.mContactsData);
        }
        mGroupIds = new ArrayList(contact.mGroupIds);
        mHasImage = contact.mHasImage;
        mLookupKey = contact.mLookupKey;
    }

    public Contact$Builder setRingtone(String ringtoneUri)
    {
        mData.put("custom_ringtone", ringtoneUri);
        return this;
    }

    public Contact$Builder setAccountName(String name)
    {
        mData.put("account_name", name);
        return this;
    }

    public Contact$Builder setAccountType(String type)
    {
        mData.put("account_type", type);
        return this;
    }

    /**
     * The list is copied at build(); null makes build() throw.
     */
    public Contact$Builder setGroupIds(List groupIds)
    {
        mGroupIds = groupIds;
        return this;
    }

    public Contact$Builder setHasImage(boolean hasImage)
    {
        mHasImage = hasImage;
        return this;
    }

    public Contact$Builder setLookupKey(String lookupKey)
    {
        mLookupKey = lookupKey;
        return this;
    }

    public Contact$Builder addContactData(ContactData contactData)
    {
        mContactDataList.add(contactData);
        return this;
    }

    public List getContactDataList()
    {
        return Collections.unmodifiableList(mContactDataList);
    }

    public Contact$Builder removeContactData(ContactData contactData)
    {
        mContactDataList.remove(contactData);
        return this;
    }

    /**
     * The data list here is never null, so the built contact never lazy-loads.
     */
    public Contact build()
    {
        return new Contact(mData, mGroupIds, mHasImage, mLookupKey, mContactDataList);
    }
}
