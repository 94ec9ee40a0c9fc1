/*
 * Walks the entries of a SortedMap from an ItemProvider, loading the map lazily on the first Next
 * or Save. Next returns the current value and advances, Save writes the current key as JSON, and
 * Load asks the provider again and resumes from a saved key.
 */
package com.ralrorel.engine;

import com.ralrorel.exceptions.CursorOverTreeMapException;
import com.ralrorel.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CursorOverTreeMap implements Cursor
{
	public interface ItemProvider
	{
		public SortedMap Load();
	};

	public CursorOverTreeMap(ItemProvider itemsProvider) throws CursorOverTreeMapException
	{
		if (itemsProvider == null)
			throw new CursorOverTreeMapException("Failed to create object. The ItemsProvider arg is null.");

		ItemsProvider = itemsProvider;
	}

	@Override
	public Object Next()
	{
		Initialize(true, null);

		// The value is taken before advancing, so the first call returns the first entry and null
		// marks the end.
		Object result = Current != null ? Current.getValue() : null;

		Current = GetNext(ItemsIterator);

		return result;
	}

	@Override
	public String Save() throws JSONException
	{
		Initialize(true, null);

		String result = null;

		if (Current != null)
		{
			JSONObject json = new JSONObject();

			json.put("Key", Current.getKey());

			result = json.toString();
		}
		else
		{
			// At the end of the map the position is saved as the text null, which Load turns back
			// into a cursor at the end.
			result = JSONObject.NULL.toString();
		}

		return result;
	}

	@Override
	public boolean Load(String SavedPosition) throws JSONException
	{
		Object savedKey = null;
		if (!JSONObject.NULL.toString().equals(SavedPosition))
		{
			JSONObject json = new JSONObject(SavedPosition);

			savedKey = json.opt("Key");
		}
		savedKey = savedKey != null ? savedKey : null;

		Initialized = false;

		// tailMap starts at the saved key or the next greater one: with keys 1, 3, 5 and saved key
		// 4 the cursor resumes at 5 but Load returns false, since only an exact match returns
		// true.
		Initialize(false, savedKey);

		return Current != null && Current.getKey().equals(savedKey);
	}

	private void Initialize(boolean AlwaysFromBegin, Object BeginKey)
	{
		if (!Initialized)
		{
			// Set before loading, so a provider failure leaves an empty cursor that is not
			// reloaded until the next Load.
			Initialized = true;

			ItemsIterator = null;
			Current = null;

			SortedMap sortedMap = ItemsProvider.Load();

			try
			{
				sortedMap = AlwaysFromBegin ? sortedMap :
						((sortedMap != null && BeginKey != null) ?
								sortedMap.tailMap(BeginKey) : null);

				if (sortedMap == null)
					return;

				ItemsIterator = sortedMap.entrySet().iterator();
				Current = GetNext(ItemsIterator);
			}
			catch (Exception e)
			{
				LogUtils.e(LOG_TAG, String.format("Failed to initialize: %s", e.getMessage()), e);
			}
		}
	}

	private Map.Entry GetNext(Iterator iterator)
		{ return iterator != null && iterator.hasNext() ? (Map.Entry) iterator.next() : null; }

	private boolean Initialized = false;
	private ItemProvider ItemsProvider = null;
	private Iterator ItemsIterator = null;
	private Map.Entry Current = null;

	private final static String LOG_TAG = CursorOverTreeMap.class.getName();
}
