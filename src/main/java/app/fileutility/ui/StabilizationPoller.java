package app.fileutility.ui;

import android.os.SystemProperties;

import com.zebra.fileutility.LaunchFileUtilityScreens;

/**
 * StabilizationPoller checks if the device has stabilized.
 * If stabilized -> initializes the utility.
 * If not stabilized -> retries after a fixed delay.
 */

public class StabilizationPoller implements Runnable {

    public final LaunchFileUtilityScreens screen;

    @Override
    public void run() {

        // Only the exact value "1" counts; an unset property reads "0".
        String stabilized = SystemProperties.get("sys.device_stabilized", "0");

        if (stabilized.equals("1")) {
            /* Device has stabilized. Launch Utility. */
            screen.deviceStabilized = true;
            screen.initializeUtility();
        } else {
            /* Device has not stabilized yet. Keep retrying. */
            if (screen.retryHandler != null) {
                /* Poll again for device stabilization. */
                screen.retryHandler.postDelayed(
                        new StabilizationPoller(screen), 10 * 1000
                );
            } /* else: Retry handler is destroyed. */
        }

    }

    public StabilizationPoller(LaunchFileUtilityScreens screen) {
        this.screen = screen;
    }
}
