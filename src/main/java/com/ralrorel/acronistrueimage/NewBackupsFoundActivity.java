/*
 * Screen shown when existing mobile backups are found. It offers two choices: create a new backup,
 * which starts onboarding, or recover data, which opens RecoverToClearDeviceActivity. A Skip menu
 * action goes straight to the main activity.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralrorel.utils.AppStartUtils;

import pt.ptempresas.cloudbackup.R;

public class NewBackupsFoundActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup_found);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.mobile_backups_found);

        TextView textView = (TextView) findViewById(R.id.backup_found_text);

        textView.setText(getString(R.string.mobile_backups_found_info));

        View createBackupButton = findViewById(R.id.createBackupButton);
        // The create-backup button leads through onCreateBackupClick to the onboarding screen for
        // choosing data to back up.
        createBackupButton.setOnClickListener(NewBackupsFoundBackClickListener.create(this));

        View recoverDataButton = findViewById(R.id.recoverDataButton);
        // The recover button leads through onRecoverDataClick to openRecoverToClearDevice.
        recoverDataButton.setOnClickListener(NewBackupsFoundClickListener.create(this));
    }

    void onCreateBackupClick(View v) {
        AppStartUtils.startOnBoardingDataToBackupActivity(this);
    }

    void onRecoverDataClick(View v) {
        openRecoverToClearDevice();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the Skip action, then lets the superclass add its own items.
        getMenuInflater().inflate(R.menu.skip_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_skip)
        {
            // Skip opens the main activity and consumes the event; this activity itself is not
            // finished here.
            AppStartUtils.startMainActivity(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openRecoverToClearDevice()
    {
        // An explicit intent with no extras; the target activity gathers everything it needs
        // itself.
        Intent intent = new Intent(this, RecoverToClearDeviceActivity.class);

        startActivity(intent);
    }

}
