package app.fileutility.ui;

import android.content.Context;
import android.view.animation.AnimationUtils;

import com.zebra.fileutility.R;

/**
 * ScannerAnimationThread loads the scanner animation on a background thread.
 * It loads the up-down animation and has the UI thread apply it to the CollectDataFragment's scanner bar.
 */
public class ScannerAnimationThread extends Thread {
    public final CollectDataFragment fragment;
    public final Context context;

    public ScannerAnimationThread(CollectDataFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * fragment.scannerBar must be set before start(). super.run() does nothing here because no
     * Runnable was passed. The loaded animation is stored on the fragment.
     */
    @Override
    public void run() {
        super.run();
        fragment.scanAnimation = AnimationUtils.loadAnimation(context, R.anim.up_down);
        fragment.scannerBar.post(new Runnable() {
            @Override
            public void run() {
                fragment.scannerBar.startAnimation(fragment.scanAnimation);
            }
        });
    }
}
