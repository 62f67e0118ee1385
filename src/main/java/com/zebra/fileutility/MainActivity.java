/*
 * Scans how much data each installed app and each top-level /sdcard entry would take up in a
 * backup, lets the user choose and order entries across a chain of fragments, and writes the
 * result as an XML config file. The flow starts in onCreate, which probes the installd binder and
 * picks a layout. onResume then runs a background task that fills the parallel name, package and
 * size lists. Later button handlers (proceedForPrioritizing, listSelectedData, loadConsentScreen,
 * proceedForXMLCreation) read those lists and the static arrays on FileListAdapter. onPause
 * cancels the scan and finishes the activity, so each visit starts a fresh scan.
 */
package com.zebra.fileutility;

import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInstalld;
import android.os.PrivateFile;
import android.os.ServiceManager;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fileutility.ui.CollectDataFragment;
import app.fileutility.ui.ProceedClickListener;
import app.fileutility.ui.LoadConsentFragment;
import app.fileutility.ui.FileListAdapter;
import app.fileutility.ui.FileListFragment;
import app.fileutility.ui.LoadSaveFragment;
import app.fileutility.ui.PriorityListFragment;
import app.fileutility.ui.ShowFragmentTask;

import com.symbol.osx.lite.OsxLiteManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MainActivity extends AppCompatActivity implements FileListAdapter.AdapterCallback {

    /**
     * Computed once, when the class loads, from the size of the /system_bkp partition; it is "0.0"
     * when that path does not exist.
     */
    public static final String systemBackupSize = String.valueOf(getSystemBackupSizeGb());

    public FragmentTransaction fragmentTransaction;
    /**
     * Parallel with packageNames and appSizeLabels, all indexed the same way. They first hold
     * every installed app, and at the end of the scan they are replaced by user apps followed by
     * scanned paths.
     */
    public String[] appLabels;
    /**
     * Accumulates bytes during the scan, then is divided down to megabytes at the end of
     * doInBackground; later readers treat it as megabytes.
     */
    public double totalSize = 0;
    public double basePathSize = 0;

    public String[] appSizeLabels;
    /**
     * itemNames, sizeLabels and itemPackages only ever grow together, one entry each per user app
     * or scanned path, so one index refers to the same entry in all three.
     */
    public List<String> itemNames = new ArrayList<>();
    public List<String> sizeLabels = new ArrayList<>();
    public List<String> itemPackages = new ArrayList<>();
    public String[] packageNames;
    public boolean[] userAppFlags;
    public String totalSizeLabel;
    public IInstalld installd;
    public OsxLiteManager osxLiteManager;
    public boolean installdReady;
    /**
     * One flag per entry; proceedForPrioritizing passes on only the entries whose flag is false.
     */
    public boolean[] selected;
    public String totalSizeText;
    public CollectDataFragment collectDataFragment = new CollectDataFragment();
    public FileListFragment optionFragment = new FileListFragment();
    public PriorityListFragment prioritizeFragment = new PriorityListFragment();
    public LoadSaveFragment listFragment = new LoadSaveFragment();
    public LoadConsentFragment consentFragment = new LoadConsentFragment();

    /**
     * Index of the last user app in itemNames (-1 if there are none) and of the last entry after
     * all paths have been added.
     */
    public int userPathLastIndex, specialPathLastIndex;
    /**
     * Set from onPreExecute so that onPause can cancel a scan that is still running.
     */
    public AsyncTask sizeTask = null;

    /**
     * Application context kept in a static field, set in onCreate.
     */
    public static Context appContext;


    /**
     * Returns the total byte size of the non-directory files in one fixed package's files
     * directory whose names contain the ro.build.id value. The scan subtracts this total from that
     * package's tar size. It returns 0 when the "osx_lite" service is unavailable.
     */
    public static double calculateAirWatchSize(MainActivity instance) {
        String privateOsName = SystemProperties.get("ro.build.id", null);
        instance.osxLiteManager = (OsxLiteManager) instance.getSystemService("osx_lite");
        double size = 0.0;
        if (instance.osxLiteManager != null) {
            // The service lists files under the private path with the given file name argument.
            // The loop then filters them by build id.
            List<PrivateFile> files = instance.osxLiteManager.getPrivateFilePath("/data/user/0/com.airwatch.androidagent/files/", "abc.txt");
            for (PrivateFile file : files) {
                boolean isDirectory = file.getisDir();
                if (!isDirectory)
                    if (file.getFileName().contains(privateOsName)) {
                        double fileSize = (double) file.getFileSize();
                        Log.d("FileUtility", "File: " + file.getFileName() + "Size: " + file.getFileSize());
                        size += fileSize;
                    }
            }
        }
        return size;
    }

    public void listSelectedData(View view) {
        // The priority adapter's arrays, in the order the drag left them.
        FileListAdapter.savedLabels = FileListAdapter.names;
        // Snapshots the adapter's arrays into the saved fields that proceedForXMLCreation later
        // reads by position, then shows the save screen with a back stack entry.
        FileListAdapter.savedPackageNames = FileListAdapter.packageNames;
        FileListAdapter.savedSizeLabels = FileListAdapter.descriptions;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment1, listFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Replaces the content pane with the consent screen. That screen supplies the two check values
     * written at the top of the XML.
     */
    public void loadConsentScreen(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment1, consentFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * super.onBackPressed is not called, so back handling here is left entirely to
     * BackPressHandler.handle().
     */
    @Override
    public void onBackPressed() {
        BackPressHandler.handle();
    }

    /**
     * Phones are locked to portrait before super.onCreate. Only tablets may rotate, and
     * onConfigurationChanged handles that case.
     */
    @Override
    public void onCreate(Bundle savedInstance) {

        if (!getResources().getBoolean(R.bool.tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstance);
        appContext = getApplicationContext();
        // If the binder is missing, installd stays null. The clearVars call below then throws, and
        // the generic catch picks the fallback layout.
        IBinder b = ServiceManager.getService("installd");
        if (b != null) {
            installd = IInstalld.Stub.asInterface(b);
        }
        // clearVars doubles as a capability probe. A build whose installd lacks the method raises
        // NoSuchMethodError, and every failure routes to non_standard_main with installdReady
        // false, which disables the scan in onResume.
        try {
            installd.clearVars();
            installdReady = true;
            setContentView(R.layout.main);
        } catch (NoSuchMethodError exception) {
            installdReady = false;
            setContentView(R.layout.non_standard_main);
        } catch (Exception e) {
            installdReady = false;
            setContentView(R.layout.non_standard_main);
        }

        // The action bar is hidden on both layouts.
        getSupportActionBar().hide();

        // Keeps the screen on while the app runs.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything below, including the scan, runs only when the installd probe in onCreate
        // succeeded.
        if (installdReady) {
            // The binder is fetched again because onPause sets installd to null.
            IBinder b = ServiceManager.getService("installd");
            if (b != null) {
                installd = IInstalld.Stub.asInterface(b);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // The collecting screen is committed without a back stack entry, so back cannot return
            // to an empty pane.
            fragmentTransaction.replace(R.id.fragment1, collectDataFragment);
            fragmentTransaction.commit();
            final PackageManager packageManager = getPackageManager();
            // Every installed app is scanned, system and user alike. The arrays below are sized to
            // that count for the first pass.
            final List apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            appLabels = new String[apps.size()];
            packageNames = new String[apps.size()];
            appSizeLabels = new String[apps.size()];
            userAppFlags = new boolean[apps.size()];
            File tempFile = new File("/sdcard");
            String[] tempPaths = tempFile.list();
            if (tempPaths == null)
                tempPaths = new String[0];
            // The number of /sdcard entries plus one for /data/tmp/public. Added to the app count,
            // it forms the progress denominator.
            final int tempPathSize = tempPaths.length + 1;

            class sizeCalculator extends AsyncTask<Void, Integer, Void> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Recorded here, on the main thread, before doInBackground starts, so that a
                    // pause during the scan can cancel it.
                    sizeTask = this;
                }

                @Override
                protected Void doInBackground(Void... strings) {
                    double size = 0;
                    // The running totals are reset because the same fields carry results from a
                    // previous run.
                    totalSize = 0;
                    basePathSize = 0;
                    int i = 0;
                    // The first pass only classifies apps by FLAG_SYSTEM. User apps are also
                    // appended to itemNames and itemPackages and flagged in userAppFlags. System
                    // apps stay only in the per-app arrays.
                    for (Object temp : apps) {
                        // Check if the app is user-installed or a pre-installed system application
                        ApplicationInfo applicationInfo = ((ApplicationInfo) temp);
                        if ((applicationInfo.flags & applicationInfo.FLAG_SYSTEM) != 0) { //System App
                            packageNames[i] = applicationInfo.packageName;
                            appLabels[i] = applicationInfo.loadLabel(packageManager).toString();
                        } else { //User App
                            packageNames[i] = applicationInfo.packageName;
                            appLabels[i] = applicationInfo.loadLabel(packageManager).toString();
                            itemNames.add(appLabels[i]);
                            itemPackages.add(packageNames[i]);
                            userAppFlags[i] = true;
                        }
                        i++;
                    }
                    // The second pass sizes every app, system ones included, and adds them all to
                    // totalSize. Only user apps get a label in sizeLabels, which keeps it aligned
                    // with itemNames.
                    for (i = 0; i < appLabels.length; i++) {
                        if (isCancelled()) break;
                        Log.e("FileUtility", "App Name is " + appLabels[i] + " Package Name is " + packageNames[i]);
                        size = 0;
                        try {
                            boolean systemApp = !userAppFlags[i];
                            // A failing call leaves size at 0, so that app counts nothing and is
                            // labelled "0.0KB".
                            size = installd.createTar(packageNames[i], systemApp);
                            if (packageNames[i].equals("com.airwatch.androidagent"))
                                size -= calculateAirWatchSize(MainActivity.this);
                        } catch (Exception e) {

                        }
                        totalSize += size;
                        // Bytes are turned into a label: under 1024 KB it shows KB, otherwise MB.
                        // For example, 3,145,728 bytes is 3072 KB, which gives "3.0MB".
                        double fSize = size / 1024.0;
                        if (fSize < 1024.0)
                            appSizeLabels[i] = String.format(Locale.ENGLISH, "%.1f", fSize).concat("KB");
                        else
                            appSizeLabels[i] = String.format(Locale.ENGLISH, "%.1f", fSize / 1024.0).concat("MB");
                        if (userAppFlags[i])
                            sizeLabels.add(appSizeLabels[i]);
                        // Percent done over apps plus paths. For example, with 50 apps and 9
                        // /sdcard entries (denominator 60), finishing the 30th app gives 30*100/60
                        // = 50.
                        int progress = (i + 1) * 100 / (appLabels.length + tempPathSize);
                        publishProgress(progress);
                        Log.e("FileUtility", "File size is " + appSizeLabels[i]);
                    }
                    Log.e("FileUtility", "Total Memory after apps " + totalSize);
                    try {
                        // The base size is kept separately because proceedForXMLCreation writes it
                        // as its own element. It is also added to the total.
                        basePathSize = installd.calculateBaseSize();
                    } catch (Exception e) {

                    }
                    Log.e("FileUtility", "Size of base path " + basePathSize);
                    totalSize += basePathSize;
                    // Taken before any path is appended, so it marks the boundary between user
                    // apps and paths.
                    userPathLastIndex = itemNames.size() - 1;
                    File file = new File("/sdcard/");
                    String[] paths = file.list();
                    if (paths == null)
                        paths = new String[0];
                    // Each top-level /sdcard entry is sized as its own item. A cancel here returns
                    // without building the final arrays.
                    for (String path : paths) {
                        if (isCancelled())
                            return null;
                        // The Android directory is skipped and does not advance the progress
                        // counter.
                        if (path.equals("Android"))
                            continue;
                        String fullPath = "/sdcard/".concat(path);
                        try {
                            // The three list additions come after this call, so an entry whose
                            // sizing throws is dropped from all three lists together.
                            size = installd.createTarForPath(fullPath);
                            totalSize += size;
                            double fSize = size / 1024.0;
                            itemNames.add("/sdcard/".concat(path));
                            itemPackages.add("/sdcard/".concat(path));
                            if (fSize < 1024.0) {
                                sizeLabels.add(String.format(Locale.ENGLISH, "%.1f", fSize).concat("KB"));
                                Log.e("FileUtility", "Size of path " + fullPath + " is " + fSize + " KB");
                            } else {
                                sizeLabels.add(String.format(Locale.ENGLISH, "%.1f", fSize / 1024.0).concat("MB"));
                                Log.e("FileUtility", "Size of path " + fullPath + " is " + fSize / 1024.0 + " MB");
                            }
                            // i continues from the app count, so path progress resumes where the
                            // app loop ended.
                            int progress = (++i) * 100 / (appLabels.length + tempPathSize);
                            publishProgress(progress);

                        } catch (Exception e) {

                        }

                    }
                    try {
                        // /data/tmp/public is always tried last. If it succeeds, progress is set
                        // straight to 100.
                        size = installd.createTarForPath("/data/tmp/public");
                        totalSize += size;
                        double fSize = size / 1024.0;
                        itemNames.add("" + "/data/tmp/public");
                        itemPackages.add("" + "/data/tmp/public");
                        if (fSize < 1024.0) {
                            sizeLabels.add(String.format(Locale.ENGLISH, "%.1f", fSize).concat("KB"));
                        } else {
                            sizeLabels.add(String.format(Locale.ENGLISH, "%.1f", fSize / 1024.0).concat("MB"));
                        }
                        publishProgress(100);
                    } catch (Exception e) {

                    }
                    specialPathLastIndex = itemNames.size() - 1;
                    Log.d("FileUtility", "SpecialOS Calculation: " + (long) totalSize);
                    // The main logcat buffer is saved under /enterprise/recovery before the arrays
                    // are rebuilt.
                    dumpLogcatToFile("/enterprise/recovery/zbs_fileutility0.log");
                    // The per-app arrays are replaced by the list contents. From here on, index i
                    // means user apps first, then /sdcard paths, then /data/tmp/public. System
                    // apps are no longer listed.
                    appLabels = new String[itemNames.size()];
                    appLabels = itemNames.toArray(appLabels);
                    appSizeLabels = new String[sizeLabels.size()];
                    appSizeLabels = sizeLabels.toArray(appSizeLabels);
                    packageNames = new String[sizeLabels.size()];
                    packageNames = itemPackages.toArray(packageNames);
                    // Bytes become megabytes. Above 1000 MB the label switches to GB; for example,
                    // 1536 MB gives "1.50GB".
                    totalSize = totalSize / (1024.0 * 1024.0);
                    if (totalSize > 1000.0) {
                        totalSizeLabel = String.valueOf(String.format(Locale.ENGLISH, "%.2f", totalSize / 1024.0)).concat("GB");
                    } else {
                        totalSizeLabel = String.valueOf(String.format(Locale.ENGLISH, "%.2f", totalSize)).concat("MB");
                    }
                    return null;
                }

                /**
                 * Runs on the main thread and shows the latest percentage on the collecting
                 * screen.
                 */
                @Override
                protected void onProgressUpdate(Integer... progress) {
                    super.onProgressUpdate(progress);
                    int percentage = progress[0];
                    collectDataFragment.percentageText.setText(String.valueOf(percentage).concat("%"));
                }

                /**
                 * Switches the collecting screen to its success state and hides the progress and
                 * cancel controls.
                 */
                @Override
                protected void onPostExecute(Void responseFromTask) {
                    super.onPostExecute(responseFromTask);
                    collectDataFragment.scannerBar.clearAnimation();
                    collectDataFragment.scannerBar.setVisibility(View.GONE);
                    Log.d("setBackground", "setSuceessBackGround");
                    collectDataFragment.scannerBack.setBackground(collectDataFragment.getActivity().getDrawable(R.drawable.ic_green_background));
                    collectDataFragment.insideIcon.setBackground(collectDataFragment.getActivity().getDrawable(R.drawable.ic_done_icon));
                    collectDataFragment.collectingText.setText(collectDataFragment.getResources().getString(R.string.data_success_completion));
                    collectDataFragment.collectingText.setTextColor(Color.parseColor("#00864F"));
                    collectDataFragment.waitText.setText(collectDataFragment.getResources().getString(R.string.data_success_description));
                    collectDataFragment.waitText.setTypeface(null, Typeface.BOLD);
                    collectDataFragment.percentageText.setVisibility(View.GONE);
                    collectDataFragment.cancelButton.setVisibility(View.GONE);
                    // After 5 seconds, ShowFragmentTask moves on from the success screen.
                    android.os.Handler handler = new android.os.Handler();
                    ShowFragmentTask showFragmentTask = new ShowFragmentTask((MainActivity) collectDataFragment.getActivity());
                    handler.postDelayed(showFragmentTask, 5000);
                }
            }
            sizeCalculator calculateTask = new sizeCalculator();
            calculateTask.execute();
            selected = new boolean[appLabels.length];
        }
    }

    /**
     * The three lists are cleared first so that repeated taps do not append duplicates.
     */
    public void proceedForPrioritizing(View v) {
        prioritizeFragment.firstItems.clear();
        prioritizeFragment.secondItems.clear();
        prioritizeFragment.thirdItems.clear();
        for (int i = 0; i < appLabels.length; i++) {
            // Only entries whose selected flag is false are passed to the priority screen. The
            // name, package and size are kept at matching positions.
            if (selected[i] == false) {
                prioritizeFragment.firstItems.add(appLabels[i]);
                prioritizeFragment.secondItems.add(packageNames[i]);
                prioritizeFragment.thirdItems.add(appSizeLabels[i]);
            }
        }
        // totalSize is already in megabytes here, so the same 1000 MB cut-off applies as in the
        // scan.
        if (totalSize > 1000.0)
            totalSizeText = String.valueOf(String.format(Locale.ENGLISH, "%.2f", totalSize / 1024)).concat("GB");
        else
            totalSizeText = String.valueOf(String.format(Locale.ENGLISH, "%.2f", totalSize)).concat("MB");
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment1, prioritizeFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Builds the config document from the consent choices and the saved priority order, then
     * writes it. Any exception, including a package that StorageStatsManager cannot find, aborts
     * the whole write and skips the dialog.
     */
    public void proceedForXMLCreation(View v) {
        StorageStatsManager storageStatsManager = (StorageStatsManager)
                getApplicationContext().getSystemService(StorageStatsManager.class);
        ApplicationInfo applicationInfo = getApplicationContext().getApplicationInfo();
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            // Document shape: Config holds the two check values, then one Paths or PackageNames
            // element per saved entry, then BasePathSize.
            Element rootElement = doc.createElement("Config");
            doc.appendChild(rootElement);

            Element coarseCheck = doc.createElement("CoarseAssessmentCheck");
            Element preconditionCheck = doc.createElement("PreconditionsCheck");
            rootElement.appendChild(coarseCheck);
            rootElement.appendChild(preconditionCheck);
            // These come from static fields on LoadConsentFragment, so the consent screen must
            // have set them first.
            coarseCheck.appendChild(doc.createTextNode(LoadConsentFragment.coarseAssessment));
            preconditionCheck.appendChild(doc.createTextNode(LoadConsentFragment.preconditionChoice));

            // priority is the entry's position in FileListAdapter.savedPackageNames, starting at 0. It
            // also advances for paths, so savedSizeLabels is read at the same position as the
            // package.
            int priority = 0;
            // Iterates in the order fixed by listSelectedData, so each entry's position becomes
            // its priority.
            for (String packageName : FileListAdapter.savedPackageNames) {
                // Entries are classified by text. Any name containing "/sdcard" or
                // "/data/tmp/public" becomes a Paths element with just Name and Priority. Every
                // other entry is treated as a package.
                if (packageName.contains("/sdcard") || packageName.contains("/data/tmp/public")) {
                    Element elemPaths = doc.createElement("Paths");
                    rootElement.appendChild(elemPaths);
                    Element elem = doc.createElement("Name");
                    elem.appendChild(doc.createTextNode(packageName));
                    elemPaths.appendChild(elem);
                    Element elem2 = doc.createElement("Priority");
                    elem2.appendChild(doc.createTextNode(String.valueOf(priority)));
                    elemPaths.appendChild(elem2);
                } else {
                    Element elemPkgName = doc.createElement("PackageNames");
                    rootElement.appendChild(elemPkgName);
                    Element elemName = doc.createElement("Name");
                    elemName.appendChild(doc.createTextNode(packageName));
                    elemPkgName.appendChild(elemName);
                    Element elemPriority = doc.createElement("Priority");
                    elemPriority.appendChild(doc.createTextNode(String.valueOf(priority)));
                    elemPkgName.appendChild(elemPriority);
                    Element size = doc.createElement("ActualSize");
                    // The stats are queried on this app's own storage volume and for this app's
                    // user, whichever package is being described.
                    StorageStats storageStats = storageStatsManager.queryStatsForPackage(
                            applicationInfo.storageUuid, packageName,
                            UserHandle.getUserHandleForUid(applicationInfo.uid));
                    // ActualSize is cache, data and app bytes in megabytes. For example, 1,048,576
                    // + 2,097,152 + 0 bytes gives "3.00MB".
                    double applicationSize = (double) (storageStats.getCacheBytes() + storageStats.getDataBytes()
                            + storageStats.getAppBytes()) / (1024.0 * 1024.0);
                    String appSizeText = String.format(Locale.ENGLISH, "%.2f", applicationSize).concat("MB");
                    size.appendChild(doc.createTextNode(appSizeText));
                    elemPkgName.appendChild(size);
                    Element compressedSize = doc.createElement("CompressedSize");
                    // CompressedSize reuses the label computed during the scan, read at the same
                    // position as the package.
                    compressedSize.appendChild(doc.createTextNode(FileListAdapter.savedSizeLabels[priority]));
                    elemPkgName.appendChild(compressedSize);
                }
                priority++;
            }
            Log.e("FileUtility", "Size is " + (basePathSize));
            // The raw byte count is divided by 1024², so the text ends in "MB" despite the
            // variable name.
            double basePathSizeGb = basePathSize / (1024.0 * 1024.0);
            String basePathSizeText = String.format(Locale.ENGLISH, "%.2f", basePathSizeGb).concat("MB");
            Element basePath = doc.createElement("BasePathSize");
            rootElement.appendChild(basePath);
            Element baseSize = doc.createElement("Size");
            baseSize.appendChild(doc.createTextNode(basePathSizeText));
            basePath.appendChild(baseSize);

            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            // The file is written with indentation to a fixed path under /enterprise/usr/persist,
            // replacing any earlier copy.
            File configFile = new File("/enterprise/usr/persist/backup_restore_config.xml");
            StreamResult result = new StreamResult(configFile);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, result);
            // The file is readable by everyone, but writable only by its owner.
            configFile.setReadable(true, false);
            configFile.setWritable(true, true);
        } catch (Exception e) {
            Log.e("FileUtility", "Exception is " + e.toString());
            // No config was written, so no success dialog is shown.
            return;
        }

        // The dialog must be dismissed through its button, which hands control to
        // ProceedClickListener together with the save fragment.
        Dialog dialog = new Dialog(listFragment.getContext());
        dialog.setContentView(R.layout.success_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ((RelativeLayout) dialog.findViewById(R.id.config_success_button))
                .setOnClickListener(new ProceedClickListener(listFragment, dialog));

    }

    /**
     * Returns 90% of the /system_bkp partition's total size in GiB, rounded to two decimals, or 0
     * when the path does not exist.
     */
    public static double getSystemBackupSizeGb() {

        File file = new File("/system_bkp");
        double sizeGb = 0;
        if (file.exists()) {
            StatFs stat = new StatFs(file.getPath());
            long totalSize = stat.getTotalBytes();
            // Example: a 4 GiB partition gives 4294967296 / 2^30 * 0.90 = 3.6.
            sizeGb = (double) (((double) totalSize / (Math.pow(2, 30))) * 0.90);
            // The value is rounded by formatting to two decimals and parsing back. The English
            // locale keeps the decimal point parseable.
            sizeGb = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", sizeGb));
        } else {
            sizeGb = 0;
        }
        return sizeGb;
    }

    /**
     * Copies a one-shot dump of the main logcat buffer into the given file. IO and interrupt
     * errors are logged and otherwise ignored.
     */
    public static void dumpLogcatToFile(String filename) {
        try {
            File logFile = new File(filename);
            // FileWriter creates the file, or truncates an existing one, as soon as it opens.
            BufferedWriter bw = new BufferedWriter(new FileWriter(logFile));
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            Log.e("FileUtility", filename + " is created");

            // The -d flag makes logcat print the current buffer and exit, so the read loop ends at
            // end of stream.
            Process process = Runtime.getRuntime().exec("/system/bin/logcat -b main -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            char[] buffer = new char[4096];
            int rc;

            // Copies in 4096-character chunks until read reports end of stream.
            while ((rc = bufferedReader.read(buffer)) > 0)
                bw.write(buffer, 0, rc);
            bufferedReader.close();
            bw.close();

            // The exit code is awaited only after both streams are closed, and it is only logged.
            int exitValue = process.waitFor();
            Log.d("FileUtility", "Exit value = " + Integer.toString(exitValue));
        } catch (IOException e) {
            Log.e("FileUtility", "File IO error:" + e.getMessage());
        } catch (InterruptedException e) {
            Log.e("FileUtility", "File Interrupt error:" + e.getMessage());
        }
    }

    /**
     * Returns true when any private volume reported by the mount service has a filesystem UUID.
     * Any failure while querying is swallowed, and the result is then false.
     */
    public static boolean isAdoptableStorageEnabled() {
        boolean adoptableStorage = false;
        try {
            IStorageManager ism = IStorageManager.Stub.asInterface(ServiceManager.getService("mount"));
            List<VolumeInfo> volumes = Arrays.asList(ism.getVolumes(0));
            for (VolumeInfo vol : volumes) {
                // A private volume with no fs UUID is logged and skipped, and the search
                // continues.
                if (vol.getType() == VolumeInfo.TYPE_PRIVATE) {
                    if (vol.getFsUuid() != null) {
                        Log.d("FileUtility", "Adoptable Storage is Enabled");
                        adoptableStorage = true;
                        break;
                    } else {
                        Log.d("FileUtility", "FsUUID " + vol.getFsUuid());
                    }
                }
            }
        } catch (Exception e) {

        }
        if (!adoptableStorage)
            Log.d("FileUtility", "Adoptable Storage is not enabled");
        return adoptableStorage;
    }

    /**
     * Only tablets can rotate, since phones are fixed to portrait in onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (!getResources().getBoolean(R.bool.tablet))
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // If rotation happens during the collecting screen, the activity restarts with no
        // transition animation. A new instance then runs the scan from the start.
        if (fragmentManager.findFragmentById(R.id.fragment1) instanceof CollectDataFragment) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }

    }

    /**
     * Any pause stops the scan, clears installd's state and ends the activity, so returning to the
     * app always begins with a new scan.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // clearVars and the null reset run only when installd was usable. Errors here are
            // ignored so that finish() still runs.
            if (installdReady) {
                if (sizeTask != null)
                    sizeTask.cancel(true);
                installd.clearVars();
                installd = null;
            }
        } catch (Exception e) {

        }
        finish();
    }
}
