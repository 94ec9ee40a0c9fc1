/*
 * Shows the settings screen as a list of ListItem rows, built from a reachability value and a
 * Settings object handed to newInstance. newInstance stores them in the fragment arguments, the
 * reachability as an enum ordinal and the Settings as a Serializable. createAdapter reads them
 * back when called from onActivityCreated, so the fragment has to be created through newInstance.
 * onAttach runs before onActivityCreated, so the EngineController listener is already set when
 * ConnectionItem receives it. A tap on a row is forwarded to that item's recycleView, which
 * carries out the item's action.
 */
package com.ralrorel.acronistrueimage.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.screens.AnalyticsListFragment;
import com.ralrorel.acronistrueimage.settings.items.ChangeServerItem;
import com.ralrorel.acronistrueimage.settings.items.ClearPasswordsItem;
import com.ralrorel.acronistrueimage.settings.items.ConnectionItem;
import com.ralrorel.acronistrueimage.settings.items.ContinuousBackupItem;
import com.ralrorel.acronistrueimage.settings.items.DetailedLogItem;
import com.ralrorel.acronistrueimage.settings.items.FeedbackItem;
import com.ralrorel.acronistrueimage.settings.items.HelpItem;
import com.ralrorel.acronistrueimage.settings.items.LogsMenuItem;
import com.ralrorel.acronistrueimage.settings.items.SupportItem;
import com.ralrorel.acronistrueimage.settings.items.SupportMenuItem;
import com.ralrorel.acronistrueimage.settings.items.VersionMenuItem;
import com.ralrorel.engine.control.EngineController;
import com.ralrorel.engine.Network;
import com.ralrorel.engine.Settings;
import com.ralrorel.settings.items.DividerItem;
import com.ralrorel.settings.items.HeaderItem;
import com.ralrorel.settings.items.ItemAdapter;
import com.ralrorel.settings.items.ListItem;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class SettingsFragment extends AnalyticsListFragment {
    private EngineController listener;

    /**
     * currentReachability must not be null, because its ordinal is read.
     */
    public static SettingsFragment newInstance(Network.Reachability.Value currentReachability, Settings settings) {
        SettingsFragment fragment = new SettingsFragment();

        // A newly constructed fragment normally has no arguments yet, so a fresh Bundle is
        // created.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Example: a value with ordinal 1 is saved as 1 and read back as values()[1]. Reordering
        // the enum would change what a saved number means.
        args.putInt("current_reachability", currentReachability.ordinal());
        args.putSerializable("settings", settings);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The hosting activity has to implement EngineController. If it does not, a
            // ClassCastException is rethrown with the activity named in the message.
            listener = (EngineController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentEventListener interface.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here rather than in onCreateView because by now the activity and
        // the listener are both available to the items.
        setListAdapter(createAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.onScreenCreated(getActivity());

        View view = inflater.inflate(R.layout.list, container, false);

        return view;
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // Every row is cast to ListItem, headers and dividers included. recycleView serves as the
        // click handler here, and each item decides what it does.
        ListItem item = (ListItem)getListAdapter().getItem(position);
        item.recycleView(getContext(), v);
    }

    public ItemAdapter createAdapter() {
        // This throws if the fragment has no arguments, which happens when newInstance was
        // bypassed.
        Network.Reachability.Value currentReachability = Network.Reachability.Value.values()[getArguments().getInt("current_reachability")];
        Settings settings = (Settings)getArguments().getSerializable("settings");

        ItemAdapter adapter = new ItemAdapter(getActivity(), buildItems(currentReachability, getActivity(), settings));

        return adapter;
    }

    /**
     * Rows are built in display order, and each optional group brings its own trailing divider.
     */
    private List<ListItem> buildItems(Network.Reachability.Value currentReachability, Context context, Settings settings) {
        List<ListItem> items = new ArrayList<>();

        items.add(new HeaderItem(getString(R.string.backup_settings)));
        items.add(new ContinuousBackupItem(context, settings));
        items.add(new DividerItem());

        // The connection choice is only offered on devices that report the telephony feature.
        if (DeviceUtils.hasTelephonySystemFeature()) {
            items.add(new ConnectionItem(context, currentReachability, this.listener));
            items.add(new DividerItem());
        }

        items.add(new SupportMenuItem(context));
        // SupportMenuItem has no divider of its own. When help is enabled, the help divider
        // follows both rows.
        if (ConfigUtils.isEnabledHelpPage()) {
            items.add(new HelpItem(context));
            items.add(new DividerItem());
        }
        boolean feedbackEnabled = false;
        if (ConfigUtils.isCustomBuild()) {
            feedbackEnabled = ConfigUtils.isEnabled("feedback_page");
        }
        // Feedback and detailed logging are shown for debug builds, for non-custom builds, and for
        // custom builds that enable "feedback_page". Example: a custom release build with
        // feedback_page off hides both rows.
        if (AppContext.isDebugBuild() || !ConfigUtils.isCustomBuild() || feedbackEnabled) {
            items.add(new FeedbackItem(context));
            items.add(new DividerItem());
            items.add(new DetailedLogItem(context, settings));
            items.add(new DividerItem());
        }
        // Log viewing and server switching appear only in debug builds that are not screen-grab
        // builds.
        if (!ConfigUtils.isScreenGrabBuild() && AppContext.isDebugBuild()) {
            items.add(new LogsMenuItem(context));
            items.add(new DividerItem());
            items.add(new ChangeServerItem());
            items.add(new DividerItem());
        }
        if (ConfigUtils.isEnabledSupportPage()) {
            items.add(new SupportItem(context));
            items.add(new DividerItem());
        }
        // The About section is always added, whatever the build flags.
        items.add(new HeaderItem(getString(R.string.about)));
        items.add(new VersionMenuItem(this));
        items.add(new DividerItem());
        items.add(new ClearPasswordsItem(context));
        items.add(new DividerItem());
        return items;
    }
}
