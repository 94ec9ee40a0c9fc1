/*
 * Builds a vCard 3.0 string for one aggregated contact by reading every data row of its raw
 * contacts that are not marked deleted, ordered by data id, through a provider client. The client
 * is opened by init() and released by close(), and exportContact needs init() to have run first.
 * exportContact filters the rows by MIME type, writes the name block from the first
 * structured-name row, and passes each row to appendData. appendData maps known kinds to vCard
 * properties and sends all other kinds to appendCustom. Every property line is escaped and folded
 * through appendProperty and appendLine, and the finished text is checked against the length
 * limit.
 */
package com.ralrorel.vcard;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Writes a contact of the contacts provider as vCard 3.0 text, read from the data rows of its raw
 * contacts. The photo is left out (it is kept apart, like the provider's no-photo vCard), and so
 * are group memberships. Kinds without a vCard property go to X-ANDROID-CUSTOM lines.
 */
public class VCardExporter {
    /**
     * vCard lines end with CR LF, both for the line after each property and for the break that
     * folds a long line.
     */
    private static final String CRLF = "\r\n";
    /**
     * Counted in UTF-8 octets, not chars, by appendLine; the leading space of a folded piece
     * counts toward the next 75.
     */
    private static final int MAX_LINE_LENGTH = 75;

    private final Context mContext;
    /**
     * Compared with the char length of the whole card, including CR LF pairs and fold spaces,
     * after the card is fully built.
     */
    private final int mMaxLength;
    /**
     * Null until init() and again after close(); exportContact dereferences it without a check.
     */
    private ContentProviderClient mClient;

    /**
     * maxLength bounds the text of one vCard, in characters.
     */
    public VCardExporter(Context context, int maxLength) {
        mContext = context;
        mMaxLength = maxLength;
    }

    public void init() {
        mClient = mContext.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
    }

    /**
     * mimeTypes limits the data kinds written; null writes every kind. N and FN are always written.
     */
    public String exportContact(long contactId, Set<String> mimeTypes) {
        List<ContentValues> rows = new ArrayList<>();
        // The DELETED filter drops raw contacts pending deletion, and sorting by DATA_ID fixes the
        // order of the output lines and which name row find picks.
        try (Cursor cursor = mClient.query(RawContactsEntity.CONTENT_URI, null,
                RawContactsEntity.CONTACT_ID + " = ? AND " + RawContactsEntity.DELETED + " != 1",
                new String[] { String.valueOf(contactId) }, RawContactsEntity.DATA_ID)) {
            // The null check covers a provider that returns no cursor; try-with-resources closes
            // only a non-null resource.
            while (cursor != null && cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                String mimeType = row.getAsString(RawContactsEntity.MIMETYPE);
                // Structured-name rows pass even when mimeTypes leaves them out, so N and FN
                // always have a source; rows with a null MIME type are dropped here, which keeps
                // the switch in appendData off a null string.
                if (mimeType != null && (mimeTypes == null || mimeTypes.contains(mimeType)
                        || StructuredName.CONTENT_ITEM_TYPE.equals(mimeType))) {
                    rows.add(row);
                }
            }
        } catch (RemoteException e) {
            // A RemoteException from the provider is rethrown unchecked, with the contact id in
            // the message and the cause attached.
            throw new IllegalStateException(String.format("Failed to read contact %d: %s", contactId, e.getMessage()), e);
        }

        StringBuilder vcard = new StringBuilder();
        appendLine(vcard, "BEGIN:VCARD");
        appendLine(vcard, "VERSION:3.0");
        // find gives an empty ContentValues when no name row exists, so the card still gets
        // "N:;;;;" and an empty "FN:".
        appendName(vcard, find(rows, StructuredName.CONTENT_ITEM_TYPE));
        for (ContentValues row : rows) {
            appendData(vcard, row);
        }
        appendLine(vcard, "END:VCARD");

        // The limit is checked only after building, so an over-long card costs a full build before
        // it is rejected.
        if (vcard.length() > mMaxLength) {
            throw new IllegalStateException(String.format("The vCard of contact %d is longer than %d characters", contactId, mMaxLength));
        }
        return vcard.toString();
    }

    public void close() {
        // Nulling the client after closing makes a second close() do nothing.
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }

    /**
     * Returns the first match in list order, which is DATA_ID order from the query; with no match
     * it returns an empty set of values instead of null.
     */
    private static ContentValues find(List<ContentValues> rows, String mimeType) {
        for (ContentValues row : rows) {
            if (mimeType.equals(row.getAsString(RawContactsEntity.MIMETYPE))) {
                return row;
            }
        }
        return new ContentValues();
    }

    private static void appendName(StringBuilder vcard, ContentValues name) {
        // N always has five fields in the order family, given, middle, prefix, suffix; a missing
        // part is written as an empty field.
        appendProperty(vcard, "N", name.getAsString(StructuredName.FAMILY_NAME), name.getAsString(StructuredName.GIVEN_NAME),
                name.getAsString(StructuredName.MIDDLE_NAME), name.getAsString(StructuredName.PREFIX), name.getAsString(StructuredName.SUFFIX));
        String displayName = name.getAsString(StructuredName.DISPLAY_NAME);
        if (TextUtils.isEmpty(displayName)) {
            // When the stored display name is empty, FN is rebuilt from the non-empty parts, e.g.
            // prefix "Dr", given "Ana", family "Ribeiro" gives "Dr Ana Ribeiro".
            displayName = join(" ", name.getAsString(StructuredName.PREFIX), name.getAsString(StructuredName.GIVEN_NAME),
                    name.getAsString(StructuredName.MIDDLE_NAME), name.getAsString(StructuredName.FAMILY_NAME), name.getAsString(StructuredName.SUFFIX));
        }
        appendProperty(vcard, "FN", displayName);
        // Phonetic parts are written only when non-empty, unlike N and FN.
        appendIfPresent(vcard, "X-PHONETIC-FIRST-NAME", name.getAsString(StructuredName.PHONETIC_GIVEN_NAME));
        appendIfPresent(vcard, "X-PHONETIC-MIDDLE-NAME", name.getAsString(StructuredName.PHONETIC_MIDDLE_NAME));
        appendIfPresent(vcard, "X-PHONETIC-LAST-NAME", name.getAsString(StructuredName.PHONETIC_FAMILY_NAME));
    }

    private static void appendData(StringBuilder vcard, ContentValues row) {
        String mimeType = row.getAsString(RawContactsEntity.MIMETYPE);
        switch (mimeType) {
            // Name rows were already written by appendName, so each name row is skipped here,
            // including any after the first.
            case StructuredName.CONTENT_ITEM_TYPE:
            case Photo.CONTENT_ITEM_TYPE:
            case GroupMembership.CONTENT_ITEM_TYPE:
                break;
            case Phone.CONTENT_ITEM_TYPE:
                appendProperty(vcard, "TEL;TYPE=" + phoneType(row.getAsInteger(Phone.TYPE), row.getAsString(Phone.LABEL)), row.getAsString(Phone.NUMBER));
                break;
            case Email.CONTENT_ITEM_TYPE:
                appendProperty(vcard, "EMAIL;TYPE=" + emailType(row.getAsInteger(Email.TYPE), row.getAsString(Email.LABEL)), row.getAsString(Email.ADDRESS));
                break;
            case StructuredPostal.CONTENT_ITEM_TYPE: {
                // street may be replaced below, so it is read once and passed on instead of the
                // raw column.
                String street = row.getAsString(StructuredPostal.STREET);
                // An address kept only as formatted text goes into the street part.
                if (TextUtils.isEmpty(join("", row.getAsString(StructuredPostal.POBOX), row.getAsString(StructuredPostal.NEIGHBORHOOD), street,
                        row.getAsString(StructuredPostal.CITY), row.getAsString(StructuredPostal.REGION),
                        row.getAsString(StructuredPostal.POSTCODE), row.getAsString(StructuredPostal.COUNTRY)))) {
                    // Example: only FORMATTED_ADDRESS set gives ";;<formatted text>;;;;" with the
                    // text in the third field.
                    street = row.getAsString(StructuredPostal.FORMATTED_ADDRESS);
                }
                // ADR gets seven fields in the vCard order PO box, extended (neighborhood),
                // street, city, region, postcode, country.
                appendProperty(vcard, "ADR;TYPE=" + postalType(row.getAsInteger(StructuredPostal.TYPE), row.getAsString(StructuredPostal.LABEL)), row.getAsString(StructuredPostal.POBOX),
                        row.getAsString(StructuredPostal.NEIGHBORHOOD), street, row.getAsString(StructuredPostal.CITY),
                        row.getAsString(StructuredPostal.REGION), row.getAsString(StructuredPostal.POSTCODE),
                        row.getAsString(StructuredPostal.COUNTRY));
                break;
            }
            case Organization.CONTENT_ITEM_TYPE:
                // ORG is written even when company and department are both empty, giving "ORG:;".
                appendProperty(vcard, "ORG", row.getAsString(Organization.COMPANY), row.getAsString(Organization.DEPARTMENT));
                appendIfPresent(vcard, "TITLE", row.getAsString(Organization.TITLE));
                break;
            case Nickname.CONTENT_ITEM_TYPE:
                appendIfPresent(vcard, "NICKNAME", row.getAsString(Nickname.NAME));
                break;
            case Note.CONTENT_ITEM_TYPE:
                appendIfPresent(vcard, "NOTE", row.getAsString(Note.NOTE));
                break;
            case Website.CONTENT_ITEM_TYPE:
                appendIfPresent(vcard, "URL", row.getAsString(Website.URL));
                break;
            case SipAddress.CONTENT_ITEM_TYPE:
                appendIfPresent(vcard, "X-SIP", row.getAsString(SipAddress.SIP_ADDRESS));
                break;
            case Event.CONTENT_ITEM_TYPE:
                Integer type = row.getAsInteger(Event.TYPE);
                // The null check avoids unboxing a null type; any event type other than birthday,
                // including a missing type, falls through to the custom line.
                if (type != null && type == Event.TYPE_BIRTHDAY) {
                    appendProperty(vcard, "BDAY", row.getAsString(Event.START_DATE));
                } else {
                    appendCustom(vcard, row);
                }
                break;
            case Im.CONTENT_ITEM_TYPE: {
                // A protocol without a known property, including a missing protocol, yields null
                // here and goes to the custom line.
                String property = imProperty(row.getAsInteger(Im.PROTOCOL));
                if (property != null) {
                    appendProperty(vcard, property, row.getAsString(Im.DATA));
                } else {
                    appendCustom(vcard, row);
                }
                break;
            }
            default:
                appendCustom(vcard, row);
        }
    }

    /**
     * X-ANDROID-CUSTOM:<mimetype>;data1;...;data15, as Android's own vCard composer writes such rows.
     */
    private static void appendCustom(StringBuilder vcard, ContentValues row) {
        // Slot 0 holds the MIME type and slots 1 to 15 hold data1 to data15, so each custom line
        // has exactly 15 semicolons.
        String[] values = new String[16];
        values[0] = row.getAsString(RawContactsEntity.MIMETYPE);
        for (int i = 1; i <= 15; i++) {
            Object value = row.get("data" + i);
            // Values held as anything other than a String, such as byte arrays, become empty
            // fields instead of being written.
            values[i] = value instanceof String ? (String) value : null;
        }
        appendProperty(vcard, "X-ANDROID-CUSTOM", values);
    }

    private static String phoneType(Integer type, String label) {
        // A missing type is treated as TYPE_OTHER, so it falls to the VOICE default.
        switch (type == null ? Phone.TYPE_OTHER : type) {
            case Phone.TYPE_HOME: return "HOME";
            case Phone.TYPE_MOBILE: return "CELL";
            case Phone.TYPE_WORK: return "WORK";
            case Phone.TYPE_FAX_WORK: return "WORK,FAX";
            case Phone.TYPE_FAX_HOME: return "HOME,FAX";
            case Phone.TYPE_PAGER: return "PAGER";
            // A custom label falls back to VOICE when nothing usable remains after cleaning.
            case Phone.TYPE_CUSTOM: return customType(label, "VOICE");
            default: return "VOICE";
        }
    }

    private static String emailType(Integer type, String label) {
        // Every result starts with INTERNET; a missing or unlisted type gives INTERNET alone.
        switch (type == null ? Email.TYPE_OTHER : type) {
            case Email.TYPE_HOME: return "INTERNET,HOME";
            case Email.TYPE_WORK: return "INTERNET,WORK";
            case Email.TYPE_MOBILE: return "INTERNET,CELL";
            // A custom label that cleans to nothing gives "INTERNET,OTHER".
            case Email.TYPE_CUSTOM: return "INTERNET," + customType(label, "OTHER");
            default: return "INTERNET";
        }
    }

    private static String postalType(Integer type, String label) {
        // A missing or unlisted type, including TYPE_OTHER, gives POSTAL.
        switch (type == null ? StructuredPostal.TYPE_OTHER : type) {
            case StructuredPostal.TYPE_HOME: return "HOME";
            case StructuredPostal.TYPE_WORK: return "WORK";
            case StructuredPostal.TYPE_CUSTOM: return customType(label, "POSTAL");
            default: return "POSTAL";
        }
    }

    /**
     * A custom label becomes an X- type; parameter values can't hold separators, so only letters,
     * digits and dashes are kept.
     */
    private static String customType(String label, String fallback) {
        // Without the Unicode flag \p{Alnum} matches only ASCII letters and digits, so "My Phone!"
        // becomes "MyPhone" and a label of only accented letters becomes empty.
        String name = label == null ? "" : label.replaceAll("[^\\p{Alnum}-]", "");
        // "MyPhone" becomes "X-MYPHONE"; an empty or null label returns the caller's fallback.
        return name.isEmpty() ? fallback : "X-" + name.toUpperCase();
    }

    private static String imProperty(Integer protocol) {
        // A missing protocol maps to PROTOCOL_CUSTOM, which has no case and returns null.
        switch (protocol == null ? Im.PROTOCOL_CUSTOM : protocol) {
            case Im.PROTOCOL_AIM: return "X-AIM";
            case Im.PROTOCOL_MSN: return "X-MSN";
            case Im.PROTOCOL_YAHOO: return "X-YAHOO";
            case Im.PROTOCOL_SKYPE: return "X-SKYPE-USERNAME";
            case Im.PROTOCOL_QQ: return "X-QQ";
            case Im.PROTOCOL_GOOGLE_TALK: return "X-GOOGLE-TALK";
            case Im.PROTOCOL_ICQ: return "X-ICQ";
            case Im.PROTOCOL_JABBER: return "X-JABBER";
            default: return null;
        }
    }

    private static void appendIfPresent(StringBuilder vcard, String name, String value) {
        // Both null and "" count as absent, so no bare "NAME:" line is written.
        if (!TextUtils.isEmpty(value)) {
            appendProperty(vcard, name, value);
        }
    }

    /**
     * name:value1;value2;... with each value escaped; a null value is written empty.
     */
    private static void appendProperty(StringBuilder vcard, String name, String... values) {
        StringBuilder line = new StringBuilder(name).append(':');
        // Semicolons go only between values, so n values give n-1 separators.
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                line.append(';');
            }
            line.append(escape(values[i]));
        }
        appendLine(vcard, line.toString());
    }

    /**
     * Folds lines longer than 75 octets (UTF-8): each further piece starts on a new line after a
     * space, and no character is split.
     */
    private static void appendLine(StringBuilder vcard, String line) {
        // Octets written on the current physical line so far.
        int octets = 0;
        for (int i = 0; i < line.length(); ) {
            int codePoint = line.codePointAt(i);
            // UTF-8 length of the code point: for example 'a' is 1, 'é' is 2, '€' is 3 and an
            // emoji outside the BMP is 4.
            int size = codePoint < 0x80 ? 1 : codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
            // Example: an 80-char ASCII line keeps 75 chars on the first line, then CR LF, a space
            // and the last 5 chars, that line counting 6 octets.
            if (octets + size > MAX_LINE_LENGTH) {
                vcard.append(CRLF).append(' ');
                // Starts at 1 because the space just written belongs to the new line's 75 octets.
                octets = 1;
            }
            vcard.appendCodePoint(codePoint);
            octets += size;
            i += Character.charCount(codePoint);
        }
        // Every logical line, folded or not, ends with CR LF, including the last one in the card.
        vcard.append(CRLF);
    }

    private static String escape(String value) {
        // Null becomes an empty field, which keeps the field count of N, ADR and custom lines
        // fixed.
        if (value == null) {
            return "";
        }
        // Backslashes are doubled first so the escapes added after are not doubled again, and CR
        // LF is replaced before lone CR or LF so "a\r\nb" becomes "a\nb" with one escape, not two.
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }

    private static String join(String separator, String... parts) {
        // Null and empty parts are dropped, so no doubled separators appear; if every part is
        // dropped, the result is "".
        List<String> present = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                present.add(part);
            }
        }
        return TextUtils.join(separator, present);
    }
}
