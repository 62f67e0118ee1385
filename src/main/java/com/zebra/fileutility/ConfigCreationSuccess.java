/*
 * Shows a confirmation screen after a configuration is created. When the user confirms, it
 * broadcasts an explicit intent to a receiver in the backup-restore package, shows
 * BackupStartNotifier on the UI thread and closes the whole task after a short pause.
 */
package com.zebra.fileutility;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import app.fileutility.ui.BackupStartNotifier;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

public class ConfigCreationSuccess extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Non-tablet devices are held in portrait.
        if (!getResources().getBoolean(R.bool.tablet))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_creation_success);
        ActionBar actBar = getSupportActionBar();
        actBar.hide();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Finishes whenever the screen leaves the foreground, so it is never resumed later.
        finish();
    }

    /**
     * Called when the user confirms. Triggers the backup and then exits.
     * 
     * @param view
     *            The view that is clicked as OK
     */
    public void proceedUpdate(View view)
    {
        // trigger a broadcast to launch backup
        Intent i = new Intent("com.zebra.intent.action.CONFIG_XML_CREATED");
        i.setComponent(new ComponentName("com.zebra.backup.restore", "com.zebra.backup.restore.TriggerBackupServiceReceiver"));
        sendBroadcast(i);

        runOnUiThread(new BackupStartNotifier(this));
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {

        }

        finally
        {
            // Runs even if the sleep is interrupted, so confirming always resets
            // ConfigCreationState and finishes every activity in the task.
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed()
    {
        ConfigCreationState.reset();
        finishAffinity();
    }

}
