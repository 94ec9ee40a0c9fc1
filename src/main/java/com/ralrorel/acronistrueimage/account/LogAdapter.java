/*
 * ArrayAdapter over log records that reuses row views. A new row is inflated once and gets a
 * LogItemViewHolder stored in its tag. A recycled row gets its holder back from the tag and is
 * rebound to the record at that position. The error and warning colours are resolved once here and
 * handed to every holder.
 */
package com.ralrorel.acronistrueimage.account;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.logging.LogRecord;

import pt.ptempresas.cloudbackup.R;

public class LogAdapter extends ArrayAdapter<LogRecord> {
    private final LayoutInflater inflater;
    private final int layoutResId;
    private final int errorColor;
    private final int warningColor;

    public LogAdapter(Context context, int layoutResId, List<LogRecord> records) {
        super(context, layoutResId, records);
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.errorColor = ContextCompat.getColor(context, R.color.red);
        this.warningColor = ContextCompat.getColor(context, R.color.orange_with_alpha);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogItemViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the returned row itself.
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new LogItemViewHolder(convertView, errorColor, warningColor);
            convertView.setTag(holder);
        } else {
            holder = (LogItemViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position));

        return convertView;
    }
}
