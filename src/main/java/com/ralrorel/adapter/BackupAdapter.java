/*
 * Binds provider rows with a switch for backup selection and keeps the chosen providers in the set
 * the caller passed in. Turning a switch on requests that provider's permission asynchronously and
 * adds the provider only once it is granted; otherwise the switch is turned back off, and a
 * blocked permission also opens a dialog pointing to the app settings. Turning a switch off
 * removes the provider and fades out the row's red warning icon.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.UIHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.ptempresas.cloudbackup.R;

public class BackupAdapter
    extends BaseListAdapter {

    private Set selectedItems;

    public BackupAdapter(Context context, List items, Set selectedItems) {
        super(context, items);
        this.selectedItems = selectedItems;
    }

    @Override
    public View getView(int position, View view, ViewGroup vg) {
        if (view == null) {
            view = mInflater.inflate(R.layout.backup_item, vg, false);
        }

        ProviderItem provider = (ProviderItem)getItem(position);

        boolean isChecked =
            selectedItems.contains(provider);

        boolean isGranted =
            PermissionUtil.hasPermission(provider, false);

        // The warning shows only for a selected provider without permission; for example, checked
        // true and granted false gives VISIBLE.
        boolean blocked = isChecked && !isGranted;
        ImageView status = (ImageView)view.findViewById(R.id.access);
        UIHelper.colorImageView(status, R.color.red);
        status.setVisibility(
            blocked ? View.VISIBLE : View.GONE);

        SwitchCompat cb = (SwitchCompat)view.findViewById(
            R.id.backupCheckBox);
        // Detach the old listener first, or setChecked on a recycled switch would run handleCheck
        // for the previous row's provider and could start a permission request during binding.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(isChecked);
        cb.setOnCheckedChangeListener(
            (buttonView, isChecked2) ->
                onCheckChanged(provider, status, buttonView, isChecked2));

        // A click anywhere on the row toggles the switch, which goes through the same listener.
        view.setOnClickListener(view1 -> cb.toggle()
        );

        TextView providerName = (TextView)view.findViewById(R.id.providerName);
        providerName.setText(ProviderItem.getProviderName(provider));

        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        icon.setImageResource(ProviderItem.getProviderDrawable(provider));
        UIHelper.colorImageView(icon);

        return view;
    }

    /**
     * Forwards to handleCheck, which reads the current state from the button itself.
     */
    void onCheckChanged(ProviderItem provider, ImageView status, CompoundButton btn, boolean isChecked2) {
        handleCheck(btn, provider, status);
    }

    public Set getSelectedItems() {
        return selectedItems;
    }

    private void showPermissionDialog() {
        new android.support.v7.app.AlertDialog.Builder(getContext())
            .setTitle(R.string.blocked_permission_title)
            .setMessage(R.string.blocked_permission_message)
            .setPositiveButton(R.string.settings_button,
                (dialog, which) ->
                    onSettingsClicked(dialog, which))
            .setNegativeButton(R.string.cancel_button, null)
            .show();
    }

    /**
     * Opens the app's settings screen so a blocked permission can be granted there.
     */
    void onSettingsClicked(DialogInterface dialog, int which) {
        AppStartUtils.startAppSettings(getContext());
    }

    /**
     * Selection waits for the permission answer, so this path never adds an ungranted provider;
     * view is the row's warning icon.
     */
    private void handleCheck(CompoundButton checkBox, ProviderItem item, View view) {
        // Checked: ask for the permission before selecting the item
        if (checkBox.isChecked()) {
            Set<ProviderItem> args = new HashSet(
                Collections.singletonList(item));

            PermissionUtil.requestPermissionsAsync(args, false,
                (granted, blocked) -> onPermissionResult(item, checkBox, granted, blocked));
        } else {
            // Unchecking needs no permission, so the provider leaves the set at once; the icon
            // fades to transparent and FadeOutListener then hides it.
            selectedItems.remove(item);
            if (view.getVisibility() == View.VISIBLE) {
                view.animate().alpha(0.0f)
                    .setListener(new FadeOutListener(this, view));
            }
        }
    }

    /**
     * On a grant, the item joins the selection and the list rebinds to refresh its icons.
     * Otherwise the switch is reset through its listener, which runs handleCheck's unchecked
     * branch, and a blocked item also gets the settings dialog.
     */
    void onPermissionResult(ProviderItem item, CompoundButton checkBox, Set granted, Set blocked) {
        if (granted.contains(item)) {
            selectedItems.add(item);
            notifyDataSetChanged();
        } else {
            checkBox.setChecked(false);
            if (blocked.contains(item)) {
                showPermissionDialog();
            }
        }
    }
}
