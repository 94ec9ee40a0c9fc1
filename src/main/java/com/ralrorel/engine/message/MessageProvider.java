/*
 * Exposes message sources to the engine as lazy cursors. GetSources wraps a loader that yields a
 * map holding one MessageSource when the MESSAGES permission check passes, and an empty map
 * otherwise.
 */
package com.ralrorel.engine.message;

import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.ResourceProvider;
import com.ralrorel.exceptions.CursorOverTreeMapException;
import com.ralrorel.utils.PermissionUtil;

import java.util.SortedMap;
import java.util.TreeMap;

public class MessageProvider implements ResourceProvider
{
	public Cursor GetSources() throws CursorOverTreeMapException
	{
		return new CursorOverTreeMap(new CursorOverTreeMap.ItemProvider() {
			@Override
			public SortedMap Load() {
				return PermissionUtil.hasPermission(ProviderItem.MESSAGES, false) ? GetSourcesInternal() : new TreeMap();
			}
		});
	}


	/**
	 * The key is GetID, which is the constant "0", so the map always has exactly one entry.
	 */
	final SortedMap GetSourcesInternal()
	{
		SortedMap theSources = new TreeMap();
		MessageSource theSource = new MessageSource();
		theSources.put(new MessageSource().GetID(), theSource);
		return theSources;
	}
	
	public MessageSource CreateSource()
	{
		return new MessageSource();
	}
	
	public static String GetID()
	{
		return ProviderItem.MESSAGES.name();
	}
	
}
