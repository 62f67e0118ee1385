/*
 * One Robolectric test starts the launcher on a Device field, then prints the texts of its decor
 * view and of the latest dialog if it is still showing; tearDown undoes the Device afterwards.
 */
package com.zebra.fileutility;

import android.app.Activity;
import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: a settled, supported device (stand-ins registered, folders laid out), then the
 * manifest's launcher, printing what its screen and dialog show. Run it with
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Device.
     */
    private final Device device = new Device().supported();

    @After
    public void tearDown() {
        device.tearDown();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Device.launcher().setup().get();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        System.out.print(Device.texts(activity.getWindow().getDecorView()));
        // This is null when no dialog was shown, and the isShowing check skips a dialog that was
        // already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== its dialog shows:");
            System.out.print(Device.texts(dialog.getWindow().getDecorView()));
        }
    }
}
