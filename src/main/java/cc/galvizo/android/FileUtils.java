/*
 * Static file helpers: renaming a path and closing a stream without propagating errors.
 */
package cc.galvizo.android;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;

public abstract class FileUtils {
    public FileUtils() {
    }

    /**
     * Returns false when either name is empty, when the source does not exist, or when renaming
     * throws; the exception is logged, not rethrown.
     */
    public static boolean renameFile(String originName, String newName) {
        boolean rename = false;

        try {
            if (!TextUtils.isEmpty(originName) && !TextUtils.isEmpty(newName)) {
                File oldFile = new File(originName);
                File newFile = new File(newName);
                if (oldFile.exists()) {
                    rename = oldFile.renameTo(newFile);
                }
            } else {
                rename = false;
            }
        } catch (Exception e) {
            AdLog.logError("UnifiedFileUtils renameFile error: " + e.getMessage());
        }

        return rename;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }

    }
}
