/*
 * Builds a ContactDetailItem for one contact on a background thread from an
 * AndroidContactDetailBrowser, then hands it to the delegate on the UI thread. doInBackground
 * first reads the display name and image. It then picks one of two parsers by the metadata's
 * Platform value. The iOS layout keeps its values under labels wrapped by formatKey. The other
 * layout is a list of numbered data_N rows, each a JSON string that is dispatched on its mimetype
 * and whose numeric type codes become labels from the app's string resources. Any exception stops
 * parsing but still yields the item built so far, which onPostExecute passes to
 * delegate.finishBrowse.
 */
package com.ralrorel.browse.tasks;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.browse.items.ContactDetailItem;
import com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser;
import com.ralrorel.engine.tools.JSONTools;
import com.ralrorel.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.ptempresas.cloudbackup.R;

public class ContactsDetailBrowseAsyncTask
        extends AsyncTask<AndroidContactDetailBrowser, Void, ContactDetailItem> {
    /**
     * Receives the finished item in onPostExecute. It starts as null and is never checked, so a
     * caller must assign it before executing the task, or the post step throws
     * NullPointerException.
     */
    public ContactsDetailBrowseResponse delegate = null;

    private final static String LOG_TAG = ContactsDetailBrowseAsyncTask.class.getName();

    /**
     * Top-level keys of the iOS metadata layout: three arrays of labeled entries, plus three plain
     * string fields that are read through getStringValue so they may be absent.
     */
    private final static String KEY_PERSON_ADDRESSES = "PersonAddressesName";
    private final static String KEY_PERSON_EMAILS = "PersonEmailsName";
    private final static String KEY_PERSON_PHONES = "PersonPhonesName";
    private final static String KEY_COMPANY_NAME = "CompanyName";
    private final static String KEY_DEPARTMENT_NAME = "DepartmentName";
    private final static String KEY_JOB_TITLE = "JobTitleName";

    /**
     * Label names that formatKey wraps to form the entry keys inside the iOS arrays. Street, ZIP,
     * City and Country are used unwrapped as field names inside an address object, and Platform is
     * the top-level key that belongsToiOS checks.
     */
    private static final String KEY_WORK = "Work";
    private static final String KEY_HOME = "Home";
    private static final String KEY_MOBILE = "Mobile";
    private static final String KEY_PAGER = "Pager";
    private static final String KEY_COMPANY_MAIN = "CompanyMain";
    private static final String KEY_STREET = "Street";
    private static final String KEY_ZIP = "ZIP";
    private static final String KEY_CITY = "City";
    private static final String KEY_COUNTRY = "Country";
    private static final String KEY_PLATFORM = "Platform";

    /**
     * The returned item is never null, because it is created before the try and both the normal
     * path and the exception path return it. A failure midway keeps whatever was set before the
     * throw; for example, the name and image survive when the phone array is missing.
     */
    @Override
    protected ContactDetailItem doInBackground(AndroidContactDetailBrowser... params) {
        // Only the first argument is used. This read is outside the try, so executing with no
        // arguments throws here instead of being logged.
        AndroidContactDetailBrowser detailBrowser = params[0];

        ContactDetailItem contanctDetailItem = new ContactDetailItem();

        try {
            // Name and image are set before any metadata is touched, so they survive any later
            // parsing failure.
            String name = detailBrowser.GetNativeDisplayName();
            byte[] img = detailBrowser.GetImage();

            contanctDetailItem.setName(name);
            contanctDetailItem.setImage(img);

            //Read the native metadata
            JSONObject metadataJson = detailBrowser.GetNativeMetadata();


            // Metadata without a Platform key, or with any value other than exactly "iOS", takes
            // the row-based path in the else branch.
            if (belongsToiOS(metadataJson)) {
                //read emails
                JSONArray emails = metadataJson.getJSONArray(KEY_PERSON_EMAILS);

                if (emails.length() > 0) {
                    for (int i = 0; i < emails.length(); i++) {
                        // Each array element is an object expected to hold one labeled value, and
                        // the if/else chain adds at most one email per element.
                        JSONObject email = emails.getJSONObject(i);

                        // Keys are compared in wrapped form; for example, formatKey("Work") gives
                        // "_$!<Work>!$_".
                        if (email.has(formatKey(KEY_WORK))) {
                            contanctDetailItem.addEmail(email.getString(formatKey(KEY_WORK)), AppContext.getApplication().getString(R.string.type_work));
                        } else if (email.has("")) {
                            contanctDetailItem.addEmail(email.getString(""), AppContext.getApplication().getString(R.string.type_other));
                        }
                    }
                }

                //read phones
                JSONArray phones = metadataJson.getJSONArray(KEY_PERSON_PHONES);

                // Phones are matched against five labels in this fixed order, and the first match
                // wins. An element whose only label is outside Work, Mobile, Pager, Home and
                // CompanyMain adds nothing, and an element with two of them keeps only the earlier
                // one.
                if (phones.length() > 0) {
                    for (int i = 0; i < phones.length(); i++) {
                        JSONObject phone = phones.getJSONObject(i);

                        if (phone.has(formatKey(KEY_WORK))) {
                            contanctDetailItem.addPhone(phone.getString(formatKey(KEY_WORK)), AppContext.getApplication().getString(R.string.type_work));
                        } else if (phone.has(formatKey(KEY_MOBILE))) {
                            contanctDetailItem.addPhone(phone.getString(formatKey(KEY_MOBILE)), AppContext.getApplication().getString(R.string.type_mobile));
                        } else if (phone.has(formatKey(KEY_PAGER))) {
                            contanctDetailItem.addPhone(phone.getString(formatKey(KEY_PAGER)), AppContext.getApplication().getString(R.string.type_pager));
                        } else if (phone.has(formatKey(KEY_HOME))) {
                            contanctDetailItem.addPhone(phone.getString(formatKey(KEY_HOME)), AppContext.getApplication().getString(R.string.type_home));
                        } else if (phone.has(formatKey(KEY_COMPANY_MAIN))) {
                            // CompanyMain is the one label here that maps to phone_company_main
                            // rather than to a type_ resource.
                            contanctDetailItem.addPhone(phone.getString(formatKey(KEY_COMPANY_MAIN)), AppContext.getApplication().getString(R.string.phone_company_main));
                        }
                    }
                }

                //read address
                JSONArray addresses = metadataJson.getJSONArray(KEY_PERSON_ADDRESSES);
                // Only Work addresses are read from the iOS layout; elements with any other label
                // are skipped.
                if (addresses.length() > 0) {
                    for (int i = 0; i < addresses.length(); i++) {
                        JSONObject address = addresses.getJSONObject(i);

                        // The four fields are joined with single spaces in street, ZIP, city,
                        // country order; for example, fields S, Z, C and K give "S Z C K".
                        // getString throws if any field is missing, which ends all further parsing
                        // through the catch.
                        String finalAddress = "";
                        if (address.has(formatKey(KEY_WORK))) {
                            // The value under the Work label is a nested object of address fields,
                            // not a string.
                            JSONObject addrFields = address.getJSONObject(formatKey(KEY_WORK));
                            finalAddress = finalAddress + addrFields.getString(KEY_STREET);
                            finalAddress = finalAddress + " " + addrFields.getString(KEY_ZIP);
                            finalAddress = finalAddress + " " + addrFields.getString(KEY_CITY);
                            finalAddress = finalAddress + " " + addrFields.getString(KEY_COUNTRY);

                            contanctDetailItem.addAddress(finalAddress, AppContext.getApplication().getString(R.string.type_work));
                        }
                    }
                }

                //read organization
                String organizationName = "";
                // Company and department are joined with ", ". For example, company "A" with
                // department "B" gives "A, B"; department "B" alone gives "B", with no leading
                // comma.
                String organizationJobTitle = "";

                // getStringValue returns null for an absent key, so a missing company, department
                // or job title is skipped instead of throwing.
                String companyName = getStringValue(metadataJson, KEY_COMPANY_NAME);
                if (companyName != null && !companyName.isEmpty()) {
                    organizationName += companyName;
                }

                String departmentName = getStringValue(metadataJson, KEY_DEPARTMENT_NAME);
                if (departmentName != null && !departmentName.isEmpty()) {
                    organizationName += (organizationName.isEmpty() ? "" : ", ") + departmentName;
                }

                String jobTile = getStringValue(metadataJson, KEY_JOB_TITLE);
                if (jobTile != null && !jobTile.isEmpty()) {
                    organizationJobTitle = jobTile;
                }

                // An organization entry is added only when at least one of the two strings is
                // non-empty, so one of them may still be empty in the added entry.
                if (!organizationName.isEmpty() || !organizationJobTitle.isEmpty()) {
                    contanctDetailItem.addOrganization(organizationName, organizationJobTitle);
                }
            } else {
                // This layout stores a row count under data_count and the rows under data_0
                // through data_(count-1). A missing count or a missing row key throws and ends
                // parsing with the rows already read.
                Integer rowsCount = metadataJson.getInt("data_count");

                // With data_count 0 the loop never runs, and only the name and image are set.
                for (int i = 0; i < rowsCount.intValue(); i++) {
                    String rowKey = "data_" + i;
                    // Each row value is itself a JSON string, so it is parsed a second time before
                    // being converted.
                    JSONObject rowValue = new JSONObject(metadataJson.getString(rowKey));

                    // The row is converted into ContentValues, so the rest of the loop reads it by
                    // column name through getAsString and getAsInteger.
                    ContentValues contentValues = JSONTools.JSONToContentValues(rowValue);

                    // A row without a mimetype gives null here, and a switch on a null String
                    // throws NullPointerException; the catch then returns the rows already read. A
                    // mimetype not listed below matches no case, so that row is ignored.
                    String mimeType = contentValues.getAsString("mimetype");
                    switch (mimeType) {
                        case "vnd.android.cursor.item/email_v2":

                            // Both the type code in data2 and the value in data1 must be present.
                            // The label defaults to "other", and code 0 takes a free-text label
                            // from data3; for example, data2=0 with data3="Club" gives the label
                            // Club, and data2=3 keeps "other".
                            if (contentValues.containsKey("data2")
                                    && contentValues.containsKey("data1")) {
                                String type = AppContext.getApplication().getString(R.string.type_other);

                                if (contentValues.containsKey("data2")) {
                                    switch (contentValues.getAsInteger("data2")) {
                                        case 0:
                                            type = contentValues.getAsString("data3");
                                            break;
                                        case 1:
                                            type = AppContext.getApplication().getString(R.string.type_home);
                                            break;
                                        case 4:
                                            type = AppContext.getApplication().getString(R.string.type_mobile);
                                            break;
                                        case 2:
                                            type = AppContext.getApplication().getString(R.string.type_work);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                contanctDetailItem.addEmail(contentValues.getAsString("data1"),
                                        type);
                            }

                            break;
                        case "vnd.android.cursor.item/phone_v2":

                            // The same rule as email applies, with a longer code table. For
                            // example, data2=17 gives the work-mobile label, while 7 or any code
                            // outside 0–20 keeps "other".
                            if (contentValues.containsKey("data2")
                                    && contentValues.containsKey("data1")) {
                                String type = AppContext.getApplication().getString(R.string.type_other);

                                switch (contentValues.getAsInteger("data2")) {
                                    case 19:
                                        type = AppContext.getApplication().getString(R.string.type_assistant);
                                        break;
                                    case 8:
                                        type = AppContext.getApplication().getString(R.string.type_callback);
                                        break;
                                    case 9:
                                        type = AppContext.getApplication().getString(R.string.type_car);
                                        break;
                                    case 10:
                                        type = AppContext.getApplication().getString(R.string.type_company_name);
                                        break;
                                    case 0:
                                        type = contentValues.getAsString("data3");
                                        break;
                                    case 5:
                                        type = AppContext.getApplication().getString(R.string.type_fax_home);
                                        break;
                                    case 4:
                                        type = AppContext.getApplication().getString(R.string.type_fax_work);
                                        break;
                                    case 1:
                                        type = AppContext.getApplication().getString(R.string.type_home);
                                        break;
                                    case 11:
                                        type = AppContext.getApplication().getString(R.string.type_isdn);
                                        break;
                                    case 12:
                                        type = AppContext.getApplication().getString(R.string.type_main);
                                        break;
                                    case 20:
                                        type = AppContext.getApplication().getString(R.string.type_mms);
                                        break;
                                    case 2:
                                        type = AppContext.getApplication().getString(R.string.type_mobile);
                                        break;
                                    case 13:
                                        type = AppContext.getApplication().getString(R.string.type_other_fax);
                                        break;
                                    case 6:
                                        type = AppContext.getApplication().getString(R.string.type_pager);
                                        break;
                                    case 14:
                                        type = AppContext.getApplication().getString(R.string.type_radio);
                                        break;
                                    case 15:
                                        type = AppContext.getApplication().getString(R.string.type_telex);
                                        break;
                                    case 16:
                                        type = AppContext.getApplication().getString(R.string.type_tty_tdd);
                                        break;
                                    case 3:
                                        type = AppContext.getApplication().getString(R.string.type_work);
                                        break;
                                    case 17:
                                        type = AppContext.getApplication().getString(R.string.type_work_mobile);
                                        break;
                                    case 18:
                                        type = AppContext.getApplication().getString(R.string.type_work_pager);
                                        break;
                                }

                                contanctDetailItem.addPhone(contentValues.getAsString("data1"),
                                        type);
                            }

                            break;
                        case "vnd.android.cursor.item/im":

                            // Instant-messaging rows keep their protocol code in data5 rather than
                            // data2, and the free-text case is code -1 with its label in data6,
                            // not code 0 with data3.
                            if (contentValues.containsKey("data5")
                                    && contentValues.containsKey("data1")) {
                                String type = AppContext.getApplication().getString(R.string.type_other);

                                switch (contentValues.getAsInteger("data5")) {
                                    case 0:
                                        type = AppContext.getApplication().getString(R.string.protocol_aim);
                                        break;
                                    case -1:
                                        type = contentValues.getAsString("data6");
                                        break;
                                    case 5:
                                        type = AppContext.getApplication().getString(R.string.protocol_google_talk);
                                        break;
                                    case 6:
                                        type = AppContext.getApplication().getString(R.string.protocol_icq);
                                        break;
                                    case 7:
                                        type = AppContext.getApplication().getString(R.string.protocol_jabber);
                                        break;
                                    case 1:
                                        type = AppContext.getApplication().getString(R.string.protocol_msn);
                                        break;
                                    case 8:
                                        type = AppContext.getApplication().getString(R.string.protocol_netmeeting);
                                        break;
                                    case 4:
                                        type = AppContext.getApplication().getString(R.string.protocol_qq);
                                        break;
                                    case 3:
                                        type = AppContext.getApplication().getString(R.string.protocol_skype);
                                        break;
                                    case 2:
                                        type = AppContext.getApplication().getString(R.string.protocol_yahoo);
                                        break;
                                }

                                contanctDetailItem.addIm(contentValues.getAsString("data1"),
                                        type);
                            }

                            break;
                        // A note row is used only when its text is non-null and non-empty, and
                        // setNote is called once for each such row, in row order.
                        case "vnd.android.cursor.item/note":
                            if (contentValues.containsKey("data1")) {
                                String note =
                                        contentValues.getAsString("data1");
                                if (note != null && !note.isEmpty()) {
                                    contanctDetailItem.setNote(note);
                                }
                            }

                            break;
                        case "vnd.android.cursor.item/organization":
                            // Organization rows need both the data1 and data4 keys. Their values
                            // are passed through unchanged even when empty, unlike the iOS path,
                            // which drops empty strings.
                            if (contentValues.containsKey("data1")
                                    && contentValues.containsKey("data4")) {
                                String organization =
                                        contentValues.getAsString("data1");
                                String title =
                                        contentValues.getAsString("data4");
                                contanctDetailItem.addOrganization(organization, title);
                            }
                            break;
                        case "vnd.android.cursor.item/relation":
                            if (contentValues.containsKey("data2")
                                    && contentValues.containsKey("data1")) {
                                // Unlike the other row kinds, the default label here is an empty
                                // string, so a relation with a code outside 0–14 is added with an
                                // empty label.
                                String type = "";

                                switch (contentValues.getAsInteger("data2")) {
                                    case 1:
                                        type = AppContext.getApplication().getString(R.string.type_assistant);
                                        break;
                                    case 2:
                                        type = AppContext.getApplication().getString(R.string.type_brother);
                                        break;
                                    case 3:
                                        type = AppContext.getApplication().getString(R.string.type_child);
                                        break;
                                    case 0:
                                        type = contentValues.getAsString("data3");
                                        break;
                                    case 4:
                                        type = AppContext.getApplication().getString(R.string.type_domestic_partner);
                                        break;
                                    case 5:
                                        type = AppContext.getApplication().getString(R.string.type_father);
                                        break;
                                    case 6:
                                        type = AppContext.getApplication().getString(R.string.type_friend);
                                        break;
                                    case 7:
                                        type = AppContext.getApplication().getString(R.string.type_manager);
                                        break;
                                    case 8:
                                        type = AppContext.getApplication().getString(R.string.type_mother);
                                        break;
                                    case 9:
                                        type = AppContext.getApplication().getString(R.string.type_parent);
                                        break;
                                    case 10:
                                        type = AppContext.getApplication().getString(R.string.type_partner);
                                        break;
                                    case 11:
                                        type = AppContext.getApplication().getString(R.string.type_referred_by);
                                        break;
                                    case 12:
                                        type = AppContext.getApplication().getString(R.string.type_relative);
                                        break;
                                    case 13:
                                        type = AppContext.getApplication().getString(R.string.type_sister);
                                        break;
                                    case 14:
                                        type = AppContext.getApplication().getString(R.string.type_spouse);
                                        break;
                                }

                                contanctDetailItem.addRelation(contentValues.getAsString("data1"),
                                        type);
                            }
                            break;
                        case "vnd.android.cursor.item/sip_address":
                            if (contentValues.containsKey("data2")
                                    && contentValues.containsKey("data1")) {
                                // Codes other than 0, 1 and 2 keep "other", and setSipAddress is
                                // called once for each qualifying row, in row order.
                                String type = AppContext.getApplication().getString(R.string.type_other);

                                switch (contentValues.getAsInteger("data2")) {
                                    case 0:
                                        type = contentValues.getAsString("data3");
                                        break;
                                    case 1:
                                        type = AppContext.getApplication().getString(R.string.type_home);
                                        break;
                                    case 2:
                                        type = AppContext.getApplication().getString(R.string.type_work);
                                        break;
                                }

                                contanctDetailItem.setSipAddress(contentValues.getAsString("data1"),
                                        type);
                            }
                            break;
                        case "vnd.android.cursor.item/postal-address_v2":
                            // data1 is passed through as the whole address text, unlike the iOS
                            // path, which builds the address from four separate fields.
                            if (contentValues.containsKey("data2")
                                    && contentValues.containsKey("data1")) {
                                String type = AppContext.getApplication().getString(R.string.type_other);

                                switch (contentValues.getAsInteger("data2")) {
                                    case 0:
                                        type = contentValues.getAsString("data3");
                                        break;
                                    case 1:
                                        type = AppContext.getApplication().getString(R.string.type_home);
                                        break;
                                    case 2:
                                        type = AppContext.getApplication().getString(R.string.type_work);
                                        break;
                                }

                                contanctDetailItem.addAddress(contentValues.getAsString("data1"),
                                        type);
                            }
                            break;
                        case "vnd.android.cursor.item/contact_event":
                            if (contentValues.containsKey("data2")
                                    && contentValues.containsKey("data1")) {
                                // Only codes 0, 1 and 3 change the label; for example, data2=2
                                // keeps "other".
                                String type = AppContext.getApplication().getString(R.string.type_other);

                                switch (contentValues.getAsInteger("data2")) {
                                    case 0:
                                        type = contentValues.getAsString("data3");
                                        break;
                                    case 1:
                                        type = AppContext.getApplication().getString(R.string.type_anniversary);
                                        break;
                                    case 3:
                                        type = AppContext.getApplication().getString(R.string.type_birthday);
                                        break;
                                }

                                // addEvent takes the label first and the value second, the reverse
                                // of the order used by the other add methods in this switch.
                                contanctDetailItem.addEvent(type,
                                        contentValues.getAsString("data1"));
                            }
                            break;
                        case "vnd.android.cursor.item/website":
                            if (contentValues.containsKey("data2")
                                    && contentValues.containsKey("data1")) {
                                // For example, data2=1 gives the homepage label and data2=4 gives
                                // the home label; codes outside 0–6 keep "other".
                                String type = AppContext.getApplication().getString(R.string.type_other);

                                switch (contentValues.getAsInteger("data2")) {
                                    case 0:
                                        type = contentValues.getAsString("data3");
                                        break;
                                    case 2:
                                        type = AppContext.getApplication().getString(R.string.type_blog);
                                        break;
                                    case 6:
                                        type = AppContext.getApplication().getString(R.string.type_ftp);
                                        break;
                                    case 4:
                                        type = AppContext.getApplication().getString(R.string.type_home);
                                        break;
                                    case 1:
                                        type = AppContext.getApplication().getString(R.string.type_homepage);
                                        break;
                                    case 3:
                                        type = AppContext.getApplication().getString(R.string.type_profile);
                                        break;
                                    case 5:
                                        type = AppContext.getApplication().getString(R.string.type_work);
                                        break;
                                }

                                contanctDetailItem.addWebsite(contentValues.getAsString("data1"),
                                        type);
                            }
                            break;
                    }

                }
            }
        } catch (Exception ex) {
            // Logging is the only sign of failure, so the delegate cannot tell a partial item from
            // a complete one.
            LogUtils.e(LOG_TAG, String.format("Contacts details browse task failed: %s", ex.getMessage()), ex);
            return contanctDetailItem;
        }

        return contanctDetailItem;
    }

    /**
     * Runs on the UI thread after doInBackground and forwards the item, partial or complete,
     * without checking it.
     */
    @Override
    protected void onPostExecute(ContactDetailItem contactDetailItem) {
        this.delegate.finishBrowse(contactDetailItem);
    }

    /**
     * Returns null instead of throwing when the key is absent. When the key is present, any
     * exception from getString passes up through the throws clause.
     */
    private String getStringValue(JSONObject jsonObject, String key) throws JSONException {
        String result = null;

        if (jsonObject.has(key)) {
            result = jsonObject.getString(key);
        }

        return result;
    }

    /**
     * Wraps a label as "_$!<" + key + ">!$_", the form used for entry keys inside the iOS email,
     * phone and address arrays; for example, Mobile becomes "_$!<Mobile>!$_".
     */
    private String formatKey(String key) {
        StringBuilder sb = new StringBuilder();

        sb.append("_$!<");
        sb.append(key);
        sb.append(">!$_");

        return sb.toString();
    }

    /**
     * True only when Platform exists and equals "iOS" exactly, since the comparison is
     * case-sensitive.
     */
    private boolean belongsToiOS(JSONObject jsonObject) throws JSONException {

        if (!jsonObject.has(KEY_PLATFORM)) {
            return false;
        }

        return jsonObject.getString(KEY_PLATFORM).equals("iOS");
    }


}
