/*
 * Robolectric tests that walk MainActivity's config flow. The flow goes from the file list to the
 * priority list and the saved list, then to the consent screen, the written backup config XML and
 * the success activity. Each helper builds on the one before it: priorityList, savedList and
 * consent reach deeper screens by replaying every earlier step with MainActivityTest's layout,
 * settle and tap helpers. The flow keeps its choices in static fields of LoadConsentFragment and
 * FileListAdapter, and the success screen clears them through ConfigCreationState. A test that
 * reads those fields therefore has to set them itself or reach them through the flow.
 */
package com.zebra.fileutility;

import static com.zebra.fileutility.MainActivityTest.rows;
import static com.zebra.fileutility.MainActivityTest.settle;
import static com.zebra.fileutility.MainActivityTest.shown;
import static com.zebra.fileutility.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.fileutility.ui.FileListAdapter;
import app.fileutility.ui.LoadConsentFragment;
import app.fileutility.ui.PriorityListFragment;
import app.fileutility.ui.PriorityTouchCallback;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall window lets every row of the lists lay out, so a view holder exists for each adapter
 * position the helpers read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ConfigFlowTest {

    final Device device = new Device().supported();

    @After
    public void tearDown() {
        device.tearDown();
    }

    /** The file list with Maps unticked, then Proceed: the priority list. */
    MainActivity priorityList() throws Exception {
        MainActivityTest.layOut(device);
        MainActivity activity = MainActivityTest.fileList();
        // Unticking Maps on the file list keeps it off the priority list that Proceed builds.
        MainActivityTest.tap(activity.optionFragment.recyclerView, "Maps");
        activity.optionFragment.proceedButton.performClick();
        settle();
        return activity;
    }

    /** The priority list with its first two entries swapped by a drag, then Proceed. */
    MainActivity savedList() throws Exception {
        MainActivity activity = priorityList();
        // The information dialog that opens with the priority list is closed before the drag.
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView list = activity.prioritizeFragment.recyclerView;
        // onMove is called directly with the holders at positions 0 and 1, the same call a drag of
        // the first row onto the second produces.
        new PriorityTouchCallback(activity.prioritizeFragment).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        settle();
        // Proceed on the priority list saves the order and shows the saved list in listFragment.
        activity.prioritizeFragment.getView().findViewById(R.id.proceed_button).performClick();
        settle();
        return activity;
    }

    /**
     * Reaches the consent screen and selects the given spinner positions. The test below shows
     * that position 1 on the coarse spinner is "Yes", position 2 on the precondition spinner is
     * "No", and coarse 0 leaves Proceed unclickable.
     */
    MainActivity consent(int coarse, int preconditions) throws Exception {
        MainActivity activity = savedList();
        activity.listFragment.getView().findViewById(R.id.proceed_button).performClick();
        settle();
        View root = activity.consentFragment.getView();
        ((Spinner) root.findViewById(R.id.coarse_asses_spin)).setSelection(coarse);
        ((Spinner) root.findViewById(R.id.precondition_spin)).setSelection(preconditions);
        settle();
        return activity;
    }

    @Test
    public void proceedShowsOnlyTickedEntriesToPrioritizeWithInformationDialog() throws Exception {
        MainActivity activity = priorityList();
        PriorityListFragment priority = activity.prioritizeFragment;
        assertEquals(priority, shown(activity));
        String rows = rows(priority.recyclerView);
        // The config entry comes first, then Notes, then the /sdcard paths; Maps was unticked and
        // does not appear at all.
        assertTrue(rows, rows.startsWith("Backup config 0.0KB\nNotes 3.0MB\n/sdcard/") && !rows.contains("Maps"));
        // The used label repeats the file list's total against the 3.6 GB backup size that Device
        // sets up.
        assertEquals(activity.totalSizeText + " used of 3.6GB", text(priority.getView(), R.id.gb_used_of));

        Dialog information = ShadowDialog.getLatestDialog();
        assertTrue(information.isShowing());
        information.findViewById(R.id.priority_info_button).performClick();
        assertFalse(information.isShowing());

        // The arrow returns to the file list.
        priority.arrowIcon.performClick();
        settle();
        assertEquals(activity.optionFragment, shown(activity));
    }

    @Test
    public void savedListKeepsTheOrderTheDragLeft() throws Exception {
        MainActivity activity = savedList();
        assertEquals(activity.listFragment, shown(activity));
        String rows = rows(activity.listFragment.mRecyclerView);
        // The drag put Notes above the config entry, and savedPackageNames follows that order.
        assertTrue(rows, rows.startsWith("Notes 3.0MB\nBackup config 0.0KB\n/sdcard/"));
        assertEquals("com.example.notes", FileListAdapter.savedPackageNames[0]);

        // The saved list's arrow returns to the priority list.
        activity.listFragment.mArrowIcon.performClick();
        settle();
        assertEquals(activity.prioritizeFragment, shown(activity));
    }

    @Test
    public void consentEnablesProceedOnlyWhenBothAreChosenAndNoShowsTheDisclaimer() throws Exception {
        MainActivity activity = consent(0, 1);
        View root = activity.consentFragment.getView();
        // Coarse at 0 leaves one choice missing, so Proceed is not clickable, and precondition 1
        // keeps the disclaimer hidden.
        assertFalse(root.findViewById(R.id.proceed_button).isClickable());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.precondition_disclaimer).getVisibility());

        ((Spinner) root.findViewById(R.id.precondition_spin)).setSelection(2);
        ((Spinner) root.findViewById(R.id.coarse_asses_spin)).setSelection(1);
        settle();
        // Choosing "No" on the precondition spinner shows the disclaimer. With both spinners
        // chosen, Proceed becomes clickable and the chosen texts are stored in the static fields.
        assertEquals(View.VISIBLE, root.findViewById(R.id.precondition_disclaimer).getVisibility());
        assertTrue(root.findViewById(R.id.proceed_button).isClickable());
        assertEquals("Yes", LoadConsentFragment.coarseAssessment);
        assertEquals("No", LoadConsentFragment.preconditionChoice);
    }

    @Test
    public void proceedWritesTheConfigInTheSavedOrderAndOpensTheSuccessScreen() throws Exception {
        ApplicationInfo self = RuntimeEnvironment.getApplication().getApplicationInfo();
        // 8 MiB of code and 2 MiB of data (8 << 20 and 2 << 20) for Notes and for this app make
        // each ActualSize 10.00MB in the XML.
        for (String name : new String[] {"com.example.notes", self.packageName}) {
            StorageStats stats = new StorageStats();
            stats.codeBytes = 8 << 20;
            stats.dataBytes = 2 << 20;
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageStatsManager.class))
                    .addStorageStats(self.storageUuid, name, UserHandle.getUserHandleForUid(self.uid), stats);
        }
        MainActivity activity = consent(1, 2);
        File config = new File("/enterprise/usr/persist/backup_restore_config.xml");
        // A folder in the config's place: nothing is written and no success dialog shows.
        config.mkdir();
        Dialog information = ShadowDialog.getLatestDialog();
        activity.consentFragment.getView().findViewById(R.id.proceed_button).performClick();
        assertEquals(information, ShadowDialog.getLatestDialog());
        // With the folder removed, the second Proceed writes the file.
        config.delete();
        activity.consentFragment.getView().findViewById(R.id.proceed_button).performClick();

        // Whitespace between tags is dropped so the expected XML can be matched as one string.
        String xml = new String(Files.readAllBytes(config.toPath()))
                .replaceAll(">\\s+<", "><");
        // Packages are written in the saved order with priorities 0 and 1. Notes' 3 MiB file has
        // no rated type, so its CompressedSize is 3.0MB, while this app's is 0.0KB.
        assertTrue(xml, xml.contains("<CoarseAssessmentCheck>Yes</CoarseAssessmentCheck><PreconditionsCheck>No</PreconditionsCheck>"
                + "<PackageNames><Name>com.example.notes</Name><Priority>0</Priority><ActualSize>10.00MB</ActualSize>"
                + "<CompressedSize>3.0MB</CompressedSize></PackageNames>"
                + "<PackageNames><Name>" + self.packageName + "</Name><Priority>1</Priority><ActualSize>10.00MB</ActualSize>"
                + "<CompressedSize>0.0KB</CompressedSize></PackageNames><Paths><Name>/sdcard/"));
        // /data/tmp/public is last at priority 4 and is followed by the 1 MiB under /data/system
        // as BasePathSize.
        assertTrue(xml, xml.contains("<Paths><Name>/data/tmp/public</Name><Priority>4</Priority></Paths>"
                + "<BasePathSize><Size>1.00MB</Size></BasePathSize>"));

        Dialog success = ShadowDialog.getLatestDialog();
        success.findViewById(R.id.config_success_button).performClick();
        assertFalse(success.isShowing());
        // After the success button, a log file exists under /enterprise/recovery and
        // ConfigCreationSuccess has been started.
        assertTrue(new File("/enterprise/recovery/zbs_fileutility1.log").exists());
        assertEquals(ConfigCreationSuccess.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void okStartsTheBackupResetsTheFlowAndClosesEverything() throws Exception {
        // The static flow state is filled in first, so the test can see OK clear it.
        LoadConsentFragment.coarseAssessment = "Yes";
        FileListAdapter.savedPackageNames = new String[] {"com.example.notes"};
        ConfigCreationSuccess activity = Robolectric.buildActivity(ConfigCreationSuccess.class).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The second child of the success layout is taken to be the OK button.
        screen.getChildAt(1).performClick();

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.zebra.intent.action.CONFIG_XML_CREATED", sent.getAction());
        // OK sends an explicit broadcast to the backup receiver's component, shows a toast, clears
        // the flow state and finishes the activity.
        assertEquals("com.zebra.backup.restore.TriggerBackupServiceReceiver", sent.getComponent().getClassName());
        assertEquals("Backup started in background", ShadowToast.getTextOfLatestToast());
        assertNull(LoadConsentFragment.coarseAssessment);
        assertNull(FileListAdapter.savedPackageNames);
        assertTrue(activity.isFinishing());

        LoadConsentFragment.preconditionChoice = "No";
        ConfigCreationSuccess again = Robolectric.buildActivity(ConfigCreationSuccess.class).setup().get();
        // Back on the success screen also clears the flow state and finishes the activity.
        again.onBackPressed();
        assertNull(LoadConsentFragment.preconditionChoice);
        assertTrue(again.isFinishing());
    }
}
