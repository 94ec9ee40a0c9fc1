/*
 * Wraps Android content-resolver queries in a cursor wrapper that tolerates a null cursor, and
 * copies typed values from the current row into ContentValues. Query sends a request through the
 * application's content resolver and wraps whatever comes back, including null. Callers step
 * through rows with MoveToFirst, MoveToNext and IsAfterLast, read columns by name or by index, and
 * copy columns with the Put methods. Check decides whether a missing cursor or column is skipped
 * or raises an exception, and Save picks the value type for the generic Put. ContactMetaDataType
 * maps contact data MIME types to the generic dataN column names that hold their values.
 */
package com.ralrorel.engine.tools;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ralrorel.acronistrueimage.AppContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DatabaseTools {
	/**
	 * The resolver's query can return null, for example for an unknown provider; the wrapper still
	 * gets built around it, so callers must check MoveToFirst's result rather than the returned
	 * object.
	 */
	public static Cursor Query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return new Cursor(AppContext.getApplication().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder));
	}

	/**
	 * IfPresent skips quietly when the cursor is null, or when the column is missing or holds
	 * NULL. ThrowIfNotPresent reads the value regardless, so a null cursor or an unknown column
	 * name throws.
	 */
	public enum Check {
		IfPresent,
		ThrowIfNotPresent
	}

	public enum Save {
		AsLong,
		AsString,
		AsShort,
		AsInt,
		AsFloat,
		AsDouble
	}

	/**
	 * Each constant pairs a MIME type string with the dataN columns that carry its values. PHOTO
	 * and GROUP_MEMBERSHIP list none. OTHER's text is not a MIME type; it is the fallback and
	 * lists data1 through data14.
	 */
	public enum ContactMetaDataType {
		STRUCTURED_NAME("vnd.android.cursor.item/name", Arrays.asList("data2",
			"data3",
			"data4",
			"data5",
			"data6",
			"data7",
			"data8",
			"data9")),
		PHONE("vnd.android.cursor.item/phone_v2", Arrays.asList("data1",
			"data3")),
		EMAIL("vnd.android.cursor.item/email_v2", Arrays.asList("data1",
			"data2",
			"data3")),
		PHOTO("vnd.android.cursor.item/photo", Collections.<String>emptyList()),
		ORGANIZATION("vnd.android.cursor.item/organization", Arrays.asList("data1",
			"data2",
			"data3",
			"data4",
			"data5",
			"data6",
			"data7",
			"data8",
			"data9")),
		IM("vnd.android.cursor.item/im", Arrays.asList("data1",
			"data2",
			"data3",
			"data5",
			"data6")),
		NICKNAME("vnd.android.cursor.item/nickname", Arrays.asList("data1",
			"data2",
			"data3")),
		NOTE("vnd.android.cursor.item/note", Collections.singletonList("data1")),
		STRUCTURED_POSTAL("vnd.android.cursor.item/postal-address_v2", Arrays.asList("data1",
			"data2",
			"data3",
			"data4",
			"data5",
			"data6",
			"data7",
			"data8",
			"data9",
			"data10")),
		GROUP_MEMBERSHIP("vnd.android.cursor.item/group_membership", Collections.<String>emptyList()),
		WEBSITE("vnd.android.cursor.item/website", Arrays.asList("data1",
				"data2",
				"data3")),
		EVENT("vnd.android.cursor.item/contact_event", Arrays.asList("data1",
			"data2",
			"data3")),
		RELATION("vnd.android.cursor.item/relation", Arrays.asList("data1",
				"data2",
				"data3")),
		SIP_ADDRESS("vnd.android.cursor.item/sip_address", Arrays.asList("data1",
				"data2",
				"data3")),
		OTHER("Other", Arrays.asList("data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "data11", "data12", "data13", "data14"));

		final String mText;
		final List mValueFields;

		/**
		 * Runs a case-insensitive linear scan over every constant, in declaration order. A null or
		 * unknown mimeType matches nothing, because equalsIgnoreCase(null) is false, and yields
		 * OTHER. For example, "VND.ANDROID.CURSOR.ITEM/PHONE_V2" returns PHONE.
		 */
		public static ContactMetaDataType fromMimeType(final String mimeType) {
			for (final ContactMetaDataType metaDataType : ContactMetaDataType.values()) {
				if (metaDataType.mText.equalsIgnoreCase(mimeType)) {
					return metaDataType;
				}
			}
			return OTHER;
		}

		ContactMetaDataType(String text, List valueFields) {
			mText = text;
			// The unmodifiable wrapper stops callers of getValueFields from changing the shared
			// per-constant list. Arrays.asList lists would otherwise accept set().
			mValueFields = Collections.unmodifiableList(valueFields);
		}

		public List getValueFields() {
			return mValueFields;
		}
	}

	public static class Cursor {
		/**
		 * Holds null when the query returned null. Close and the three navigation methods guard
		 * against that. Every column accessor below dereferences it directly, so they may only be
		 * called once MoveToFirst or MoveToNext has returned true.
		 */
		android.database.Cursor NativeCursor = null;

		public Cursor(android.database.Cursor nativeCursor) { NativeCursor = nativeCursor; }

		public void Close() {
			if (NativeCursor != null) {
				NativeCursor.close();
			}
		}

		/**
		 * Returns false both for an empty result and for a null cursor, so callers cannot tell the
		 * two apart from this value alone.
		 */
		public boolean MoveToFirst() {
			return (NativeCursor != null) && (NativeCursor.moveToFirst());
		}

		public boolean IsAfterLast() {
			return (NativeCursor != null) && (NativeCursor.isAfterLast());
		}

		public boolean MoveToNext() {
			return (NativeCursor != null) && (NativeCursor.moveToNext());
		}

		public int GetColumnCount() {
			return NativeCursor.getColumnCount();
		}
		public String GetColumnName(int columnIndex) {	return NativeCursor.getColumnName(columnIndex);	}

		public int GetType(int columnIndex) { return NativeCursor.getType(columnIndex); }

		/**
		 * Each name-based getter resolves the index through getColumnIndexOrThrow, so an unknown
		 * column name raises IllegalArgumentException instead of returning a default.
		 */
		public long GetLong(String columnName) {
			return GetLong(NativeCursor.getColumnIndexOrThrow(columnName));
		}

		public byte[] GetBlob(String columnName) {
			return GetBlob(NativeCursor.getColumnIndexOrThrow(columnName));
		}

		public String GetString(String columnName) {
			return GetString(NativeCursor.getColumnIndexOrThrow(columnName));
		}

		public short GetShort(String columnName) {
			return GetShort(NativeCursor.getColumnIndexOrThrow(columnName));
		}

		public int GetInt(String columnName) {
			return GetInt(NativeCursor.getColumnIndexOrThrow(columnName));
		}

		public float GetFloat(String columnName) {
			return GetFloat(NativeCursor.getColumnIndexOrThrow(columnName));
		}

		public double GetDouble(String columnName) {
			return GetDouble(NativeCursor.getColumnIndexOrThrow(columnName));
		}

		/**
		 * The index-based getters pass straight through to the native cursor, so converting a NULL
		 * or a value of a different type follows that cursor's own rules.
		 */
		public long GetLong(int columnIndex) {
			return NativeCursor.getLong(columnIndex);
		}

		public byte[] GetBlob(int columnIndex) {
			return NativeCursor.getBlob(columnIndex);
		}

		public String GetString(int columnIndex) {
			return NativeCursor.getString(columnIndex);
		}

		public short GetShort(int columnIndex) {
			return NativeCursor.getShort(columnIndex);
		}

		public int GetInt(int columnIndex) {
			return NativeCursor.getInt(columnIndex);
		}

		public float GetFloat(int columnIndex) {
			return NativeCursor.getFloat(columnIndex);
		}

		public double GetDouble(int columnIndex) {
			return NativeCursor.getDouble(columnIndex);
		}

		public boolean IsNull(String columnName) {
			return IsNull(NativeCursor.getColumnIndexOrThrow(columnName));
		}

		public boolean IsNull(int columnIndex) {
			return NativeCursor.isNull(columnIndex);
		}

		/**
		 * With IfPresent, the value is added only when the cursor exists and the column is present
		 * and not NULL. With ThrowIfNotPresent, the column is read by name and always put, so a
		 * NULL cell is stored as whatever GetLong returns rather than skipped.
		 */
		public void PutLong(final String column, final ContentValues values, final Check check) {
			RunChecked(check, new Runnable() {
				public void run() {
					DatabaseUtils.cursorLongToContentValuesIfPresent(NativeCursor, values, column);
				}
			}, new Runnable() {
				public void run() {
					values.put(column, GetLong(column));
				}
			});
		}

		public void PutBlob(final String column, final ContentValues values, final Check check) {
			RunChecked(check, new Runnable() {
				public void run() {
					// Skips columns that are missing or hold NULL
					int columnIndex = NativeCursor.getColumnIndex(column);
					if (columnIndex >= 0 && !NativeCursor.isNull(columnIndex)) {
						// GetBlob looks the index up again by name; here it resolves to the same
						// columnIndex already checked above.
						values.put(column, GetBlob(column));
					}
				}
			}, new Runnable() {
				public void run() {
					values.put(column, GetBlob(column));
				}
			});
		}

		public void PutString(final String column, final ContentValues values, final Check check) {
			RunChecked(check, new Runnable() {
				public void run() {
					DatabaseUtils.cursorStringToContentValuesIfPresent(NativeCursor, values, column);
				}
			}, new Runnable() {
				public void run() {
					values.put(column, GetString(column));
				}
			});
		}

		/**
		 * PutShort, PutInt, PutFloat and PutDouble follow the same two paths as PutLong, differing
		 * only in the DatabaseUtils helper and the getter used.
		 */
		public void PutShort(final String column, final ContentValues values, final Check check) {
			RunChecked(check, new Runnable() {
				public void run() {
					DatabaseUtils.cursorShortToContentValuesIfPresent(NativeCursor, values, column);
				}
			}, new Runnable() {
				public void run() {
					values.put(column, GetShort(column));
				}
			});
		}

		public void PutInt(final String column, final ContentValues values, final Check check) {
			RunChecked(check, new Runnable() {
				public void run() {
					DatabaseUtils.cursorIntToContentValuesIfPresent(NativeCursor, values, column);
				}
			}, new Runnable() {
				public void run() {
					values.put(column, GetInt(column));
				}
			});
		}

		public void PutFloat(final String column, final ContentValues values, final Check check) {
			RunChecked(check, new Runnable() {
				public void run() {
					DatabaseUtils.cursorFloatToContentValuesIfPresent(NativeCursor, values, column);
				}
			}, new Runnable() {
				public void run() {
					values.put(column, GetFloat(column));
				}
			});
		}

		public void PutDouble(final String column, final ContentValues values, final Check check) {
			RunChecked(check, new Runnable() {
				public void run() {
					DatabaseUtils.cursorDoubleToContentValuesIfPresent(NativeCursor, values, column);
				}
			}, new Runnable() {
				public void run() {
					values.put(column, GetDouble(column));
				}
			});
		}

		/**
		 * Chooses the type at run time through Save instead of calling a typed Put method. Both
		 * runnables switch on the same type, so the IfPresent and throwing paths always agree on
		 * the conversion. No current Save constant reaches the default branch, and a null type
		 * throws NullPointerException at the switch once the chosen runnable runs.
		 */
		public void Put(final String column, final ContentValues values, final Check check, final Save type) {
			RunChecked(check, new Runnable() {
				public void run() {
					switch (type) {
						case AsLong:
							DatabaseUtils.cursorLongToContentValuesIfPresent(NativeCursor, values, column);
							break;
						case AsString:
							DatabaseUtils.cursorStringToContentValuesIfPresent(NativeCursor, values, column);
							break;
						case AsShort:
							DatabaseUtils.cursorShortToContentValuesIfPresent(NativeCursor, values, column);
							break;
						case AsInt:
							DatabaseUtils.cursorIntToContentValuesIfPresent(NativeCursor, values, column);
							break;
						case AsFloat:
							DatabaseUtils.cursorFloatToContentValuesIfPresent(NativeCursor, values, column);
							break;
						case AsDouble:
							DatabaseUtils.cursorDoubleToContentValuesIfPresent(NativeCursor, values, column);
							break;
						default:
							throw new RuntimeException("Undefined type.");
					}
				}
			}, new Runnable() {
				public void run() {
					switch (type) {
						case AsLong:
							values.put(column, GetLong(column));
							break;
						case AsString:
							values.put(column, GetString(column));
							break;
						case AsShort:
							values.put(column, GetShort(column));
							break;
						case AsInt:
							values.put(column, GetInt(column));
							break;
						case AsFloat:
							values.put(column, GetFloat(column));
							break;
						case AsDouble:
							values.put(column, GetDouble(column));
							break;
						default:
							throw new RuntimeException("Undefined type.");
					}
				}
			});
		}

		/**
		 * Runs at most one of the two actions, chosen by check. A null check matches neither
		 * branch, so nothing happens and nothing is thrown. For example, PutString("x", v,
		 * Check.IfPresent) on a null cursor leaves v unchanged, while the same call with
		 * ThrowIfNotPresent raises the RuntimeException below.
		 */
		private void RunChecked(Check check, Runnable ifPresent, Runnable throwIfNotPresent) {
			if (check == Check.IfPresent) {
				if (NativeCursor != null) {
					ifPresent.run();
				}
			} else if (check == Check.ThrowIfNotPresent) {
				if (NativeCursor == null) {
					throw new RuntimeException("Failed to read value from the NULL android.database.Cursor.");
				} else {
					throwIfNotPresent.run();
				}
			}
		}
	}
}
