/*
 * Feeds a ListView with one header row followed by one row per element of the fragment's entries
 * list, each element a Map.Entry pairing a ProviderItem with a Long count. The adapter keeps no
 * copy of the data: getCount and getItem read fragment.entries on each call, so a refresh shows
 * whatever the fragment holds at that moment. Header and item rows are two separate view types, so
 * the ListView recycles each into its own kind of row. getView inflates a layout only when no
 * recycled view is supplied, then fills item rows with a localized title, an icon and the count.
 */
package com.ralrorel.acronistrueimage.estimate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.engine.ProviderItem;

import java.util.Map;

import pt.ptempresas.cloudbackup.R;

class EstimateTabletAdapter extends BaseAdapter {
    /**
     * Package-private; supplies both the entries and the Resources used for row titles.
     */
    final EstimateTabletFragment fragment;
    private Context context;
    private LayoutInflater inflater;

    public EstimateTabletAdapter(EstimateTabletFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Position 0 is the header row, the entries follow it.
    @Override
    public int getCount() {
        // Example: with three entries the count is 4, and positions 1 to 3 map to entries 0 to 2.
        return this.fragment.entries.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header has no data item; getView picks the header by view type, not by this null.
        if (position == 0) {
            return null;
        }

        return this.fragment.entries.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they follow the row's place in the list, not a
        // particular entry.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), since the
        // ListView keeps one recycle pool per type.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        switch (position) {
            case 0: return 0;
            default: return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0: {
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.estimate_tablet_header, parent, false);
                }

                break;
            }
            case 1: {
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.estimate_tablet_item, parent, false);
                }

                Map.Entry<ProviderItem, Long> entry;
                // Unchecked cast: every element of entries has to be a Map.Entry<ProviderItem,
                // Long>.
                entry = (Map.Entry<ProviderItem, Long>)getItem(position);
                // With no entry, or with a null key or count, the row is returned without new
                // text, so a recycled view keeps what it last showed.
                if (entry == null) {
                    break;
                }

                final ProviderItem key = entry.getKey();
                final Long value = entry.getValue();
                if (key == null || value == null) {
                    break;
                }

                String title = "";
                int icon = 0;
                Integer count = Integer.valueOf(value.intValue());

                // A key not listed below leaves the title empty and the icon 0.
                switch (key) {
                    case PHOTOS: {
                        title = this.fragment.getResources().getString(R.string.photos);
                        icon = R.drawable.ic_photo;
                        break;
                    }
                    case VIDEOS: {
                        title = this.fragment.getResources().getString(R.string.videos);
                        icon = R.drawable.ic_video;
                        break;
                    }
                    case CONTACTS: {
                        title = this.fragment.getResources().getString(R.string.contacts);
                        icon = R.drawable.ic_contacts;
                        break;
                    }
                    case CALENDARS: {
                        title = this.fragment.getResources().getString(R.string.calendars);
                        icon = R.drawable.ic_calendars;
                        break;
                    }
                    case MESSAGES: {
                        title = this.fragment.getResources().getString(R.string.messages);
                        icon = R.drawable.ic_sms;
                        break;
                    }
                }

                ((TextView)convertView.findViewById(R.id.providerText)).setText(title);
                ((TextView)convertView.findViewById(R.id.countText)).setText(String.valueOf(count));

                // The image is only set when a known provider matched; otherwise the ImageView
                // keeps its current drawable.
                if (icon > 0) {
                    ((ImageView)convertView.findViewById(R.id.providerIcon)).setImageResource(icon);
                }

                break;
            }
        }

        return convertView;
    }
}
