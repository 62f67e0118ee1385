package app.fileutility.ui;

import android.widget.Toast;

import com.zebra.fileutility.ConfigCreationSuccess;

/**
 * BackupStartNotifier displays a toast message indicating that the backup process has started.
 */
public final class BackupStartNotifier implements Runnable {
    public final ConfigCreationSuccess activity;

    /**
     * Must run on a thread with a Looper, such as the main thread, because Toast.makeText requires
     * one.
     */
    @Override
    public final void run() {
        Toast.makeText(activity.getApplicationContext(), "Backup started in background", Toast.LENGTH_SHORT).show();
    }

    public BackupStartNotifier(ConfigCreationSuccess activity) {
        super();
        this.activity = activity;
    }
}
