/*
 * Estimates how much space a package's data would take once compressed, in a started service that
 * runs a SizeEstimationTask on its own thread when the "osx_lite" system service is available.
 * getPackageSize walks each of the package's data folders through measureDirectorySize, which
 * fills the shared sizesByMimeType table with byte totals per MIME type. estimateCompressedSize
 * then turns that table into an estimate using compressionRatios. Because the table is shared, it
 * must be cleared before each measurement and read before the next one. getCompressedSize instead
 * runs tar on a folder and falls back to the same measure-and-estimate path, and getApkSize reads
 * the installed app bytes from StorageStatsManager.
 */
package com.zebra.fileutility;

import android.app.Service;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.PrivateFile;
import android.os.UserHandle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.fileutility.ui.SizeEstimationTask;

import com.symbol.osx.lite.OsxLiteManager;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Service that does the coarse estimation. It inspects the data folders of a
 * package, groups the file sizes by MIME type and estimates their compressed
 * size.
 */

public class CoarseEstimationService extends Service
{
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists;
     * it lets other code reach the running service.
     */
    public static CoarseEstimationService instance;

    /**
     * Bytes per MIME type for the folder measured last; measureDirectorySize adds to it, and
     * getPackageSize and getCompressedSize clear it before measuring.
     */
    public Hashtable<String, Long>   sizesByMimeType  = new Hashtable<String, Long>();

    /**
     * Percentage of size saved by compression, keyed by MIME type; a type missing here is counted
     * at full size.
     */
    public Hashtable<String, Double> compressionRatios = new Hashtable<String, Double>();

    /**
     * Set on each start command; measureDirectorySize lists files through it, so it must be
     * non-null before any measurement.
     */
    public OsxLiteManager            liteManager;

    /**
     * The intent from the latest onStartCommand call, or null before the first.
     */
    public Intent startIntent = null;

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        startIntent = intent;
        Log.d("CoarseEstimation", "onStartCommand");
        // The estimation thread is started only when this system service exists; otherwise the
        // command does nothing more.
        liteManager = (OsxLiteManager) getSystemService("osx_lite");
        if (liteManager != null)
        {
            Thread thread = new Thread(new SizeEstimationTask(this));
            thread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Estimates the compressed size of the data folders of a package.
     * 
     * @param packageName
     *            The applications package name
     * @return Sum of the estimated compressed sizes of the package's data folders
     */
    public final double getPackageSize(String packageName)
    {
        // Each folder is joined directly with the package name, so for a package p the first path
        // is /data/user/0/p.
        String[] userFolders = new String[] {
                "/data/user/0/",
                "/data/user_de/0/",
                "/sdcard/Android/data/",
                "/sdcard/Android/media/",
                "/sdcard/Android/obb/" };

        double trueSize = 0;
        for (String folder : userFolders)
        {
            // Cleared per folder so each estimate covers only that folder's files rather than a
            // running total.
            sizesByMimeType.clear();
            String fullPath = folder.concat(packageName);
            File f = new File(fullPath);
            // A missing folder adds nothing, whereas an existing folder with no files adds the 150
            // that an empty table yields.
            if (!f.exists())
            {
                continue;
            }

            double size = measureDirectorySize(fullPath);

            Log.d("CoarseEstimation", "Package: " + packageName + " Origin Size of " + fullPath + " :" + (long) size);
            Log.d("CoarseEstimation_Debug", "Package: " + packageName + " in " + fullPath + " contains: " + sizesByMimeType);

            // Must follow measureDirectorySize, since the estimate reads the table that call just
            // filled.
            double estimatedCompressedSize = estimateCompressedSize();
            Log.d("CoarseEstimation", "Package: " + packageName + " EstimatedCompressedSize of " + fullPath + " :" + (long) estimatedCompressedSize);
            trueSize = trueSize + estimatedCompressedSize;
        }

        return trueSize;
    }

    /**
     * Iterates over the files of a folder and gathers their sizes by MIME type
     * 
     * @param packageFullPath
     *            Data folder of the apk
     * @return The total size of the files in the folder
     */
    public final double measureDirectorySize(String packageFullPath)
    {
        double dirSize = 0;
        // Lists the folder's entries through the system service; directory entries are walked
        // recursively with their name appended to the path, and file sizes are added to the total.
        List<PrivateFile> listOfFiles = liteManager.getPrivateFilePath(packageFullPath, "abc.txt");
        for (PrivateFile file : listOfFiles)
        {
            if (file.getisDir())
            {
                dirSize = dirSize + measureDirectorySize(packageFullPath + "/" + file.getFileName());
            }
            else
            {
                String fileName = file.getFileName();
                // Takes the text after the last dot; a name without a dot gives lastIndexOf -1, so
                // the whole name becomes the extension, e.g. README is looked up as README.
                String extension = fileName.substring(file.getFileName().lastIndexOf('.') + 1);
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                long size = (long) file.getFileSize();
                dirSize = dirSize + size;
                // Falls back first to a fixed table of extensions, then to words in the path, and
                // only then to Unknown.
                if (type == null)
                {
                    // Extensions unknown to MimeTypeMap
                    switch (extension)
                    {
                        case "config":
                        case "conf":
                            type = "text/xml";
                            break;

                        case "properties":
                        case "log":
                            type = "text/plain";
                            break;

                        case "so":
                            type = "sharedobject/so";
                            break;

                        case "db":
                            type = "database/db";
                            break;

                        case "pb":
                            type = "protocolbuffer/pb";
                            break;

                    }
                    // Otherwise classify the file by its location
                    if (type == null)
                    {
                        String file_path = packageFullPath + "/" + file.getFileName();
                        // These path checks ignore case except the one for /manifests/; e.g. a
                        // file with an unrecognised extension under .../databases/ is counted as
                        // database/db.
                        if (file_path.toLowerCase().contains("/databases/") || file_path.toLowerCase().contains(".work.workdb"))
                        {
                            type = "database/db";
                        }
                        else if (file_path.contains("/manifests/"))
                        {
                            type = "application/json";
                        }
                        else if (file_path.toLowerCase().contains("/app_logs/") || file_path.toLowerCase().contains("/applogcat/")
                                || file_path.toLowerCase().contains("/logs/"))
                        {
                            type = "text/plain";
                        }
                    }

                }
                if (type == null)
                {
                    type = "Unknown";
                }

                // Adds the file size to the running total for its type, e.g. two text/plain files
                // of 300 and 500 bytes leave 800.
                if (!sizesByMimeType.containsKey(type))
                {
                    sizesByMimeType.put(type, size);
                }
                else
                {
                    size = sizesByMimeType.get(type) + size;
                    sizesByMimeType.put(type, size);
                }
            }
        }
        return dirSize;
    }

    /*
    * Compresses the folder with tar and returns the compressed size. Falls back
    * to the estimated compressed size when compressing fails.
    */
    public final double getCompressedSize(String folderPath)
    {
        File newFile = new File(folderPath);
        if (!newFile.exists())
        {
            return 0;
        }
        // The archive always goes to the same path on external storage, so each call overwrites
        // it, and it is deleted once its size is read.
        String compressionCommand = "/system/bin/tar -czf /sdcard/compressed.tar.gz ".concat(folderPath);
        double compressedSize = 0;

        // Stays -1 if exec or waitFor throws, which sends the call down the estimation branch.
        int returnCode = -1;

        Process p;
        try
        {
            p = Runtime.getRuntime().exec(compressionCommand);
            returnCode = p.waitFor();
            p.destroy();
            // Pauses 1.5 seconds after tar has exited, before the archive size is read.
            Thread.sleep(1500);
        }
        catch (IOException e)
        {
        }
        catch (InterruptedException e)
        {

        }
        if (returnCode == 0)
        {
            newFile = new File("/sdcard/compressed.tar.gz");
            compressedSize = newFile.length();
            newFile.delete();
        }
        else
        {
            Log.d("CoarseEstimation", "Error in compressing. Hence taking the estimated compressed size for " + folderPath);
            // Cleared first so the estimate covers only this folder.
            sizesByMimeType.clear();
            measureDirectorySize(folderPath.concat("/"));
            compressedSize = estimateCompressedSize();
        }
        return compressedSize;
    }

    /*
    * Estimates the compressed size from the sizes per MIME type and the
    * compression ratios
    */

    public final double estimateCompressedSize()
    {

        double compressedSize = 0;
        double sizeOfFiles = 0;
        String mimeType = null;
        if (sizesByMimeType != null)
        {
            // An empty table yields a fixed 150, not 0.
            if (sizesByMimeType.isEmpty())
            {
                return sizeOfFiles = 150;
            }
            for (Iterator<String> it = sizesByMimeType.keySet().iterator(); it.hasNext(); )
            {
                mimeType = it.next();
                sizeOfFiles = sizesByMimeType.get(mimeType);
                double ratio = 0;
                // Types totalling 700 bytes or less, or with no known ratio, keep ratio 0 and
                // count at full size. Example: 10000 bytes of a type with ratio 60 add 10000 -
                // 6000 = 4000, while 500 bytes of any type add 500.
                if ((sizeOfFiles <= 700) || (compressionRatios == null) || (!compressionRatios.containsKey(mimeType)))
                {
                    compressedSize += (sizeOfFiles - (ratio * sizeOfFiles / 100));
                }
                else
                {
                    ratio = compressionRatios.get(mimeType);
                    compressedSize += (sizeOfFiles - (ratio * sizeOfFiles / 100));
                }
            }
        }

        return compressedSize;
    }

    /**
     * Returns the app code size that StorageStatsManager reports for packageName, queried on this
     * app's own storage volume and user; any exception gives 0.
     */
    public final double getApkSize(String packageName)
    {
        double apkSize = 0;
        StorageStatsManager storageStatsManager = (StorageStatsManager) getApplicationContext().getSystemService(StorageStatsManager.class);
        ApplicationInfo applicationInfo = getApplicationContext().getApplicationInfo();
        try
        {
            StorageStats stats = storageStatsManager.queryStatsForPackage(applicationInfo.storageUuid, packageName, UserHandle.getUserHandleForUid(applicationInfo.uid));
            apkSize = stats.getAppBytes();
            Log.d("CoarseEstimation", "Size of Apk is " + (long) apkSize);
        }
        catch (Exception e)
        {
            apkSize = 0;
            Log.d("CoarseEstimation", "Error finding size " + e.toString());
        }
        return apkSize;
    }
}
