/*
 * Feeds a RecyclerView with detail sections, giving each section one holder whose container gets
 * one inflated row per entry, then filling those rows with titles, descriptions and the section
 * icon. getItemViewType turns the section class into a code and records the position;
 * createDetailViewHolder uses that recorded position to size a map or set holder, so a type lookup
 * must directly precede building each holder. bindItem reshapes the row count with ensureRows
 * before writing, so a recycled holder can show a section of another size. Row 0 is built from the
 * image-row layout and later rows from the plain row layout.
 */
package com.ralrorel.acronistrueimage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.utils.UIHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.ptempresas.cloudbackup.R;

/**
 * Adapter over a mixed list of MapDetailSection, SetDetailSection and TextDetailSection. Each item
 * gets one holder whose container holds one child row per entry.
 */
class DetailItemAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of sections; items that are none of the three section classes get a type-0 holder
     * and bindItem writes nothing to it.
     */
    private List items;
    // Position of the item last asked for its view type; its holder is built from that item
    private int selectedPosition = -1;

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public DetailItemAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        Object item = items.get(position);
        // Side effect: createDetailViewHolder reads the section at this position, so this must be the
        // latest type lookup before a holder is built.
        selectedPosition = position;
        // 1: map section, 2: set section, 0: single item
        return item instanceof MapDetailSection ? 1 : item instanceof SetDetailSection ? 2 : 0;
    }

    @SuppressWarnings("unchecked")
    public DetailViewHolder createDetailViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_contact_detail_item, parent, false);
        DetailViewHolder viewHolder = new DetailViewHolder(this, itemView);

        // Rows go into this container, not into itemView directly, and bindItem looks it up the
        // same way.
        LinearLayout root = (LinearLayout)viewHolder.itemView.findViewById(R.id.item_container);

        switch (viewType) {
            // Single text item: exactly one image row, which bindItem fills as child 0.
            case 0:
                View view = View.inflate(context, R.layout.detail_image_item, null);
                ImageView icon = (ImageView)view.findViewById(R.id.item_icon);
                UIHelper.colorImageView(icon);
                root.addView(view);
                break;
            case 1:
            case 2:
                // Sized from the section recorded by getItemViewType, not from viewType: a map
                // with 3 entries gives 1 image row plus 2 plain rows.
                DetailSection detail = (DetailSection) items.get(selectedPosition);
                for (int i = 0; i < detail.getItemCount(); ++i) {
                    View newView = i == 0 ? View.inflate(context, R.layout.detail_image_item, null) :
                            View.inflate(context, R.layout.detail_item, null);
                    ImageView icon2 = (ImageView)newView.findViewById(R.id.item_icon);
                    UIHelper.colorImageView(icon2);
                    root.addView(newView);
                }
                break;
        }
        return viewHolder;
    }

    /**
     * Entry i writes into child row i; rows are added or removed to match the section's entries.
     * The icon always goes into child 0.
     */
    public void bindItem(final DetailViewHolder holder, int position) {
        Object item = items.get(position);

        LinearLayout root = (LinearLayout)holder.itemView.findViewById(R.id.item_container);

        if (item instanceof MapDetailSection) {
            MapDetailSection mapDetail = (MapDetailSection) item;
            // Rows are written in the map's own iteration order, so row order follows whatever
            // order that Map gives.
            ensureRows(root, mapDetail.getMap().size());
            ImageView imageView = (ImageView)root.getChildAt(0).findViewById(R.id.item_icon);
            imageView.setImageResource(mapDetail.getIconRes());

            int index = 0;
            for (Map.Entry entry : ((Set<Map.Entry>)mapDetail.getMap().entrySet())) {
                ((TextView) root.getChildAt(index).findViewById(R.id.item_title_text)).setText((CharSequence) entry.getKey());
                ((TextView) root.getChildAt(index).findViewById(R.id.item_description_text)).setText((CharSequence) entry.getValue());
                ++index;
            }
        }
        else if (item instanceof SetDetailSection) {
            SetDetailSection setDetail = (SetDetailSection) item;
            // Set elements must be Pair objects whose first and second are CharSequence, or the
            // casts below throw.
            ensureRows(root, setDetail.getItems().size());
            ImageView imageView = (ImageView)root.getChildAt(0).findViewById(R.id.item_icon);
            imageView.setImageResource(setDetail.getIconRes());

            int index = 0;
            for (android.support.v4.util.Pair entry : ((Set<android.support.v4.util.Pair>)setDetail.getItems())) {
                ((TextView) root.getChildAt(index).findViewById(R.id.item_title_text)).setText((CharSequence) entry.first);
                ((TextView) root.getChildAt(index).findViewById(R.id.item_description_text)).setText((CharSequence) entry.second);
                ++index;
            }
        }
        else if (item instanceof TextDetailSection) {
            // Text sections skip ensureRows and write only to child 0, relying on the single row
            // built for view type 0.
            TextDetailSection itemView = (TextDetailSection) item;
            ImageView imageView = (ImageView)root.getChildAt(0).findViewById(R.id.item_icon);
            imageView.setImageResource(itemView.getIconRes());
            ((TextView)root.getChildAt(0).findViewById(R.id.item_title_text)).setText(itemView.getTitle());
            ((TextView) root.getChildAt(0).findViewById(R.id.item_description_text)).setText(itemView.getDescription());
        }
    }

    /**
     * Grows the container to count rows, inflating the image layout only at index 0, then trims
     * rows past count. Example: 2 rows and count 4 adds rows 2 and 3; 5 rows and count 3 removes
     * rows 3 and 4. A count of 0 changes nothing.
     */
    private void ensureRows(LinearLayout root, int count) {
        Context context = root.getContext();
        for (int i = root.getChildCount(); i < count; ++i) {
            View newView = i == 0 ? View.inflate(context, R.layout.detail_image_item, null) :
                    View.inflate(context, R.layout.detail_item, null);
            UIHelper.colorImageView((ImageView)newView.findViewById(R.id.item_icon));
            root.addView(newView);
        }
        // A holder last bound to a larger section keeps its extra rows; they go.
        if (count > 0 && root.getChildCount() > count) {
            root.removeViews(count, root.getChildCount() - count);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The viewType is passed on, but which section sizes the holder comes from
        // selectedPosition.
        return createDetailViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only builds DetailViewHolder instances.
        bindItem((DetailViewHolder)viewHolder, i);
    }
}
