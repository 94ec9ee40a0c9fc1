/*
 * Holds the two text views of one log list row and fills them from a java.util.logging LogRecord.
 * The row background marks severity, the first line shows timestamp, level label and logger name,
 * and the second line shows the raw message.
 */
package com.ralrorel.acronistrueimage.account;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.ralrorel.utils.LogUtils.FileFormatter;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import pt.ptempresas.cloudbackup.R;

public class LogItemViewHolder {

    private View rootView;
    private TextView infoText;
    private TextView messageText;

    /**
     * The colors are already resolved, so bind passes them straight to setBackgroundColor.
     */
    private int errorColor;
    private int infoColor;

    public LogItemViewHolder(View rootView, int errorColor, int infoColor) {
        this.rootView = rootView;

        infoText = (TextView) rootView.findViewById(R.id.log_item_info);
        messageText = (TextView) rootView.findViewById(R.id.log_item_message);

        this.errorColor = errorColor;
        this.infoColor = infoColor;
    }

    @SuppressLint("SetTextI18n")
    public void bind(LogRecord logRecord) {
        // A null record is drawn as an error row with the literal text "null" instead of throwing.
        if (logRecord == null) {
            rootView.setBackgroundColor(errorColor);
            infoText.setText("null");
            messageText.setText("null");
        } else {
            // Only SEVERE and INFO get a color, and the levels are compared by identity; other
            // levels, such as WARNING or FINE, clear any background.
            if (logRecord.getLevel() == Level.SEVERE) {
                rootView.setBackgroundColor(errorColor);
            } else if (logRecord.getLevel() == Level.INFO) {
                rootView.setBackgroundColor(infoColor);
            } else {
                rootView.setBackground(null);
            }

            StringBuilder sb = new StringBuilder();
            // Builds "<time>: <level label>/<logger name>" using the log screen's shared timestamp
            // format; a level with no entry in LEVEL_MAP is appended as "null".
            sb.append(LogViewFragment.timestampFormat.format(new Date(logRecord.getMillis()))).append(": ");
            sb.append(FileFormatter.LEVEL_MAP.get(logRecord.getLevel())).append("/").append(logRecord.getLoggerName());

            infoText.setText(sb.toString());
            messageText.setText(logRecord.getMessage());
        }
    }
}
