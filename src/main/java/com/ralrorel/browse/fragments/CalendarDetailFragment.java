/*
 * Displays one calendar's name and detail text, both taken from the fragment arguments
 * "calendar_name" and "calendar_detail", next to a tinted calendar icon.
 */
package com.ralrorel.browse.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public class CalendarDetailFragment extends Fragment {

    /**
     * The framework re-creates fragments through a public no-argument constructor, so all state
     * comes from the arguments.
     */
    public CalendarDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be set, or the getString calls below throw NullPointerException.
        Bundle args = getArguments();
        View calendarDetailView = inflater.inflate(R.layout.calendar_detail_item, container, false);

        ImageView imageView = (ImageView)calendarDetailView.findViewById(R.id.calendarIcon);
        UIHelper.colorImageView(imageView);

        TextView nameTextView = (TextView)calendarDetailView.findViewById(R.id.calendarName);
        nameTextView.setText(args.getString("calendar_name"));

        TextView detailTextView = (TextView)calendarDetailView.findViewById(R.id.calendarDetail);
        detailTextView.setText(args.getString("calendar_detail"));

        return calendarDetailView;
    }
}
