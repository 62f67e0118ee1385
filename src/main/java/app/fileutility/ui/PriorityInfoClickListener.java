/*
 * Cancels the priority information dialog it was built with when the dialog's button is clicked.
 */
package app.fileutility.ui;

import android.app.Dialog;
import android.view.View;

public class PriorityInfoClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public PriorityInfoClickListener(PriorityListFragment priorityListFragment, Dialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
