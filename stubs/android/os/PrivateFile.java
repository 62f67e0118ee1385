package android.os;

/**
 * Stand-in for the device's PrivateFile (outside code, not to be had here): one entry of a
 * folder listed by OsxLiteManager.getPrivateFilePath.
 */
public class PrivateFile {

    private final String fileName;
    private final long fileSize;
    private final boolean isDir;

    public PrivateFile(String fileName, long fileSize, boolean isDir) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.isDir = isDir;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean getisDir() {
        return isDir;
    }
}
