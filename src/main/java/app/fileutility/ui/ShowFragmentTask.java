/*
 * Swaps the host MainActivity's optionFragment into the fragment1 container when run, so the
 * switch can be handed to anything that runs a Runnable.
 */
package app.fileutility.ui;

import androidx.fragment.app.FragmentManager;

import com.zebra.fileutility.MainActivity;
import com.zebra.fileutility.R;

public class ShowFragmentTask implements Runnable {

    public final MainActivity activity;

    public ShowFragmentTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A new transaction is begun on every run and stored on the activity, replacing any
        // earlier one there; commit schedules it rather than applying it at once.
        activity.fragmentTransaction = fragmentManager.beginTransaction();
        activity.fragmentTransaction.replace(R.id.fragment1,activity.optionFragment);
        activity.fragmentTransaction.commit();
    }
}
