package android.os;

import java.io.File;

/**
 * Stand-in for the device's installd service (a device part, not rebuilt here). It sizes what it
 * is asked for from the files on this machine: a package from its /data/user/0/&lt;package&gt;
 * folder (0 when absent), a path from the files under it, the base size from /data/system.
 * Register it under "installd" (ShadowServiceManager.addBinderService in a Robolectric run).
 */
public class InstalldStandIn extends IInstalld.Stub {

    @Override
    public void clearVars() {
    }

    @Override
    public long createTar(String packageName, boolean systemApp) {
        return sizeOf(new File("/data/user/0/" + packageName));
    }

    @Override
    public long calculateBaseSize() {
        return sizeOf(new File("/data/system"));
    }

    @Override
    public long createTarForPath(String path) {
        return sizeOf(new File(path));
    }

    /** Bytes of a file, or of every file under a folder; 0 for what does not exist. */
    public static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
