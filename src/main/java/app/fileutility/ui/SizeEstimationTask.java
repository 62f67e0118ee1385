/*
 * Estimates the size a backup would take and reports whether it fits the device's limit. On each
 * run it resets the service's per-MIME-type sizes and refills the compression ratio table. It then
 * parses a fixed XML config and sums byte sizes for the listed packages, every installed system
 * app, the listed paths and a base size given in MB. The total is turned into gigabytes and
 * compared with a limit picked from the device model property. The result map is both reported and
 * recorded through StatusReporter before the service is stopped.
 */
package app.fileutility.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.util.Log;

import app.backup.status.report.StatusReporter;

import com.zebra.fileutility.CoarseEstimationService;
import com.zebra.fileutility.MainActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SizeEstimationTask performs coarse estimation of backup size.
 * Reads backup configuration, calculates system/user data sizes, and reports whether a backup is feasible.
 * Works as a background task executed by CoarseEstimationService.
 */
public final class SizeEstimationTask implements Runnable {
    /**
     * The service whose maps and size helpers are used and which is stopped at the end.
     */
    public final CoarseEstimationService service;

    @Override
    public final void run() {
        CoarseEstimationService svc = this.service;
        Objects.requireNonNull(svc);
        long startTime = System.currentTimeMillis();
        Log.d("CoarseEstimation", "Start Coarse Estimation");

        // Cleared so sizes from a previous run are not carried over; put on the ratio map just
        // overwrites the same keys each time.
        svc.sizesByMimeType.clear();
        svc.compressionRatios.put("text/xml", 58.5);
        svc.compressionRatios.put("text/plain",85.0 );
        svc.compressionRatios.put("text/html",73.0);
        svc.compressionRatios.put("text/css",62.0);
        svc.compressionRatios.put("font/ttf",55.5);
        svc.compressionRatios.put("application/json",65.0);
        svc.compressionRatios.put("application/javascript",69.5);
        svc.compressionRatios.put("application/octet-stream",58.0);
        svc.compressionRatios.put("application/vnd.android.package-archive",45.0);
        svc.compressionRatios.put("application/java-archive",44.0);
        svc.compressionRatios.put("application/x-xz",65.0);
        svc.compressionRatios.put("application/x-msdos-program",67.5);
        svc.compressionRatios.put("audio/x-wav",17.0);
        svc.compressionRatios.put("audio/csound",55.5);
        svc.compressionRatios.put("database/db",92.0);
        svc.compressionRatios.put("protocolbuffer/pb",55.0);
        svc.compressionRatios.put("sharedobject/so",59.0);


        double standardOSSize = 0.0;
        // Set when sizing fails; the backup is then reported as not feasible, with this as Details.
        String sizingError = null;
        Context appContext = MainActivity.appContext;
        File xmlFile = new File("/enterprise/usr/persist/backup_restore_config.xml");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references stay as nodes instead of being replaced by their text while parsing.
        factory.setExpandEntityReferences(false);

        // Any exception ends sizing early. A missing or malformed config is therefore reported as
        // not feasible.
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(xmlFile);
            doc.getDocumentElement().normalize();

            NodeList packageList = doc.getElementsByTagName("PackageNames");

            // Calculate user apps size
            for (int i = 0; i < packageList.getLength(); ++i) {
                Node node = packageList.item(i);
                // Type 1 is Node.ELEMENT_NODE; other node kinds are skipped.
                if (node.getNodeType() == 1) {
                    Element element = (Element) node;
                    // Only the first Name child counts; an entry without one throws and ends
                    // sizing.
                    String appName = element.getElementsByTagName("Name").item(0).getTextContent();
                    double appSize = svc.getPackageSize(appName);
                    Log.d("CoarseEstimation", "User App: " + appName + " Size: " + (long) appSize);
                    standardOSSize += appSize;
                    // Each listed package adds both its package size and its APK size.
                    standardOSSize += svc.getApkSize(appName);
                }
            }

            // Calculate system apps size
            List<ApplicationInfo> installedApplications =
                    service.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo app : installedApplications) {
                // Only apps flagged as system count, and only their package size is added, not
                // their APK size.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    double systemAppSize = svc.getPackageSize(app.packageName);
                    standardOSSize += systemAppSize;
                    Log.d("CoarseEstimation", "System App: " + app.packageName + " Size: " + (long) systemAppSize);
                }
            }

            // Calculate path sizes
            NodeList pathList = doc.getElementsByTagName("Paths");
            for (int i = 0; i < pathList.getLength(); ++i) {
                Node node = pathList.item(i);
                if (node.getNodeType() == 1) {
                    Element element = (Element) node;
                    NodeList nameList = element.getElementsByTagName("Name");
                    String pathName = nameList.item(0).getTextContent();
                    // Paths add their compressed size as computed by the service.
                    double compressedSize = svc.getCompressedSize(pathName);
                    standardOSSize += compressedSize;
                    Log.d("CoarseEstimation", "Path: " + pathName + " Compressed Size: " + (long) compressedSize);
                }
            }

            // Add base size
            NodeList baseList = doc.getElementsByTagName("BasePathSize");
            // Only the first BasePathSize and its first Size are read; "200MB" becomes 200 * 1024
            // * 1024 = 209715200 bytes.
            Element baseElement = (Element) baseList.item(0);
            String baseSizeString = baseElement.getElementsByTagName("Size").item(0).getTextContent();
            baseSizeString = baseSizeString.replace("MB", "");
            standardOSSize += Double.parseDouble(baseSizeString) * 1024 * 1024;
            Log.d("CoarseEstimation", "Base size is " + baseSizeString);

        } catch (Exception ex) {
            Log.d("CoarseEstimation", "Exception " + ex.toString());
            // standardOSSize may hold a partial sum here, but a set error forces the not-feasible
            // result below.
            sizingError = ex.toString();
        }

        Log.d("CoarseEstimation", "StandardOS Calculation: " + (long) standardOSSize);
        // Example: 3221225472 bytes is exactly 3.0 GB.
        double standardOSSizeGB = standardOSSize / (double) (1024 * 1024 * 1024);
        HashMap<String, String> status = new HashMap<>();
        String statusValue;

        // The property defaults to "0", which matches no listed model and takes the larger limit.
        // Parsing is outside the try, so a non-numeric value throws from run before any status is
        // sent.
        int deviceSKU = Integer.parseInt(SystemProperties.get("ro.config.device.model", "0"));
        Log.d("CoarseEstimation", "isBackUpFeasible: " + deviceSKU);

        // Calculate back up limit
        double backupLimit;
        // Example: 3.1 GB fits the 3.456 limit but not 3.042.
        if (deviceSKU == 2210 || deviceSKU == 2710 || deviceSKU == 2200) {
            backupLimit = 3.042;
        } else {
            backupLimit = 3.456;
        }
        Log.d("CoarseEstimation", "Backup limit is " + backupLimit);

        // Check if backup is feasible
        String statusKey = "Status";
        // A total equal to the limit still counts as feasible. Feasible reports
        // {Status=BACKUP_FEASIBLE}; otherwise {Status=BACKUP_NOT_FEASIBLE,
        // Details=DATA_IS_MORE_THEN_AVAILABLE}, or Details=the sizing error when sizing failed.
        if (sizingError == null && standardOSSizeGB <= backupLimit) {
            statusValue = "BACKUP_FEASIBLE";
        } else {
            status.put("Status", "BACKUP_NOT_FEASIBLE");
            statusKey = "Details";
            statusValue = (sizingError == null) ? "DATA_IS_MORE_THEN_AVAILABLE" : sizingError;
        }
        // In the feasible case this is the only entry; otherwise it adds Details next to the
        // Status already put.
        status.put(statusKey, statusValue);

        // The same map goes both to reportStatus with the service and to recordStatus.
        StatusReporter.reportStatus(svc, status);
        StatusReporter.recordStatus(status);

        // Stops the service with the intent it was started with, then calls its onDestroy
        // directly.
        svc.stopService(svc.startIntent);
        svc.onDestroy();

        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds to minutes, e.g. 90000 ms logs 1.5.
        double durationMin = (double) (endTime - startTime) / (1000.0 * 60.0);
        Log.d("CoarseEstimation", "Coarse Estimation Took: " + durationMin + " Min");

    }

    public SizeEstimationTask(CoarseEstimationService service) {
        super();
        this.service = service;
    }
}
