/*
 * Lets the user pick a backup archive to restore onto a cleared device. It shows the archive list
 * fragment. An archive that needs a password first gets a password fragment on the back stack. An
 * open or unlocked archive sends its device browser to DataToRecoverActivity.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralrorel.acronistrueimage.account.RecoveryToClearDeviceFragment;
import com.ralrorel.acronistrueimage.account.SelectListener;
import com.ralrorel.acronistrueimage.password.PasswordFragment;
import com.ralrorel.browse.items.ArchiveItem;

import java.io.Serializable;

import pt.ptempresas.cloudbackup.R;

public class RecoverToClearDeviceActivity extends BackupActivity
        implements SelectListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recovery_to_clear_device);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.recover_device);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new RecoveryToClearDeviceFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up first closes a pending password fragment if one is on the back stack.
                // Otherwise it finishes the activity.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0 )
                    getSupportFragmentManager().popBackStack();
                else
                    finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onArchiveSelected(ArchiveItem item)
    {
        // Archives without a password skip the password step and open the data selection at once.
        if(item.isPasswordRequired(true))
        {
            PasswordFragment fragment = new PasswordFragment();
            fragment.setItem(item);
            // The callback keeps the fragment and item, so a successful password entry reaches
            // onPasswordEntered with both.
            fragment.setAccessListener(RecoverToClearDeviceCallback.create(this, fragment, item));

            // Added over the archive list, not replacing it, and put on the back stack so Back or
            // Up removes it and shows the list again. The four animations are enter, exit,
            // pop-enter and pop-exit.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.content_frame, fragment)
                    .addToBackStack((String) null)
                    .commit();
        }
        else
        {
            openDataToRecover(item);
        }
    }

    void onPasswordEntered(PasswordFragment fragment, ArchiveItem item) {
        // popBackStack is asynchronous, so the fragment is also removed explicitly. Allowing state
        // loss keeps the commit from throwing if the activity state is already saved.
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();

        // Refreshes the device browser before openDataToRecover reads it from the item.
        item.refreshDeviceBrowser();
        openDataToRecover(item);
    }

    private void openDataToRecover(ArchiveItem item)
    {
        Intent intent = new Intent(this, DataToRecoverActivity.class);
        // The cast selects the Serializable overload of putExtra. It throws ClassCastException if
        // the browser does not implement Serializable.
        intent.putExtra("device_browser", (Serializable) item.getDeviceBrowser());

        startActivity(intent);
    }
}
