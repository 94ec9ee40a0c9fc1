/*
 * Lists every supported provider during onboarding, each wrapped in an AccessItem whose UNKNOWN
 * state hides the status icon. updatePermissions checks permissions, marks each row ACCESS or DENY
 * and rebinds. The status icons then pop in one after another, delayed by position, and the stored
 * callback runs when the last row's animation ends. Rows with a known state whose provider is
 * missing from the settings' protections are greyed out with a delete icon.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.Settings;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import pt.ptempresas.cloudbackup.R;

public class OnboardingAdapter
    extends BaseListAdapter {

    // Delay between the animations of two rows in milliseconds
    private int itemDelay;
    private Settings settings;
    private Runnable callback;

    private static List toAccessItems(Set<ProviderItem> items) {
        List itemList = new ArrayList();
        for (ProviderItem item : items) {
            itemList.add(new AccessItem(item));
        }

        return itemList;
    }

    public OnboardingAdapter(Context context, int delay, Settings settings) {
        super(context,
            toAccessItems(ProviderItem.GetSupportedItems()));
        itemDelay = delay;
        this.settings = settings;
    }

    @Override
    public View getView(int position, View view, ViewGroup vg) {
        if (view == null) {
            view = mInflater.inflate(R.layout.backup_item_onboarding, vg, false);
        }

        AccessItem item = (AccessItem)getItem(position);
        ProviderItem provider = item.getProviderItem();

        TextView providerName = (TextView)view.findViewById(R.id.provider_name);
        providerName.setTextColor(
            UIHelper.getColorInt(R.color.black_text));
        providerName.setText(ProviderItem.getProviderName(provider));

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(ProviderItem.getProviderDrawable(provider));
        UIHelper.colorImageView(icon);

        ImageView status = (ImageView)view.findViewById(R.id.access);
        // Animate with delay
        switch (item.getState()) {
            case ACCESS:
                status.setImageResource(
                    R.drawable.ic_done_black_24dp);
                UIHelper.colorImageView(status);
                animateItem(status, position);
                break;
            case DENY:
                status.setImageResource(
                    R.drawable.ic_backup_required);
                UIHelper.colorImageView(status, R.color.red);
                animateItem(status, position);
                break;
            default:
                status.setVisibility(View.GONE);
        }

        // The divider shows under every row but the last; with 5 rows, positions 0 to 3 show it.
        view.findViewById(R.id.divider).setVisibility(
            ((position < getCount() - 1) ? View.VISIBLE : View.GONE));

        // Runs after the state switch, so for providers outside the protections list the greyed
        // look replaces the state icon once a state is known.
        if ((item.getState() != AccessState.UNKNOWN) &&
            !settings.GetProtections().contains(provider)) {
            UIHelper.colorImageView(icon, R.color.primary_disable);
            providerName.setTextColor(
                UIHelper.getColorInt(R.color.black_with_alpha40));
            status.setImageResource(R.drawable.delete_image);
            UIHelper.colorImageView(status, R.color.black_with_alpha40);
        }

        return view;
    }

    private boolean isLastPosition(int position) {
        return position == getCount() - 1;
    }

    /**
     * Does nothing until updatePermissions has stored a callback.
     */
    final void runCallback() {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * The first bind after a state change hides the icon and schedules its pop-in. Later binds of
     * the same item, whose flag is already false, show it at once and run the callback for the
     * last row, since no animation will end there.
     */
    private void animateItem(View view, int position) {
        AccessItem item = (AccessItem)getItem(position);
        if (!item.isVisible()) {
            view.setVisibility(View.VISIBLE);
            if (isLastPosition(position)) {
                runCallback();
            }
            return;
        }

        item.setVisible(false);
        view.setVisibility(View.GONE);

        // The delay is itemDelay times position plus one; with itemDelay 100, row 0 waits 100 ms
        // and row 2 waits 300 ms, giving a top-to-bottom cascade.
        view.postOnAnimationDelayed(() -> showItem(position, view),
            itemDelay + itemDelay * position);
    }

    /**
     * Only the last row's animation gets the end listener, so the callback fires once when that
     * row finishes instead of once per row.
     */
    void showItem(int position, View view) {
        // Load animation
        Animation ani = AnimationUtils.loadAnimation(
            getContext(), R.anim.pop_down_in);
        // Register listener for last item
        if (isLastPosition(position)) {
            ani.setAnimationListener(new AnimationEndListener(this));
        }
        view.setAnimation(ani);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Rows are display only; reporting every row disabled stops list clicks and selection
     * highlights.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private boolean isAccessGranted(AccessItem item) {
        return item.getState() == AccessState.ACCESS;
    }

    /**
     * Keeps list order through a LinkedHashSet while returning the HashSet type; the result holds
     * only granted providers that are also in the protections.
     */
    public HashSet getProtectedItems() {
        Set<ProviderItem> protections = settings.GetProtections();

        HashSet<ProviderItem> providerItems = new LinkedHashSet<>();
        for (AccessItem item : (List<AccessItem>)getListItems()) {
            if (isAccessGranted(item) &&
                protections.contains(item.getProviderItem())) {
                providerItems.add(item.getProviderItem());
            }
        }

        return providerItems;
    }

    public Set<ProviderItem> getAllItems() {
        Set<ProviderItem> providerItems = new LinkedHashSet<>();
        for (AccessItem item : (List<AccessItem>)getListItems()) {
            providerItems.add(item.getProviderItem());
        }

        return providerItems;
    }

    public void updatePermissions(Runnable callback) {
        this.callback = callback;
        Set<ProviderItem> items = getAllItems();
        // When isMarshmallowAndOlder holds, only the providers that checkPermissions returns count
        // as granted; otherwise every provider is treated as granted.
        if (PermissionUtil.isMarshmallowAndOlder()) {
            items = PermissionUtil.checkPermissions(items, false);
        }

        // Apply state: items whose permission is granted get ACCESS, the rest DENY
        for (AccessItem item : (List<AccessItem>)getListItems()) {
            item.setState(items.contains(item.getProviderItem()) ? AccessState.ACCESS : AccessState.DENY);
        }

        // The rebind runs animateItem for the bound rows, since setState re-armed each visible
        // flag.
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, and false as soon as any row is UNKNOWN or DENY.
     */
    public boolean allAccessGranted() {
        for (AccessItem item : (List<AccessItem>)getListItems()) {
            if (!isAccessGranted(item)) {
                return false;
            }
        }

        return true;
    }
}
