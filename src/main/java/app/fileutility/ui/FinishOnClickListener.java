/*
 * Closes the LaunchFileUtilityScreens activity passed in at construction whenever the view it is
 * set on is clicked. It holds only that reference and keeps no other state.
 */
package app.fileutility.ui;

import android.view.View;

import com.zebra.fileutility.LaunchFileUtilityScreens;

/**
 * Finishes the hosting activity when the view is clicked.
 */
public final class FinishOnClickListener implements View.OnClickListener {
    public final LaunchFileUtilityScreens activity;

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public FinishOnClickListener(LaunchFileUtilityScreens activity) {
        super();
        this.activity = activity;
    }
}
