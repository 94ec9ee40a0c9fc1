/*
 * Shows the encryption prompt, with a tutorial child fragment as its content, and leads either to
 * the main screen or to the backup-type chooser. Skip finishes the host activity and starts the
 * main activity. Encrypt first asks the injected engine whether an archive exists. If one does, a
 * dialog asks to delete it, and on confirmation the deletion is handed a callback that swaps in
 * the chooser without a back-stack entry. If none exists, the chooser is shown at once and added
 * to the back stack, so Back returns here. The host must implement ToolbarFinder, and archive is
 * filled in onCreate before any click can read it.
 */
package com.ralrorel.acronistrueimage.start.whatsnew;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.ToolbarFinder;
import com.ralrorel.acronistrueimage.account.BackupSettingsFragment;
import com.ralrorel.acronistrueimage.deletearchive.DeleteArchiveDialogs;
import com.ralrorel.acronistrueimage.password.BackupTypeChooser;
import com.ralrorel.acronistrueimage.start.AnimatedFragment;
import com.ralrorel.acronistrueimage.start.TutorialFragment;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public class EncryptPromptFragment extends AnimatedFragment {

    /**
     * Package-visible so the members injector can assign it; it stays null until onCreate runs the
     * injection.
     */
    EngineServiceApi archive;
    private static final String TAG = BackupSettingsFragment.class.getName();
    private ToolbarFinder toolbarHost;

    public static EncryptPromptFragment newInstance() {
        return new EncryptPromptFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        LogUtils.d(TAG, "--------------------------------------------- onAttach");
        // A host that does not implement ToolbarFinder fails here at attach time, with a message
        // naming the activity, rather than later in onCreateView.
        try {
            toolbarHost = (ToolbarFinder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetToolbarWithTitle interface!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView wires the buttons, because both click paths read archive.
        AppContext.getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_whats_new, container, false);
        // The toolbar is built on the activity's decor view, and the host records the title so it
        // can redraw it when the back stack changes.
        toolbarHost.createToolbar(getActivity().getWindow().getDecorView(), getString(R.string.whats_new_title));
        mainView.findViewById(R.id.encrypt_button).setOnClickListener(this::onEncryptClicked);
        mainView.findViewById(R.id.skip_button).setOnClickListener(this::onSkipClicked);

        // The tutorial goes into this fragment's own child manager, so it is removed together with
        // this fragment when the chooser replaces it.
        TutorialFragment fragment = TutorialFragment.newInstance(
                R.drawable.ic_onboarding_protected_ref,
                R.string.whats_new_caption_encrypt,
                R.string.whats_new_caption_message
                );
                getChildFragmentManager()
                .beginTransaction()
                .add(R.id.whats_new_content, fragment)
                .commit();
        return mainView;
    }

    void onEncryptClicked(View view) {
        showEncryptWarning();
    }

    void onSkipClicked(View view) {
        finishAndStartMain();
    }

    private void finishAndStartMain() {
        // The activity is finished first, and the same activity reference is then used as the
        // context to start the main screen.
        getActivity().finish();
        AppStartUtils.startMainActivity(getActivity());
    }

    private void showEncryptWarning() {
        // With an existing archive, the user must agree to delete it before encryption setup; with
        // none, the chooser opens directly.
        if (ServiceHelper.archiveExists(archive)) {
            AlertDialog deleteDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.encrypt_exists_warning_title)
                    .setMessage(R.string.encrypt_exists_warning_message)
                    .setPositiveButton(R.string.delete_button, this::onDeleteConfirmed)
                    .setNegativeButton(R.string.cancel_button, null)
                    .create();
            // The positive button is colored inside the show listener because AlertDialog buttons
            // are only available once the dialog is shown.
            deleteDialog.setOnShowListener(dialog -> deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(UIHelper.COLOR_RED));
            deleteDialog.show();
        } else {
            showFragmentWithBackStack(true);
        }
    }

    void onDeleteConfirmed(DialogInterface dialog, int which) {
        startEncryption();
    }

    private void startEncryption() {
        // The deletion gets this fragment, the frame id and showNextFragment as its follow-up
        // callback.
        DeleteArchiveDialogs.deleteArchive(archive, this, R.id.content_frame, this::showNextFragment);
    }

    void showNextFragment() {
        // No back-stack entry here, so Back from the chooser does not return to a prompt for an
        // archive that was just deleted.
        showFragmentWithBackStack(false);
    }

    private void showFragmentWithBackStack(boolean addToBackStack) {
        // The four animations are enter, exit, pop-enter and pop-exit, so popping the entry slides
        // back the other way.
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.content_frame, BackupTypeChooser.newInstance(true));
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        // Allowing state loss keeps the commit from throwing if it runs after the activity saved
        // its state, for example when the deletion callback arrives late. In that case the
        // transaction may not survive a restore.
        transaction.commitAllowingStateLoss();
    }
}
