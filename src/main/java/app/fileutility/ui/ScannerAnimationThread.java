package app.fileutility.ui;

import android.content.Context;
import android.view.animation.AnimationUtils;

import com.zebra.fileutility.R;

/**
 * ScannerAnimationThread runs the scanner animation on a background thread.
 * It loads and applies the up-down animation to the CollectDataFragment's scanner bar.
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
        fragment.scannerBar.startAnimation(fragment.scanAnimation);
    }
}
