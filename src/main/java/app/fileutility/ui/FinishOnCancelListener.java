package app.fileutility.ui;

import android.content.DialogInterface;

import com.zebra.fileutility.LaunchFileUtilityScreens;

/**
 * Finishes the hosting activity when the dialog is cancelled by the user.
 */
public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final LaunchFileUtilityScreens activity;

    /**
     * Any cancel of the dialog, such as back or an allowed outside touch, closes the whole
     * activity.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }

    public FinishOnCancelListener(LaunchFileUtilityScreens activity) {
        super();
        this.activity = activity;
    }
}
