/*
 * Calendar list entry that is either a header row or a calendar, with a SparseArray lookup from
 * int value to CalendarType.
 */
package com.ralrorel.browse.items;

import android.util.SparseArray;

import com.ralrorel.engine.ProviderItem;

public class CalendarItem extends BaseProviderItem {

	public enum CalendarType {
		TYPE_HEADER(0), TYPE_CALENDAR(1);

		private final int type;

		private CalendarType(int typ) {
			type = typ;
		}

		public int getValue() {
			return this.type;
		}

		static final SparseArray<CalendarType> sCalendarValues;
		static {
			sCalendarValues = new SparseArray<>();
			for (CalendarType type : CalendarType.values()) {
				sCalendarValues.put(type.type, type);
			}
		}

		/**
		 * Returns null for a value with no matching constant; a null argument fails when it is
		 * unboxed to int.
		 */
		public static CalendarType fromCalendarValue(Integer calendarVal) {
			return sCalendarValues.get(calendarVal);
		}
	}

	private CalendarType mCalendarType;
	private String mDisplayName;
	private String mSourceName;

	public CalendarItem(String sourceID, String itemID, CalendarType calendarType, String displayName, String sourceName) {
		super(sourceID, itemID, ProviderItem.CALENDARS);

		// Only calendar rows must carry a source name; header rows may pass null.
		if (calendarType == CalendarType.TYPE_CALENDAR) {
			if (sourceName == null) {
				throw new IllegalArgumentException("SourceName must be set!");
			}
		}

		mCalendarType = calendarType;
		mDisplayName = displayName;
		mSourceName = sourceName;
	}

	/**
	 * Suits header rows: with TYPE_CALENDAR the null source name makes the main constructor throw
	 * IllegalArgumentException.
	 */
	public CalendarItem(CalendarType calendarType, String displayName) {
		this(null, null, calendarType, displayName, null);
	}

	public String GetDisplayName() {
		return mDisplayName;
	}

	public CalendarType GetType() {
		return mCalendarType;
	}

	public String GetSourceName() {
		return mSourceName;
	}

}
