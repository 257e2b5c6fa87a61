package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a file or a directory tree (used for the log upload).
 */
public class ZipUtils {
    public static final String TAG = "ZipUtils";

    /**
     * Writes srcPath into a new zip at zipFilePath. A directory's files are stored under paths
     * relative to it; a single file under its name. A zip file inside the directory is skipped.
     *
     * @return false, leaving no zip behind, if srcPath does not exist or holds no file
     * @throws IOException on a read or write failure; the partial zip is deleted
     */
    public static boolean zip(String srcPath, String zipFilePath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            LogHelper.w(TAG, "zip source does not exist: " + srcPath);
            return false;
        }
        File zipFile = new File(zipFilePath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // The parent directories are created so that the FileOutputStream below can open the
            // path.
            parent.mkdirs();
        }
        int count;
        boolean written = false;
        // Opening the stream creates or truncates the zip before any entry is written. The finally
        // block removes it again if nothing was written.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            if (src.isDirectory()) {
                // The zip's own absolute path is passed on, so a zip written inside the source
                // tree does not add itself.
                count = addDir(out, src, "", zipFile.getAbsoluteFile());
            } else {
                addFile(out, src, src.getName());
                count = 1;
            }
            // Closing inside the try means a failure while finishing the archive also counts as
            // not written, and the file is deleted.
            out.close();
            // A directory holding only empty subdirectories gives a count of 0 and is treated as
            // nothing to zip.
            written = count > 0;
        } finally {
            // A failed or empty zip is not left behind.
            if (!written) {
                try {
                    // This second close is on the failure path. Its own exception is dropped so
                    // that the original one propagates.
                    out.close();
                } catch (IOException ignored) {
                }
                zipFile.delete();
            }
        }
        if (!written) {
            LogHelper.w(TAG, "nothing to zip in " + srcPath);
            return false;
        }
        return true;
    }

    private static int addDir(ZipOutputStream out, File dir, String prefix, File zipFile) throws IOException {
        File[] children = dir.listFiles();
        // listFiles gives null for a directory it cannot read. That directory is counted as empty
        // rather than failing the zip.
        if (children == null) {
            return 0;
        }
        int count = 0;
        for (File child : children) {
            if (child.isDirectory()) {
                // The prefix grows one level at a time: a.txt in subdirectory "2" of the root
                // becomes the entry "2/a.txt". Empty directories get no entry.
                count += addDir(out, child, prefix + child.getName() + "/", zipFile);
            } else if (!child.getAbsoluteFile().equals(zipFile)) {
                addFile(out, child, prefix + child.getName());
                count++;
            }
        }
        return count;
    }

    private static void addFile(ZipOutputStream out, File file, String entryName) throws IOException {
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
