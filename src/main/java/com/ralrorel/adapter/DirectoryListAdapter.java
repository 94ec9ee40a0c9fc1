/*
 * Shows the entries of a browsed directory in a RecyclerView, using one row layout for every
 * entry. Each row's icon is chosen from the entry type and cached in viewCache by resource ID.
 * Disabled entries show only an icon and a name, browsable ones add a navigation arrow, and the
 * rest show size and time. Clicks reach the listeners from the base adapter through
 * ItemViewHolder.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.browse.items.DirectoryItem;
import com.ralrorel.engine.browse.wrappers.AndroidDirectoryItemBrowser.DirectoryItemType;
import com.ralrorel.utils.UIHelper;

import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class DirectoryListAdapter extends BaseItemAdapter {

  public DirectoryListAdapter(Context context, List items, AdapterCallback callback) {
    super(context, items, callback);
  }

  @Override
  protected void bindItem(RecyclerView.ViewHolder viewHolder, Object item, int position) {
    bindItem(viewHolder, (DirectoryItem) item, position);
  }

  @Override
  public int getItemViewType(int position) {
    // Browsable entries are type 0 and the rest type 1; onCreateViewHolder inflates desktop_item
    // for both.
    if (((DirectoryItem) items.get(position)).isBrowsable())
      return 0;
    return 1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ItemViewHolder holder = null;
    switch (viewType) {
      case 0:
      case 1:
        holder = new ItemViewHolder(inflater.inflate(R.layout.desktop_item, parent, false), clickListener, longClickListener);
        break;
    }
    return holder;
  }

  protected void bindItem(RecyclerView.ViewHolder viewHolder, DirectoryItem item, int position) {
    ItemViewHolder holder = (ItemViewHolder) viewHolder;
    // The first row gets no divider, so there is none above the top of the list.
    holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    holder.icon.setImageDrawable(getIcon(item.getType()));
    holder.name.setText(item.getName());
    if (item.isDisabled()) {
      holder.info.setVisibility(View.GONE);
      holder.navigationIcon.setVisibility(View.GONE);
    } else if (item.isBrowsable()) {
      holder.info.setVisibility(View.GONE);
      holder.navigationIcon.setVisibility(View.VISIBLE);
    } else {
      holder.info.setVisibility(View.VISIBLE);
      // The info text joins the short file size and the formatted time with a bullet, as in "size
      // • time".
      holder.info.setText(String.format("%s \u2022 %s",
          Formatter.formatShortFileSize(context, item.getSize()),
          UIHelper.lastBackupToString(context, item.getTime())));
      holder.navigationIcon.setVisibility(View.GONE);
    }
    UIHelper.colorImageView(holder.navigationIcon);
  }

  public Drawable getIcon(DirectoryItemType type) {
    int resId;
    switch (type) {
      case ROOT:
        resId = R.drawable.ic_launcher;
        break;
      case DRIVE:
        resId = R.drawable.ic_desktop_type_files_folders;
        break;
      case UNKNOWN:
        resId = R.drawable.ic_desktop_folder_disabled_icon;
        break;
      case DIRECTORY:
        resId = R.drawable.ic_desktop_folder_icon;
        break;
      case FILE:
        resId = R.drawable.ic_desktop_file_icon;
        break;
      default:
        resId = 0;
        break;
    }

    // Types that reach the default case give 0 here, so the row's icon is cleared.
    if (resId == 0)
      return null;

    // viewCache is keyed by resource ID: each drawable is loaded once with no theme, and later
    // rows reuse the same Drawable object.
    Drawable drawable = (Drawable) viewCache.get(resId);
    if (drawable == null) {
      drawable = ResourcesCompat.getDrawable(context.getResources(), resId, null);
      viewCache.put(resId, drawable);
    }
    return drawable;
  }
}
