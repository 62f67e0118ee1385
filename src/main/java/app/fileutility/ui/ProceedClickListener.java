/*
 * Handles the proceed tap in a dialog shown from LoadSaveFragment: it closes the dialog, starts
 * ConfigCreationSuccess and passes a fixed log path to MainActivity.dumpLogcatToFile.
 */
package app.fileutility.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.zebra.fileutility.ConfigCreationSuccess;
import com.zebra.fileutility.MainActivity;

import java.util.Objects;

/**
 * ProceedClickListener dismisses a dialog and opens ConfigCreationSuccess to continue the flow.
 */
public final class ProceedClickListener implements View.OnClickListener {
    public final LoadSaveFragment fragment;
    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        // Fails with NullPointerException before the dialog is touched if no fragment was given.
        Objects.requireNonNull(fragment);
        dialog.cancel();
        Intent proceedIntent = new Intent(MainActivity.appContext, ConfigCreationSuccess.class);
        String logFile = "/enterprise/recovery/zbs_fileutility1.log";

        fragment.startActivity(proceedIntent);
        MainActivity.dumpLogcatToFile(logFile);
        // Zero resources turn off the transition animation for the activity just started.
        fragment.getActivity().overridePendingTransition(0, 0);
    }

    public ProceedClickListener(LoadSaveFragment fragment, Dialog dialog) {
        super();
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
