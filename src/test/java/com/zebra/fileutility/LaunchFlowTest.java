/*
 * Robolectric tests for the launcher screens: a running backup, a device that has not settled, the
 * failing-preconditions dialog, the three onboarding fragments, and the screen for an unsupported
 * platform. Unlike the other test classes, the Device here is not supported by default. Each test
 * calls supported() when it needs installd and osx_lite; without it the not-supported text
 * appears. Screens are told apart by the fragment in R.id.fragment, by a view id only one screen
 * has, or by the text in the window. Properties are set before Device.launcher().setup(), so the
 * first screen already sees them.
 */
package com.zebra.fileutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemProperties;
import android.os.UserManager;
import android.os.storage.VolumeInfo;
import android.widget.TextView;

import app.fileutility.ui.LaunchMainFragment;
import app.fileutility.ui.LaunchSecondFragment;
import app.fileutility.ui.LaunchThirdFragment;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    /**
     * Left unsupported: installd is unavailable and the stabilized property is not set until a
     * test sets it.
     */
    final Device device = new Device();

    @After
    public void tearDown() {
        device.tearDown();
    }

    static Object shown(Activity activity) {
        // Expects the launcher built by Device.launcher to be a LaunchFileUtilityScreens.
        return ((LaunchFileUtilityScreens) activity).getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static String preconditionsListed() {
        // Reads the latest dialog, so the preconditions dialog must be the last one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.notmet_precondition_list)).getText().toString();
    }

    @Test
    public void backupRunningShowsProgressAndExitFinishes() throws Exception {
        // With a backup running, the progress text is still shown after a rotation, and its exit
        // button finishes the activity.
        SystemProperties.set("sys.backup_running", "1");
        ActivityController<Activity> controller = Device.launcher().setup();
        Activity activity = controller.get();
        rotate(controller);
        assertTrue(Device.texts(activity.getWindow().getDecorView()).contains("A backup is in progress."));
        activity.findViewById(R.id.exit_back_progress_screen).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsettledDeviceRetriesEvery10sUntilStabilized() throws Exception {
        device.supported();
        SystemProperties.set("sys.device_stabilized", "0");
        LaunchFileUtilityScreens activity = (LaunchFileUtilityScreens) Device.launcher().setup().get();
        assertNotNull(activity.findViewById(R.id.exit_device_settle_screen));
        // After 10 s the check has run once, found the device still unsettled, and kept the settle
        // screen without any fragment.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotNull(activity.findViewById(R.id.exit_device_settle_screen));
        assertNull(shown(activity));

        SystemProperties.set("sys.device_stabilized", "1");
        // Once the property is 1, nothing changes for 9 s, and the next check at 10 s shows
        // LaunchMainFragment. So the state is rechecked every 10 s and not when the property
        // changes.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(shown(activity));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.deviceStabilized);
        assertTrue(shown(activity) instanceof LaunchMainFragment);

        SystemProperties.set("sys.device_stabilized", "0");
        // A fresh launch that is still unsettled is used to test the settle screen's exit button.
        Activity waiting = Device.launcher().setup().get();
        waiting.findViewById(R.id.exit_device_settle_screen).performClick();
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void supportedDeviceShowsOnboardingAndNumberedFailingPreconditions() throws Exception {
        device.supported();
        // A second user, a private volume that has a fsUuid, and the unset ro.crypto.type make
        // three preconditions fail. They are listed numbered, in the order shown in the assert.
        shadowOf((UserManager) RuntimeEnvironment.getApplication().getSystemService(Context.USER_SERVICE))
                .addUser(10, "second", 0);
        VolumeInfo sdCard = new VolumeInfo("private:179,3", VolumeInfo.TYPE_PRIVATE, null, null);
        sdCard.fsUuid = "2d4e-11aa";
        device.mount(sdCard);

        Activity activity = Device.launcher().setup().get();
        assertTrue(shown(activity) instanceof LaunchMainFragment);
        assertEquals("1. Device has Multi User\n2. SD card is not Portable\n3. Device is in FBE\n", preconditionsListed());
        // Cancelling the dialog finishes the activity once the looper has run.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPreconditionsDialogWhenAllHold() throws Exception {
        device.supported();
        // With ro.crypto.type set to block, one user and no volumes, every precondition holds and
        // no dialog is created.
        SystemProperties.set("ro.crypto.type", "block");
        Activity activity = Device.launcher().setup().get();
        assertTrue(shown(activity) instanceof LaunchMainFragment);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void getStartedButtonsLeadThroughTheScreensToMainActivity() throws Exception {
        device.supported();
        Activity activity = Device.launcher().setup().get();
        // Each button swaps the fragment in a transaction that runs only when the looper idles.
        // The third button starts MainActivity instead of showing a fragment.
        activity.findViewById(R.id.getStarted_1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof LaunchSecondFragment);
        activity.findViewById(R.id.getStarted_2).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof LaunchThirdFragment);
        activity.findViewById(R.id.getStarted_3).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static Object afterRotationFromSecondScreen() throws Exception {
        // Moves to the second screen and then rotates; which fragment is shown afterwards depends
        // on the screen size.
        ActivityController<Activity> controller = Device.launcher().setup();
        controller.get().findViewById(R.id.getStarted_1).performClick();
        ShadowLooper.idleMainLooper();
        rotate(controller);
        return shown(controller.get());
    }

    static void rotate(ActivityController<Activity> controller) {
        // Copies the current configuration and changes only the orientation, then applies it
        // through the controller.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Idling runs any work the change posted before the caller looks at the screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configurationChangeShowsTheFirstScreenOnPhones() throws Exception {
        device.supported();
        // On a phone, the flow is back at the first screen after a rotation.
        assertTrue(afterRotationFromSecondScreen() instanceof LaunchMainFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void configurationChangeShowsTheCurrentScreenOnTablets() throws Exception {
        device.supported();
        // With sw600dp, the second screen stays after a rotation.
        assertTrue(afterRotationFromSecondScreen() instanceof LaunchSecondFragment);
    }

    @Test
    public void unsupportedPlatformShowsTheNonStandardScreen() throws Exception {
        // Settled but without supported(): installd and osx_lite are missing, so both the launcher
        // and MainActivity show the not-supported text.
        SystemProperties.set("sys.device_stabilized", "1");
        Activity launcher = Device.launcher().setup().get();
        assertTrue(Device.texts(launcher.getWindow().getDecorView()), Device.texts(launcher.getWindow().getDecorView()).contains("not supported"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.texts(main.getWindow().getDecorView()).contains("not supported"));
    }
}
