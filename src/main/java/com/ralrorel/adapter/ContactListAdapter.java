/*
 * Lists contacts with a restore checkbox and an index letter shown only on the first contact for
 * each letter. The constructor records, for each upper-cased first letter or "#", the position of
 * the first contact that has it. getView compares each row's position with that recorded position.
 * The map is built once in the constructor, so it reflects the list as it was then.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.browse.items.ContactItem;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import pt.ptempresas.cloudbackup.R;

public class ContactListAdapter extends SelectableListAdapter {

	/**
	 * Maps each index letter to the position of its first contact; for example, "Ana", "alex",
	 * "Bruno", "3M" give A→0, B→2 and #→3.
	 */
	HashMap indexByLetter = new HashMap();

	public ContactListAdapter(Context context, List list, boolean isRestore) {
		super(context, list, isRestore);

		int count = list.size();
		for (int i = 0; i < count; i++) {
			String indexLetter = indexLetter(((ContactItem) list.get(i)).GetDisplayName());
			if (!indexByLetter.containsKey(indexLetter)) {
				indexByLetter.put(indexLetter, i);
			}
		}

		Set keySet = indexByLetter.keySet();
		ArrayList indexList = new ArrayList(keySet);
		Collections.sort(indexList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.contact_item, parent, false);
			// Tinting runs only when a row is first inflated; recycled rows keep their tint.
			UIHelper.colorImageView((ImageView) convertView.findViewById(R.id.contactIcon));
		}

		ContactItem item = (ContactItem) getItem(position);

		TextView textView = (TextView) convertView.findViewById(R.id.contactName);
		textView.setText(item.GetDisplayName());

		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.contactCheckBox);
		checkBox.setChecked(item.isSelected());
		if (isRestore()) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}

		String indexLetter = indexLetter(item.GetDisplayName());
		TextView indexLetterTextView = (TextView) convertView.findViewById(R.id.indexCharacter);
		Integer index = (Integer) indexByLetter.get(indexLetter);

		// INVISIBLE keeps the letter's space on rows that don't show it, so names stay at the same
		// offset.
		if (index == position) {
			indexLetterTextView.setText(indexLetter);
			indexLetterTextView.setVisibility(View.VISIBLE);
		} else {
			indexLetterTextView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private String indexLetter(String name) {

		// Null, empty or non-letter first characters all map to "#"; letters are upper-cased in
		// the default locale.
		if ((name != null && name.length() > 0) && Character.isLetter(name.charAt(0))) {

			return name.substring(0, 1).toUpperCase(Locale.getDefault());

		} else {

			return "#";

		}

	}

}
