/*
 * Shows the backup settings screen: a list of supported protection providers with the current
 * selection, an encryption row and, in FIRST mode, a backup button. The launch mode is read from
 * the arguments on each check and decides where the toolbar goes, whether there is an options menu
 * and which controls appear. Small listener classes forward view and dialog events back into
 * package-private handlers here. Tapping the encryption row copies the list selection into
 * settings, requests permissions for those protections, and then either opens the backup type
 * chooser directly or first warns that the archive must be deleted.
 */
package com.ralrorel.acronistrueimage.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.ToolbarFinder;
import com.ralrorel.acronistrueimage.deletearchive.DeleteArchiveDialogs;
import com.ralrorel.acronistrueimage.password.BackupTypeChooser;
import com.ralrorel.acronistrueimage.start.AnimatedFragment;
import com.ralrorel.adapter.BackupAdapter;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.control.ListenerHolder;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.Settings;
import com.ralrorel.engine.SettingsWrapper;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import pt.ptempresas.cloudbackup.R;

public class BackupSettingsFragment extends AnimatedFragment {
    private static final String TAG = BackupSettingsFragment.class.getName();

    /**
     * Set during onCreate through the app component's inject call, so it must not be used before
     * that point.
     */
    @Inject
    EngineServiceApi engine;
    private ToolbarFinder host;
    private Settings settings;
    private ListView providerList;
    private BackupAdapter adapter;
    /**
     * At most one warning is held: any earlier one is dismissed before a new one is built, and
     * onDestroy dismisses the last.
     */
    private AlertDialog warningDialog;

    /**
     * The mode is stored as an ordinal, so getMode depends on BackupSettingsMode keeping its
     * constant order. The settings are stored as a Serializable and read back as Settings in
     * onCreate.
     */
    public static BackupSettingsFragment newInstance(SettingsWrapper settings, BackupSettingsMode mode) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("settings", settings);
        bundle.putInt("MODE", mode.ordinal());
        final BackupSettingsFragment backupSetings = new BackupSettingsFragment();
        backupSetings.setArguments(bundle);
        return backupSetings;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        LogUtils.d(TAG, "--------------------------------------------- onAttach");

        // The hosting context must implement ToolbarFinder. Any other context fails at once with a
        // ClassCastException that includes its description.
        try {
            this.host = (ToolbarFinder) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SetToolbarWithTitle interface!");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before any handler reaches for engine.
        AppContext.getAppComponent().inject(this);

        settings = (Settings)getArguments().getSerializable("settings");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // if need remove toolbar from main layout
        View root = view;
        // FIRST and SETTINGS remove the layout's own toolbar and hand the window's decor view to
        // the host as the toolbar root. ONBORDING keeps the fragment layout as the root.
        if (hasOwnToolbar()) {
            final ViewGroup viewGroup = (ViewGroup)view;
            viewGroup.removeView(view.findViewById(R.id.toolbar));
            root = getActivity().getWindow().getDecorView();
        }

        // init toolbar
        host.createToolbar(root, getString(R.string.backup_settings));

        // Only SETTINGS mode contributes the menu inflated in onCreateOptionsMenu.
        if (isSettingsMode())
        {
            setHasOptionsMenu(true);
        }

        providerList = (ListView) view.findViewById(R.id.provider_list);
        providerList.setDividerHeight(0);

        // Onboarding hides the whole encryption row. Otherwise the text shows the current
        // encryption state, and the arrow and click handler appear only when encryption can be
        // toggled. For example, already-encrypted settings in SETTINGS mode show "encrypted" with
        // no arrow and no listener.
        if (isOnboardingMode())
        {
            view.findViewById(R.id.protection_layout).setVisibility(View.GONE);
        }
        else
        {
            UIHelper.colorImageView((ImageView)view.findViewById(R.id.protection_icon));
            ((TextView)view.findViewById(R.id.protection_text)).setText(settings.isEncrypted() ? R.string.encrypted : R.string.encrypt_backup);
            final ImageView arrow = (ImageView) view.findViewById(R.id.protection_arrow);
            arrow.setVisibility(isEncryptionToggleable() ? View.VISIBLE : View.GONE);
            UIHelper.colorImageView(arrow);

            final View protectionItem = view.findViewById(R.id.protection_item);
            if (isEncryptionToggleable())
            {
                protectionItem.setOnClickListener(ProtectionClickListener.create(this));
            }
        }

        // The listener is attached in every mode, but the button is visible, and so clickable,
        // only in FIRST mode.
        final View buttonBAckup = view.findViewById(R.id.backup_button);
        buttonBAckup.setVisibility(isFirstMode() ? View.VISIBLE : View.GONE);
        buttonBAckup.setOnClickListener(BackupButtonClickListener.create(this));
    }

    /**
     * The selection is applied before GetProtections is read, so permissions are requested for the
     * protections just chosen. The result arrives asynchronously in onPermissionsChecked.
     */
    void onProtectionClicked(View view) {
        applyProtectionSelection();
        PermissionUtil.requestPermissionsAsync(settings.GetProtections(), false, PermissionsCallback.create(this));
    }

    /**
     * Moves on to the encryption confirmation once the permission request completes, whichever
     * permissions were granted.
     */
    void onPermissionsChecked(final Set granted, final Set rejected) {
        confirmEncryption();
    }

    /**
     * Pushes the selection to the engine. Then, when the activity is a ListenerHolder, it passes
     * that holder's current listener back to setListener.
     */
    void onBackupButtonClicked(final View v) {
        saveBackupSettings();

        if (getActivity() instanceof ListenerHolder) {
            final ListenerHolder listenerHolder = (ListenerHolder) getActivity();
            listenerHolder.setListener(listenerHolder.getListener());
        }
    }

    /**
     * The adapter is rebuilt each time view state is restored. It preselects the settings'
     * protections, or nothing when settings is null.
     */
    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        final ArrayList data = new ArrayList<>(ProviderItem.GetSupportedItems());
        final Set selectedProviders = (settings != null) ? settings.GetProtections() : new HashSet<>();

        adapter = new BackupAdapter(getActivity(), data, selectedProviders);
        providerList.setAdapter(adapter);
        // Attached after the adapter is set, so the first layout pass measures the filled list.
        attachLayoutListener();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_backup_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does nothing when the fragment has no view.
     */
    private void attachLayoutListener() {
        final View rootView = this.getView();
        if (rootView != null) {
            final View listFrame = rootView.findViewById(R.id.list_frame);
            final View protectionLayout = rootView.findViewById(R.id.protection_layout);

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutAdjustListener(this, listFrame, rootView, protectionLayout));
        }
    }

    /**
     * Does nothing before the adapter exists. An empty selection leaves settings unchanged, so the
     * stored protections are never cleared from here; for example, selecting {} keeps the previous
     * set.
     */
    public void applyProtectionSelection() {
        if (adapter != null) {
            final Set selectedItems = adapter.getSelectedItems();
            if (!selectedItems.isEmpty() && settings != null) {
                settings.SetProtection(selectedItems);
            }
        }
    }

    /**
     * Local settings are updated first, so the engine receives the same protections the screen
     * shows.
     */
    public void saveBackupSettings() {

        // apply selected providers
        applyProtectionSelection();

        // attempt to set protections to engine
        try {
            // An EngineNullException is only logged. The local settings keep the new selection
            // even when the engine can't be reached.
            engine.getEngine().getSettings().SetProtection(settings.GetProtections());
        } catch (final EngineNullException ened) {
            LogUtils.e(TAG, "setBackupSettings", ened);
        }
    }

    private void confirmEncryption() {
        // The direct path is taken only when no archive exists and the engine is still in
        // InitialSetup. In every other case the user must first confirm deletion of the archive.
        final NativeEngineObserver.EngineState.Value currentEngineStateValue = ServiceHelper.getCurrentEngineStateValue(engine);
        if (!ServiceHelper.archiveExists(engine) &&
            currentEngineStateValue == NativeEngineObserver.EngineState.Value.InitialSetup) {

            // Added to the back stack so Back returns to this screen.
            showNextScreen(true);
        }
        else {
            if (warningDialog != null)
            {
                warningDialog.dismiss();
                warningDialog  = null;
            }

            warningDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.encrypt_exists_warning_title)
                    .setMessage(R.string.encrypt_exists_warning_message)
                    .setPositiveButton(R.string.delete_button, DeleteConfirmListener.create(this))
                    .setNegativeButton(R.string.cancel_button, null)
                    .create();

            // Dialog buttons can only be fetched once the dialog is shown, so recoloring waits for
            // the show callback.
            warningDialog.setOnShowListener(WarningDialogShowListener.create(this));

            warningDialog.show();
        }
    }

    /**
     * Handles the warning's positive button: it starts archive deletion, which reports completion
     * through EncryptionFlowDoneRunnable.
     */
    void onDeleteConfirmed(final DialogInterface dialog, final int which) {
        startEncryptionFlow();
    }

    void onWarningDialogShown(final DialogInterface dialog) {
        // Marks the destructive action in red.
        warningDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(UIHelper.COLOR_RED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog and its callbacks into this fragment do not outlive it.
        if (warningDialog != null)
        {
            warningDialog.dismiss();
            warningDialog  = null;
        }
    }

    private void startEncryptionFlow()  {
        // The deletion dialogs use content_frame as their container, the same frame that
        // showNextScreen replaces.
        DeleteArchiveDialogs.deleteArchive(engine, this, R.id.content_frame, EncryptionFlowDoneRunnable.create(this));
    }

    void onEncryptionFlowDone() {
        // After deletion, the replacement is not put on the back stack.
        showNextScreen(false);
    }

    private void showNextScreen(final boolean addBackStack)
    {
        // The four animations are enter, exit, pop-enter and pop-exit. The pop pair applies only
        // when the transaction is on the back stack.
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, BackupTypeChooser.newInstance(true));
        if (addBackStack) {
            transaction.addToBackStack((String)null);
        }
        transaction.commit();
    }

    /**
     * Maps the stored ordinal back to a constant; for example, 1 gives FIRST. With no arguments
     * the screen behaves as SETTINGS, while a Bundle lacking the MODE key reads 0 and so gives
     * ONBORDING.
     */
    private BackupSettingsMode getMode()
    {
        final Bundle args = getArguments();

        return (args != null) ? BackupSettingsMode.values()[args.getInt("MODE")] : BackupSettingsMode.SETTINGS;
    }

    private boolean isFirstMode()
    {
        return getMode() == BackupSettingsMode.FIRST;
    }

    /**
     * True for FIRST and SETTINGS, and false only for ONBORDING.
     */
    private boolean hasOwnToolbar()
    {
        return isFirstMode() || getMode() == BackupSettingsMode.SETTINGS;
    }

    private boolean isOnboardingMode()
    {
        return getMode() == BackupSettingsMode.ONBORDING;
    }

    private boolean isSettingsMode()
    {
        return getMode() == BackupSettingsMode.SETTINGS;
    }

    /**
     * True when not yet encrypted, or in FIRST mode, which allows toggling even when already
     * encrypted.
     */
    private boolean isEncryptionToggleable()
    {
        return !settings.isEncrypted() || getMode() == BackupSettingsMode.FIRST;
    }
}
