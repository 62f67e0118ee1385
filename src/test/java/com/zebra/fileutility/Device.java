/*
 * Makes the host file system and Robolectric's shadows look like the device the app runs on, and
 * undoes the file side afterwards. The constructor does several things: it records which top-level
 * roots are missing, creates the folders the app reads, and sizes /system_bkp through
 * ShadowStatFs. It also turns installd off and registers a mount service with no volumes.
 * supported, mount, file and app then add to that state and return this, so calls can be chained.
 * tearDown deletes only the recorded roots, so a root that already existed on the machine keeps
 * whatever the tests wrote into it.
 */
package com.zebra.fileutility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IInstalld;
import android.os.InstalldStandIn;
import android.os.SystemProperties;
import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symbol.osx.lite.OsxLiteManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device's part of a run on this machine: its folders (made here and removed by tearDown),
 * properties, the installd and osx_lite services, installed apps. Nothing of the app is done here.
 */
public final class Device {

    /** 4 GiB under /system_bkp: the backup size is 4 * 0.90 = 3.6 GB. */
    public static final int SYSTEM_BKP_BLOCKS = 1024 * 1024;

    /**
     * Top-level folders this class may create; only those missing at construction are removed by
     * tearDown.
     */
    private static final String[] ROOTS = {"/sdcard", "/data", "/enterprise", "/system_bkp", "/system"};
    /**
     * Filled once in the constructor, before any folder is made, so it lists exactly the roots
     * this run created.
     */
    private final List<File> made = new ArrayList<>();

    /** Lays out the folders the app reads and registers /system_bkp's size; no services yet. */
    public Device() {
        // This check has to run before the mkdirs below; otherwise every root would already exist,
        // none would be recorded, and tearDown would delete nothing.
        for (String root : ROOTS) {
            if (!new File(root).exists()) {
                made.add(new File(root));
            }
        }
        for (String dir : new String[] {"/sdcard/Android", "/data/tmp/public", "/data/system",
                "/data/user/0", "/data/user_de/0", "/enterprise/usr/persist", "/enterprise/recovery",
                "/system_bkp"}) {
            new File(dir).mkdirs();
        }
        // Total, free and available blocks are all SYSTEM_BKP_BLOCKS, so the whole volume reads as
        // free space.
        ShadowStatFs.registerStats("/system_bkp", SYSTEM_BKP_BLOCKS, SYSTEM_BKP_BLOCKS, SYSTEM_BKP_BLOCKS);
        // Services added by an earlier test stay in ShadowServiceManager: start without installd.
        ShadowServiceManager.setServiceAvailability("installd", false);
        // The mount service starts with an empty volume list; a later mount call registers a new
        // proxy under the same name.
        mount();
    }

    /** The mount service, answering getVolumes with these volumes. */
    public Device mount(VolumeInfo... volumes) {
        // A dynamic proxy answers getVolumes with the given array and returns null from every
        // other method.
        IStorageManager mount = (IStorageManager) Proxy.newProxyInstance(IStorageManager.class.getClassLoader(),
                new Class<?>[] {IStorageManager.class},
                (proxy, method, args) -> method.getName().equals("getVolumes") ? volumes : null);
        ShadowServiceManager.addBinderService("mount", IStorageManager.class, mount);
        return this;
    }

    /** A supported, settled device: installd and osx_lite registered, sys.device_stabilized=1. */
    public Device supported() {
        // installd gets a new binder and is made available again, undoing the constructor's
        // setting.
        ShadowServiceManager.addBinderService("installd", IInstalld.class, new InstalldStandIn());
        ShadowServiceManager.setServiceAvailability("installd", true);
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("osx_lite", new OsxLiteManager());
        // LaunchFlowTest sets this property back to 0 to test a device that has not settled.
        SystemProperties.set("sys.device_stabilized", "1");
        return this;
    }

    /** A file of the given size; sparse, so large sizes take no disk. */
    public Device file(String path, long bytes) throws IOException {
        File file = new File(path);
        // Missing parent folders are created first, so any path can be given.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // On an existing file, setLength cuts or extends it to the new size.
            out.setLength(bytes);
        }
        return this;
    }

    /** An installed app; system apps carry FLAG_SYSTEM. */
    public Device app(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // MainActivityTest expects apps that carry this flag to be left out of the file list.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Registers the package with Robolectric's package manager, so the app finds it among the
        // installed packages.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return this;
    }

    /** Removes the roots this run made. */
    public void tearDown() {
        for (File root : made) {
            delete(root);
        }
    }

    static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because File.delete fails on a folder that is not empty.
        file.delete();
    }

    /** The manifest's MAIN/LAUNCHER activity, built with the launch intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launcher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and getComponent below would then throw.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(type, intent);
    }

    /** The texts a view tree shows, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only TextViews that are shown and not empty count; isShown also needs every ancestor to
        // be visible. Buttons are TextViews, so their labels are included.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, so the texts come out depth first in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
