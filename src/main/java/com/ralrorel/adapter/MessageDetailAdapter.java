/*
 * Renders one message of a conversation as a bubble inside a selectable list. An outgoing message
 * gets a right-side bubble aligned to the parent's right and shows its sent date. An incoming
 * message gets a left-side bubble aligned left and shows its received date, and any other type is
 * centred with no bubble and no date. Because rows are recycled, each branch clears the alignment
 * rules it does not use before adding its own, and a selected row is painted with the accent
 * colour.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorel.browse.items.MessageDetailItem;
import com.ralrorel.utils.UIHelper;

import java.util.Date;
import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class MessageDetailAdapter extends SelectableListAdapter {

    public MessageDetailAdapter(Context context, List items, boolean selectable) {
        super(context, items, selectable);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = this.getInflater().inflate(R.layout.message_detail_item, parent, false);
        }

        MessageDetailItem i = (MessageDetailItem) this.getItem(position);
        TextView message = (TextView) v.findViewById(R.id.messageText);
        TextView date = (TextView) v.findViewById(R.id.dateText);
        Date receivedOrSent;
        RelativeLayout msgLayout = (RelativeLayout) v.findViewById(R.id.messageLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
        message.setText(i.GetBody());
        // Centring is removed on every row, because a recycled view may come from the default
        // case; addRule with 0 removes a rule.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        switch (i.GetType()) {
            case Outgoing:
                receivedOrSent = i.GetDateSent();
                // A missing sent date falls back to UIHelper.JAN_1970, so null is never passed to
                // the relative-time call.
                if (receivedOrSent == null) {
                    receivedOrSent = UIHelper.JAN_1970;
                }
                date.setText(UIHelper.getRelativeTimeSpanString(receivedOrSent, DateUtils.MINUTE_IN_MILLIS));
                msgLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_bubble_right));

                // With both ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT set, a RelativeLayout child
                // stretches across the parent, so the left rule from a recycled incoming row must
                // go.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                break;
            case Incoming:
                receivedOrSent = i.GetDateReceived();
                if (receivedOrSent == null) {
                    receivedOrSent = UIHelper.JAN_1970;
                }
                date.setText(UIHelper.getRelativeTimeSpanString(receivedOrSent, DateUtils.MINUTE_IN_MILLIS));
                msgLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_bubble_left));

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                break;
            // Any type other than Outgoing or Incoming clears the date and the bubble and centres
            // the layout.
            default:
                date.setText(null);
                msgLayout.setBackground(null);

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                break;
        }

        // The modified params object is set back on the view so that the changed rules are
        // applied.
        msgLayout.setLayoutParams(layoutParams);

        // Both states set a colour explicitly, so a recycled row does not keep a previous row's
        // highlight.
        if (!i.isSelected()) {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        else {
            v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accent));
        }
        return v;
    }
}
