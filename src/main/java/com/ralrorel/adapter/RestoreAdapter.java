/*
 * Binds SelectProviderItem rows for restore, with each row's look chosen by its item type and by
 * restoreMode. In restore mode, supported items show a checkbox that mirrors their selection;
 * outside it, they show an arrow. Unsupported items are dimmed with an info icon. Items
 * unsupported only for restore look like supported ones outside restore mode and are dimmed inside
 * it.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.utils.UIHelper;

import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class RestoreAdapter
    extends BaseListAdapter {

    private boolean restoreMode = false;

    public RestoreAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = getInflater().inflate(R.layout.restore_item, viewGroup, false);
        }

        ImageView leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        TextView providerName = (TextView) view.findViewById(R.id.providerName);
        ImageView rightIcon = (ImageView) view.findViewById(R.id.right_icon);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        SelectProviderItem providerItem = (SelectProviderItem) getItem(position);

        // The type comes from getItemViewType, so this switch uses the same value the list uses to
        // recycle views.
        SelectProviderItem.Types type =
            SelectProviderItem.Types.fromTypeValue(
                getItemViewType(position)
            );

        switch (type) {
            case SUPPORTED:
                leftIcon.setAlpha(1.0f);
                rightIcon.setImageResource(R.drawable.ic_arrow);
                // Restore mode swaps the arrow for the checkbox; INVISIBLE keeps the hidden
                // widget's space, so the row layout does not shift.
                if (restoreMode) {
                    checkBox.setChecked(providerItem.mIsSelect);
                    checkBox.setVisibility(View.VISIBLE);
                    rightIcon.setVisibility(View.INVISIBLE);
                } else {
                    checkBox.setChecked(providerItem.mIsSelect);
                    checkBox.setVisibility(View.INVISIBLE);
                    rightIcon.setVisibility(View.VISIBLE);
                }
                break;
            case UNSUPPORTED:
                leftIcon.setAlpha(0.3f);
                rightIcon.setImageResource(R.drawable.ic_info);
                checkBox.setVisibility(View.INVISIBLE);
                break;
            case UNSUPPORTED_TO_RESTORE:
                checkBox.setVisibility(View.INVISIBLE);
                if (restoreMode) {
                    leftIcon.setAlpha(0.3f);
                    rightIcon.setImageResource(R.drawable.ic_info);
                } else {
                    leftIcon.setAlpha(1.0f);
                    rightIcon.setImageResource(R.drawable.ic_arrow);
                }
                break;
            default:
                rightIcon.setVisibility(View.INVISIBLE);
                checkBox.setVisibility(View.INVISIBLE);
        }

        leftIcon.setImageResource(ProviderItem.getProviderDrawable(providerItem.getProviderItem()));
        providerName.setText(ProviderItem.getProviderName(providerItem.getProviderItem()));

        UIHelper.colorImageView(leftIcon);
        UIHelper.colorImageView(rightIcon);
        return view;
    }

    /**
     * Triggers a full rebind so every row switches between checkbox and arrow.
     */
    public void setRestoreMode(boolean restoreMode) {
        this.restoreMode = restoreMode;
        notifyDataSetChanged();
    }

    /**
     * There is one view type per Types value, and ListView requires each value from
     * getItemViewType to lie between 0 and this count minus one.
     */
    @Override
    public int getViewTypeCount() {
        return SelectProviderItem.Types.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return ((SelectProviderItem) getItem(position)).getSelectProviderType().getValue();
    }
}
