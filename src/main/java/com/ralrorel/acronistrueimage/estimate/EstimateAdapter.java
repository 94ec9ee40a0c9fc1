/*
 * Feeds the phone estimate screen's list: two fixed header rows followed by one row per entry in
 * the owning fragment's statistics list. Row 0 shows the backup destination icon and hands its
 * progress bar to the fragment, row 1 holds the backup button, and each later row shows a
 * pluralised change count for one provider. The adapter reads entries, engine and controller
 * directly from the fragment, so the fragment must set them before the list is drawn.
 */
package com.ralrorel.acronistrueimage.estimate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import java.util.Map;

import pt.ptempresas.cloudbackup.R;

public class EstimateAdapter extends BaseAdapter {
    final EstimateFragment fragment;

    private Context context;
    private LayoutInflater inflater;

    public EstimateAdapter(EstimateFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        // Two header rows come before the entries, so three entries make a list of five rows.
        return fragment.entries.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Header positions have no data item; other positions shift by two, so position 4 returns
        // entries.get(2).
        return (position == 0 || position == 1) ? null : fragment.entries.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        switch (getItemViewType(position)) {
            case 0: {
                // Header rows are set up only when first inflated, because a recycled header view
                // already carries its icon and listener.
                if (view == null) {
                    view = inflater.inflate(R.layout.warning_item, parent, false);

                    ImageView rightIcon = (ImageView) view.findViewById(R.id.rightIcon);
                    // The cloud icon is the default; a local login switches to the NAS or PC icon.
                    int iconId = R.drawable.ic_cloud;
                    if (ServiceHelper.isLocalLogin(fragment.engine)) {
                        iconId = ServiceHelper.isLocalLoginNas(fragment.engine) ? R.drawable.ic_local_nas_96 : R.drawable.ic_local_pc_96;
                    }

                    rightIcon.setBackgroundResource(iconId);

                    // Gives the fragment the progress bar so its onStateChanged can drive it, then
                    // syncs the bar with the controller's current state right away.
                    fragment.progressBar = (ProgressBar) view.findViewById(R.id.circle_progress_bar);
                    fragment.onStateChanged(fragment.controller.getState());
                }
                break;
            }

            case 1: {
                if (view == null) {
                    view = inflater.inflate(R.layout.new_data_item, parent, false);
                    Button backupButton = (Button) view.findViewById(R.id.backupButton);
                    // Clicks reach onBackupClicked through BackupClickListener.
                    backupButton.setOnClickListener(BackupClickListener.create(this));
                }
                break;
            }

            case 2: {
                if (view == null) {
                    view = inflater.inflate(R.layout.estimate_item, parent, false);
                }

                // Entry rows are rebound on every call, since a recycled view may have shown a
                // different provider.
                Map.Entry entry = (Map.Entry) getItem(position);

                if (entry != null) {
                    ProviderItem provider = (ProviderItem) entry.getKey();
                    Long numberFiles = (Long) entry.getValue();

                    if (provider != null && numberFiles != null) {
                        // The Long count is truncated to int and used both to choose the plural
                        // form and as the format argument: for PHOTOS with 1, the singular form of
                        // changesInPhotos is used.
                        int files = numberFiles.intValue();
                        String providerName = "";

                        switch (provider) {
                            case PHOTOS:
                                providerName = fragment.getResources().getQuantityString(R.plurals.changesInPhotos, files, files);
                                break;
                            case VIDEOS:
                                providerName = fragment.getResources().getQuantityString(R.plurals.changesInVideos, files, files);
                                break;
                            case CONTACTS:
                                providerName = fragment.getResources().getQuantityString(R.plurals.changesInContacts, files, files);
                                break;
                            case CALENDARS:
                                providerName = fragment.getResources().getQuantityString(R.plurals.changesInCalendars, files, files);
                                break;
                            case MESSAGES:
                                providerName = fragment.getResources().getQuantityString(R.plurals.changesInMessages, files, files);
                                break;
                            // Any other provider keeps the empty label.
                            default:
                        }

                        TextView groupName = (TextView) view.findViewById(R.id.providerText);
                        groupName.setText(providerName);

                        UIHelper.colorImageView((ImageView) view.findViewById(R.id.backupRequired), R.color.red);
                    }
                }
            }
        }

        return view;
    }

    /**
     * The clicked view is not used; the backup starts through the controller.
     */
    void onBackupClicked(View view) {
        fragment.controller.backUp();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns, so the list recycles views only
        // between rows of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 2;
        }
    }
}
