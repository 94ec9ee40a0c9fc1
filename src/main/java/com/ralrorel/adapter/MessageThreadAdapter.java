/*
 * Renders each conversation thread row with its message text, a date, the recipients' display
 * names and a contact image. A thread with more than one recipient shows a group icon. A thread
 * with one recipient shows the contact's photo when one exists and READ_CONTACTS is granted, and
 * otherwise shows a single-contact icon. Loaded photos are kept in a BitmapCache that is keyed by
 * list position and sized in kilobytes, so a row that is drawn again reuses its bitmap instead of
 * querying the content resolver again.
 */
package com.ralrorel.adapter;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.browse.items.MessageThreadItem;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import pt.ptempresas.cloudbackup.R;

public class MessageThreadAdapter extends SelectableListAdapter {

    private LruCache photoCache;

    public MessageThreadAdapter(Context context, List items, boolean selectable) {
        super(context, items, selectable);
        // maxMemory is in bytes, and dividing by 1024 gives kilobytes, the unit BitmapCache uses
        // for sizeOf; for example, a 256 MB heap gives 262144 KB and a cache of 32768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        photoCache = new BitmapCache(this, cacheSize);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = this.getInflater().inflate(R.layout.message_item, parent, false);
        }

        MessageThreadItem i = (MessageThreadItem) this.getItem(position);
        TextView message = (TextView) v.findViewById(R.id.messageText);
        message.setText(i.GetMessageText());

        // Shows the date as day, month and four-digit year, using the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        TextView date = (TextView) v.findViewById(R.id.messageDate);
        date.setText(sdf.format(i.GetDate()));

        TextView sender = (TextView) v.findViewById(R.id.messageSender);
        sender.setText(i.GetRecipientsDisplayName());

        ImageView defaultContactImage = (ImageView) v.findViewById(R.id.defaultContactImage);
        ImageView contactImage = (ImageView) v.findViewById(R.id.contactImage);

        // Both image views are cleared first because a recycled row may still hold the previous
        // thread's picture.
        defaultContactImage.setImageBitmap(null);
        contactImage.setImageBitmap(null);
        if (i.GetRecipientsCount() > 1) {
            defaultContactImage.setImageResource(R.drawable.ic_contact_group);
        }
        else {
            if(i.IsPhotoExist() && PermissionUtil.grantedPermission(Manifest.permission.READ_CONTACTS)) {
                // The cache key is the row position, so a cached photo is served to whichever
                // thread is drawn at that position.
                if (photoCache.get(position) == null) {
                    Bitmap photo = i.loadContactPhoto(AppContext.getApplication().getContentResolver());
                    if (photo != null) {
                        photoCache.put(position, photo);
                    } else {
                        // When no photo loads, nothing is cached, so the load is tried again the
                        // next time this row is drawn, and the default icon is shown meanwhile.
                        defaultContactImage.setImageResource(R.drawable.ic_contact_one);
                    }
                }
                // When nothing was cached, this sets a null bitmap, which leaves only the default
                // icon visible.
                contactImage.setImageBitmap((Bitmap) photoCache.get(position));
            } else {
                defaultContactImage.setImageResource(R.drawable.ic_contact_one);
            }
        }

        UIHelper.colorImageView(defaultContactImage);

        if (!i.isSelected()) {
            v.setBackgroundColor(ContextCompat.getColor(AppContext.getApplication(), R.color.white));
        }
        else {
            v.setBackgroundColor(ContextCompat.getColor(AppContext.getApplication(), R.color.accent));
        }
        return v;
    }
}
