/*
 * Robolectric tests for MainActivity's scan and file-list screen, plus static helpers that
 * ConfigFlowTest reuses to reach the same state. layOut fills a supported Device with apps, files
 * and base data. scanned pumps the main looper while the activity's sizeTask AsyncTask runs, and
 * fileList adds the 5 s the collect screen waits before switching to the list. Rows are read from
 * RecyclerView holders, so the tall window in @Config lets every row lay out and be found. Sizes
 * on screen use binary units, so 3,145,728 bytes show as 3.0MB and 12,800 bytes as 12.5KB.
 */
package com.zebra.fileutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fileutility.ui.CollectDataFragment;
import app.fileutility.ui.FileListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MainActivityTest {

    /**
     * Supported from the start, so each test can launch MainActivity without further setup.
     */
    final Device device = new Device().supported();

    @After
    public void tearDown() {
        device.tearDown();
    }

    /**
     * Two user apps (one with 3 MiB of data), four system apps, two /sdcard folders besides
     * Android, /data/tmp/public and 1 MiB of base data.
     */
    static void layOut(Device device) throws Exception {
        // Notes holds 3 MiB, Music 12,800 bytes, DCIM 2048, the Android folder 4096 (never
        // listed), /data/tmp/public 1024, and /data/system 1 MiB of base data. Maps has no files
        // and shows 0.0KB.
        device.app("com.example.notes", "Notes", false).app("com.example.maps", "Maps", false)
                .file("/data/user/0/com.example.notes/files/a.bin", 3_145_728)
                .file("/sdcard/Music/song.mp3", 12_800).file("/sdcard/DCIM/pic.jpg", 2048)
                .file("/sdcard/Android/data/x.bin", 4096).file("/data/tmp/public/note.txt", 1024)
                .file("/data/system/base.bin", 1_048_576);
        // System apps named System 1 to 4; the first test checks that none of them is listed.
        for (int i = 1; i <= 4; i++) {
            device.app("com.android.system" + i, "System " + i, true);
        }
    }

    /** Lets a started MainActivity's scan finish; the collect-data screen still shows. */
    static MainActivity scanned(MainActivity activity) throws Exception {
        // The scan runs on an AsyncTask. Each round idles the main looper so its results are
        // delivered, then sleeps 5 ms, for up to 3000 rounds or about 15 s.
        for (int i = 0; i < 3000 && activity.sizeTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(AsyncTask.Status.FINISHED, activity.sizeTask.getStatus());
        return activity;
    }

    /** Scanned, and 5 s later on the file list. */
    static MainActivity fileList() throws Exception {
        MainActivity activity = scanned(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The collect screen moves to the file list 5 s after the scan ends, as the first test
        // checks at 4 s and 5 s.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return activity;
    }

    static Object shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment1);
    }

    /** Lets the list lay out its rows. */
    static void settle() {
        // 100 ms of main-looper time lets the RecyclerView run the layout pending after a filter
        // or drag.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static String row(RecyclerView list, int position) {
        // The position needs a laid-out holder; findViewHolderForAdapterPosition gives null for
        // rows that are not laid out. A row reads as its name and its size label joined by a
        // space.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.app_list)).getText() + " "
                + ((TextView) item.findViewById(R.id.descriptor)).getText();
    }

    static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.append(row(list, i)).append('\n');
        }
        return out.toString();
    }

    static int position(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The match needs the name followed by a space, so "Notes" cannot match a longer name
            // that starts the same way.
            if (row(list, i).startsWith(name + " ")) {
                return i;
            }
        }
        // The failure message lists every row, to show what the list held.
        throw new AssertionError(name + " not in " + rows(list));
    }

    /** A tap on an entry's checkbox. */
    static void tap(RecyclerView list, String name) {
        CheckBox box = list.findViewHolderForAdapterPosition(position(list, name)).itemView.findViewById(R.id.exclude);
        // The box is pressed around the click as during a real touch, and unpressed after so the
        // row is not left pressed.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void scanSizesAppsPathsAndBaseThenShowsSuccessAndFileList() throws Exception {
        // Frames run only as the clock is moved, so the endless scanner animation leaves it alone.
        ShadowChoreographer.setPaused(true);
        layOut(device);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CollectDataFragment collect = activity.collectDataFragment;
        assertEquals(collect, shown(activity));
        // Waits up to 200 rounds of 5 ms real time and 20 ms of looper time for the collect
        // fragment to create and start its scan animation.
        for (int i = 0; i < 200 && (collect.scanAnimation == null || !collect.scanAnimation.hasStarted()); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull(collect.scanAnimation);
        assertTrue(collect.scanAnimation.hasStarted());

        scanned(activity);
        assertEquals("Data collected", collect.collectingText.getText().toString());
        assertEquals(View.GONE, collect.percentageText.getVisibility());
        assertEquals("100%", collect.percentageText.getText().toString());
        // The base size is kept in bytes: the 1 MiB under /data/system.
        assertEquals(1_048_576.0, activity.basePathSize, 0);
        // Notes 3 MiB + base 1 MiB + Music 12.5 KiB + DCIM 2 KiB + public 1 KiB come to about
        // 4.015 MiB, shown as 4.02MB; the Android folder is not counted.
        assertEquals("4.02MB", activity.totalSizeLabel);

        // At 4 s the collect screen is still shown; the switch comes at 5 s.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(collect, shown(activity));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.optionFragment, shown(activity));
        String rows = rows(activity.optionFragment.recyclerView);
        assertTrue(rows, rows.contains("Notes 3.0MB\n"));
        assertTrue(rows, rows.contains("Maps 0.0KB\n"));
        assertTrue(rows, rows.contains("/sdcard/Music 12.5KB\n"));
        assertTrue(rows, rows.contains("/sdcard/DCIM 2.0KB\n"));
        assertTrue(rows, rows.endsWith("/data/tmp/public 1.0KB\n"));
        // Neither the Android folder nor the system apps appear.
        assertFalse(rows, rows.contains("Android") || rows.contains("System 1"));
    }

    @Test
    public void scanWithoutSharedStorageListsAppsAndPublicData() throws Exception {
        layOut(device);
        // With /sdcard gone, the list holds only the two user apps and /data/tmp/public.
        Device.delete(new File("/sdcard"));
        String rows = rows(fileList().optionFragment.recyclerView);
        assertTrue(rows, rows.endsWith("Notes 3.0MB\nMaps 0.0KB\n/data/tmp/public 1.0KB\n"));
    }

    @Test
    public void theAgentPackageIsSizedLessItsPrivateFilesNamedAfterTheBuild() throws Exception {
        // The agent's files folder holds a 2 MiB file named after ro.build.id and a 1 MiB file.
        // Only the 1 MiB counts, so the row shows 1.0MB.
        SystemProperties.set("ro.build.id", "B42");
        String files = "/data/user/0/com.airwatch.androidagent/files/";
        device.app("com.airwatch.androidagent", "Agent", false)
                .file(files + "B42.img", 2 << 20).file(files + "other.bin", 1 << 20);
        layOut(device);
        String rows = rows(fileList().optionFragment.recyclerView);
        assertTrue(rows, rows.contains("Agent 1.0MB\n"));
    }

    @Test
    public void cancelOnTheCollectScreenFinishes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cancel on the collect screen finishes the activity even before the scan has ended.
        activity.collectDataFragment.cancelButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileListShowsUsageAndFilters() throws Exception {
        layOut(device);
        FileListFragment list = fileList().optionFragment;
        View root = list.getView();
        // 4.02 MB of 3.6 GB rounds to 0%, and with the total under the limit Proceed stays
        // clickable.
        assertEquals("4.02MB used of 3.6GB", text(root, R.id.gb_used_of));
        assertEquals("0%", text(root, R.id.progress_percentage));
        assertEquals(View.GONE, list.exceededLayout.getVisibility());
        assertTrue(list.proceedButton.isClickable());
        int all = list.recyclerView.getAdapter().getItemCount();

        list.filterAppLayout.performClick();
        settle();
        String apps = rows(list.recyclerView);
        assertTrue(apps, apps.contains("Notes 3.0MB") && !apps.contains("/sdcard"));

        list.filterFilesLayout.performClick();
        settle();
        String files = rows(list.recyclerView);
        assertTrue(files, files.startsWith("/sdcard/") && !files.contains("Notes"));
        // The apps filter hides the paths and the files filter hides the apps, so the two filtered
        // counts add up to the full list.
        assertEquals(all, list.recyclerView.getAdapter().getItemCount() + apps.split("\n").length);

        list.filterAllLayout.performClick();
        settle();
        assertEquals(all, list.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void overLimitSelectionIsShownInGbAndDisablesProceed() throws Exception {
        // One 4 GiB app pushes the total over 3.6 GB. The label switches to GB, the percentage
        // caps at 100, the exceeded banner shows and Proceed is disabled.
        device.app("com.example.big", "Big", false).file("/data/user/0/com.example.big/data.bin", 4L << 30);
        for (int i = 1; i <= 4; i++) {
            device.app("com.android.system" + i, "System " + i, true);
        }
        FileListFragment list = fileList().optionFragment;
        assertEquals("4.00GB used of 3.6GB", text(list.getView(), R.id.gb_used_of));
        assertEquals("100%", list.percentageText.getText().toString());
        assertEquals(View.VISIBLE, list.exceededLayout.getVisibility());
        assertFalse(list.proceedButton.isClickable());
    }

    @Test
    public void overLimitThresholdIsTheBackupSizeInMb() throws Exception {
        layOut(device);
        FileListFragment list = fileList().optionFragment;
        // updateProgress takes MB: exactly 3.6 × 1024 = 3686.4 MB is still within the limit at
        // 100%, and 0.1 MB more shows the exceeded banner.
        list.updateProgress(3.6 * 1024.0);
        assertEquals(View.GONE, list.exceededLayout.getVisibility());
        assertEquals("100%", list.percentageText.getText().toString());
        list.updateProgress(3.6 * 1024.0 + 0.1);
        assertEquals(View.VISIBLE, list.exceededLayout.getVisibility());
    }

    @Test
    public void untickingAnEntryTakesItsSizeOffAndTickingAddsItBack() throws Exception {
        layOut(device);
        MainActivity activity = fileList();
        FileListFragment list = activity.optionFragment;
        tap(list.recyclerView, "Notes");
        // Unticking Notes takes its 3.0 MB off the 4.015 MB total, leaving about 1.015, shown as
        // 1.02MB; ticking it again restores 4.02MB.
        assertEquals(4.015 - 3.0, activity.totalSize, 0.001);
        assertEquals("1.02MB used of 3.6GB", list.usedString);
        tap(list.recyclerView, "Notes");
        assertEquals("4.02MB used of 3.6GB", list.usedString);
    }

    @Test
    public void excludeInTheFilesFilterChangesThePathAndClampsAtZero() throws Exception {
        layOut(device);
        MainActivity activity = fileList();
        FileListFragment list = activity.optionFragment;
        list.filterFilesLayout.performClick();
        settle();
        double before = activity.totalSize;
        tap(list.recyclerView, "/sdcard/Music");
        // In the files filter, Music's 12.5 KB comes off the total as 12.5 / 1024 MB, and the tap
        // sets that path's entry in activity.selected.
        assertEquals(before - 12.5 / 1024.0, activity.totalSize, 1e-9);
        int index = activity.itemNames.indexOf("/sdcard/Music");
        assertTrue(activity.selected[index]);

        // With the total forced to 0.001 MB, taking off DCIM's 2 KB would go below zero, so the
        // total is clamped at 0 and shown as 0.00MB.
        activity.totalSize = 0.001;
        tap(list.recyclerView, "/sdcard/DCIM");
        assertEquals(0.0, activity.totalSize, 0);
        assertEquals("0.00MB used of 3.6GB", list.usedString);
    }

    @Test
    public void backGoesToTheHomeScreen() throws Exception {
        layOut(device);
        MainActivity activity = fileList();
        // Back starts a HOME intent, and so does the file list's arrow icon.
        activity.onBackPressed();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        activity.optionFragment.arrowIcon.performClick();
        home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void leavingCancelsTheScanClearsInstalldAndFinishes() throws Exception {
        layOut(device);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Pausing while the scan still runs cancels sizeTask, drops the installd reference and
        // finishes the activity.
        controller.pause();
        assertTrue(activity.sizeTask.isCancelled());
        assertNull(activity.installd);
        assertTrue(activity.isFinishing());
    }
}
