/*
 * Shows a one-page promo for encrypting backups with two buttons, and passes the user's choice to
 * the host activity. The host is captured in onAttach and must implement both ToolbarFinder and
 * OnChoiceBackupTypeListener. onViewCreated then uses it to build the toolbar, and wires the pager
 * and both click handlers.
 */
package com.ralrorel.acronistrueimage.start.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrorel.acronistrueimage.ToolbarFinder;
import com.ralrorel.acronistrueimage.start.AnimatedFragment;
import com.ralrorel.acronistrueimage.start.TutorialPagerAdapter;

import pt.ptempresas.cloudbackup.R;

public class ChoiceBackupTypeFragment extends AnimatedFragment {
    private Button encryptButton;
    private Button backupButton;

    private ToolbarFinder toolbarHost;
    private OnChoiceBackupTypeListener listener;

    /**
     * Casts the attaching context to both host interfaces so later callbacks need no checks. A
     * context lacking either one fails right here with a ClassCastException whose message includes
     * the context's toString.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            toolbarHost = (ToolbarFinder) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement SetToolbarWithTitle interface!");
        }
        try {
            listener = (OnChoiceBackupTypeListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement OnChoiceBackupTypeListener interface!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choice_backup_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbarHost.createToolbar(view, getString(R.string.encryption));

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The pager gets one-element arrays, so it shows the protection image and the encryption
        // promo string on its only page.
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(
                getChildFragmentManager(),
                new int[]{R.drawable.ic_onboarding_protected_ref},
                new int[]{0},
                new int[]{R.string.encryption_promo});
        viewPager.setAdapter(adapter);

        encryptButton = (Button) view.findViewById(R.id.encrypt_backup_button);
        encryptButton.setOnClickListener(this::onEncryptClick);
        backupButton = (Button) view.findViewById(R.id.backup_button);
        backupButton.setOnClickListener(this::onBackupClick);
    }

    /**
     * Both click handlers only relay to the host, which decides what happens next, so this
     * fragment keeps no record of the choice.
     */
    void onEncryptClick(View v) {
        listener.onEncryptionChosen();
    }

    void onBackupClick(View v) {
        listener.onBackupChosen();
    }
}
