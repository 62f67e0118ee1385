/*
 * Robolectric tests for CoarseEstimationService, in two groups. The first group runs the service
 * end to end: it is started as the backup app would start it, reads the backup config XML, sizes
 * the packages and paths named there, and broadcasts a feasibility status. The second group calls
 * the sizing helpers directly on a service that was only created. Each test gets a supported
 * Device whose folders tearDown removes, so files written here do not reach later tests. estimate
 * learns that the background work has ended by polling the static instance field, and every direct
 * helper test uses a fresh service, so sizesByMimeType and compressionRatios start empty.
 */
package com.zebra.fileutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;

import app.backup.status.report.StatusReporter;

import com.symbol.osx.lite.OsxLiteManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoarseEstimationServiceTest {

    /**
     * A field initializer, so every test method gets its own Device with installd, osx_lite and
     * the stabilized property already in place.
     */
    final Device device = new Device().supported();

    @After
    public void tearDown() {
        device.tearDown();
    }

    /** Starts the service as the backup app would, waits until it stops, returns its status. */
    static Intent estimate() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CoarseEstimationService.class);
        Robolectric.buildService(CoarseEstimationService.class, start).create().startCommand(0, 1);
        // Polls up to 2000 times with a 5 ms sleep, about 10 s in all, until the service clears
        // its static instance; the assertNull below fails if it never does.
        for (int i = 0; i < 2000 && CoarseEstimationService.instance != null; i++) {
            Thread.sleep(5);
        }
        assertNull(CoarseEstimationService.instance);
        // The service must have stopped itself with the very intent it was started with.
        assertEquals(start, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is read, so a test that runs estimate twice sees the second
        // result and not the first.
        Intent status = sent.get(sent.size() - 1);
        assertEquals(StatusReporter.ACTION_STATUS, status.getAction());
        return status;
    }

    static CoarseEstimationService service() {
        CoarseEstimationService service = Robolectric.buildService(CoarseEstimationService.class).create().get();
        // liteManager is set by hand because the helpers below are called on a service that was
        // created but never started.
        service.liteManager = new OsxLiteManager();
        return service;
    }

    @Test
    public void reportsWhetherTheConfiguredBackupFitsTheModelsLimit() throws Exception {
        // 10,000 bytes of package data and 12,800 bytes of path data are tiny beside the 3200 MB
        // base size, so the base size alone decides the result.
        device.file("/data/user/0/com.example.notes/files/notes.txt", 10_000)
                .file("/sdcard/Music/song.mp3", 12_800);
        // 3200 MB of base data: 3.13 GB, over 3.042 and under 3.456.
        Files.write(Paths.get("/enterprise/usr/persist/backup_restore_config.xml"), ("<Config>"
                + "<PackageNames><Name>com.example.notes</Name><Priority>0</Priority></PackageNames>"
                + "<Paths><Name>/sdcard/Music</Name><Priority>1</Priority></Paths>"
                + "<BasePathSize><Size>3200.00MB</Size></BasePathSize></Config>").getBytes());

        // With the default model the run is feasible, and a feasible status carries no Details
        // extra.
        Intent fits = estimate();
        assertEquals("BACKUP_FEASIBLE", fits.getStringExtra("Status"));
        assertFalse(fits.hasExtra("Details"));

        // Setting this model property makes the same data not feasible, and Details gives the
        // reason string.
        SystemProperties.set("ro.config.device.model", "2210");
        Intent over = estimate();
        assertEquals("BACKUP_NOT_FEASIBLE", over.getStringExtra("Status"));
        assertEquals("DATA_IS_MORE_THEN_AVAILABLE", over.getStringExtra("Details"));
    }

    @Test
    public void packageDataOverTheLimitOrAMissingConfigIsNotFeasible() throws Exception {
        // 4 GiB of sparse package data (4L << 30 = 4,294,967,296 bytes) is over the limit on its
        // own, even with a base size of zero.
        device.file("/data/user/0/com.example.notes/files/cache", 4L << 30);
        Files.write(Paths.get("/enterprise/usr/persist/backup_restore_config.xml"), ("<Config>"
                + "<PackageNames><Name>com.example.notes</Name><Priority>0</Priority></PackageNames>"
                + "<BasePathSize><Size>0.00MB</Size></BasePathSize></Config>").getBytes());
        assertEquals("BACKUP_NOT_FEASIBLE", estimate().getStringExtra("Status"));

        // With the config deleted the run still ends in a status broadcast; its Details holds the
        // FileNotFoundException text, which is also used as the assert message.
        new File("/enterprise/usr/persist/backup_restore_config.xml").delete();
        Intent missing = estimate();
        assertEquals("BACKUP_NOT_FEASIBLE", missing.getStringExtra("Status"));
        assertTrue(missing.getStringExtra("Details"), missing.getStringExtra("Details").contains("FileNotFoundException"));
    }

    @Test
    public void filesAreGroupedByMimeTypeExtensionAndFolder() throws Exception {
        String root = "/data/user/0/com.example.notes";
        device.file(root + "/a.xml", 1).file(root + "/b.conf", 2).file(root + "/c.so", 4)
                .file(root + "/databases/notes", 8).file(root + "/manifests/main_entry", 16)
                .file(root + "/logs/today", 32).file(root + "/e.zzz", 64).file(root + "/f.log", 128);
        CoarseEstimationService service = service();
        // Every file size is a distinct power of two, so each group's sum shows exactly which
        // files it took; all eight files add up to 1+2+...+128 = 255.
        assertEquals(255.0, service.measureDirectorySize(root), 0);
        // a.xml (1) and b.conf (2) both count as text/xml, giving 3.
        assertEquals(Long.valueOf(3), service.sizesByMimeType.get("text/xml"));
        assertEquals(Long.valueOf(4), service.sizesByMimeType.get("sharedobject/so"));
        // databases/notes has no extension and counts as database/db through its folder, giving 8.
        assertEquals(Long.valueOf(8), service.sizesByMimeType.get("database/db"));
        // The file under manifests counts as application/json, giving 16.
        assertEquals(Long.valueOf(16), service.sizesByMimeType.get("application/json"));
        // logs/today (32) and f.log (128) together make text/plain 160.
        assertEquals(Long.valueOf(160), service.sizesByMimeType.get("text/plain"));
        // e.zzz (64) matches no known type and falls under Unknown.
        assertEquals(Long.valueOf(64), service.sizesByMimeType.get("Unknown"));
    }

    @Test
    public void estimateKeepsSmallOrUnratedTypesWholeAndCountsAnEmptyFolderAs150() throws Exception {
        CoarseEstimationService service = service();
        service.compressionRatios.put("text/xml", 58.5);
        service.compressionRatios.put("text/plain", 85.0);
        service.sizesByMimeType.put("text/plain", 700L);
        service.sizesByMimeType.put("text/xml", 1000L);
        service.sizesByMimeType.put("Unknown", 2000L);
        // text/plain at 700 stays whole despite its 85 ratio, text/xml at 1000 shrinks by 58.5% to
        // 1000 × 0.415 = 415, and Unknown at 2000 has no ratio and stays whole: 700 + 415 + 2000 =
        // 3115.
        assertEquals(700 + 415 + 2000, service.estimateCompressedSize(), 1e-9);

        device.file("/sdcard/Android/data/com.example.notes/.nomedia", 0);
        new File("/data/user_de/0/com.example.notes").mkdirs();
        // user_de is empty (150), Android/data holds one empty file of an unrated type (0).
        assertEquals(150.0, service.getPackageSize("com.example.notes"), 0);
    }

    @Test
    public void compressedSizeComesFromTarOrFromTheEstimateWhenTarFails() throws Exception {
        device.file("/sdcard/Music/song", 100_000).file("/sdcard/Notes/memo", 5_000);
        CoarseEstimationService service = service();
        // With no /system/bin/tar the size comes from the estimate. song has no extension, so it
        // is an unrated type and is counted whole at 100,000.
        assertEquals(100_000.0, service.getCompressedSize("/sdcard/Music"), 0);
        // The next folder's estimate holds only its own files.
        assertEquals(5_000.0, service.getCompressedSize("/sdcard/Notes"), 0);
        // A folder that does not exist yields 0, not an exception.
        assertEquals(0.0, service.getCompressedSize("/sdcard/Missing"), 0);

        new File("/system/bin").mkdirs();
        // Linking the host's tar into /system/bin makes getCompressedSize take the tar route.
        Files.createSymbolicLink(Paths.get("/system/bin/tar"), Paths.get("/usr/bin/tar"));
        double compressed = service.getCompressedSize("/sdcard/Music");
        // 100,000 bytes of a file grown with setLength compress to under 10,000, which shows that
        // tar's output size was used and not the estimate.
        assertTrue(compressed > 0 && compressed < 10_000);
        // The archive written to /sdcard during measuring must be gone afterwards.
        assertFalse(new File("/sdcard/compressed.tar.gz").exists());
    }
}
