package app.fileutility.ui;

import b.l.b.b0;

import com.zebra.fileutility.MainActivity;
import com.zebra.fileutility.R;

/**
 * Places optionFragment in the fragment1 container. Every run builds a new transaction and
 * overwrites the one stored on the activity.
 */
public class ShowFragmentTask implements Runnable {

    public final MainActivity activity;

    public ShowFragmentTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        b0 fragmentManager = activity.p();
        activity.fragmentTransaction = new b.l.b.a(fragmentManager);
        activity.fragmentTransaction.g(R.id.fragment1,activity.optionFragment);
        activity.fragmentTransaction.d();
    }
}
