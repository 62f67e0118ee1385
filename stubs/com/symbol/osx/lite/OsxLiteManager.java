package com.symbol.osx.lite;

import android.os.PrivateFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's "osx_lite" system service (outside code, not to be had here): lists
 * the entries of a folder on this machine with their names, sizes and folder flags. Register it
 * as the "osx_lite" system service (ShadowApplication.setSystemService in a Robolectric run).
 */
public class OsxLiteManager {

    /** The entries of folderPath, or an empty list when it is no folder; fileName is not used. */
    public List<PrivateFile> getPrivateFilePath(String folderPath, String fileName) {
        List<PrivateFile> entries = new ArrayList<>();
        File[] children = new File(folderPath).listFiles();
        if (children != null) {
            for (File child : children) {
                entries.add(new PrivateFile(child.getName(), child.length(), child.isDirectory()));
            }
        }
        return entries;
    }
}
