package com.lanrato.riversdk.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns image Uris into file paths for sharing, and the file operations the log upload and
 * downloads use (copy, delete, size, directories).
 */
public class ImageUtils {
    public static final String TAG = "ImageUtils";

    /** Directory under the app's cache dir that receives copies of content Uris. */
    private static final String SHARE_CACHE_DIR = "share";

    /**
     * A readable file path for the Uri: a file Uri's own path; for a content Uri the MediaStore
     * file when it is readable, otherwise a copy in the app's cache dir/share. Null if neither works.
     * Copies the content, so call it off the main thread.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri parsed from a bare path such as "/sdcard/a.png" has no scheme and is taken as a
        // file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            LogHelper.w(TAG, "getPath unsupported uri " + uri);
            return null;
        }
        // The DATA column can be missing, null or a path the app may not read. Each of these falls
        // back to the copy.
        String path = queryDataColumn(context, uri);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Same as getPath.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /** Authority of the app's FileProvider, by the usual "packageName.fileprovider" convention. */
    public static String getFileProviderAuthority(Context context) {
        // This must equal the authorities attribute of the FileProvider declared in the manifest,
        // or the provider cannot map paths.
        return context.getPackageName() + ".fileprovider";
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Some providers have no DATA column. They may throw or leave it out, which is why the
            // index check and the catch exist.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "query data column of " + uri + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        if (name != null) {
            // Keeps only the last name part, so a decoded segment such as "a/../../x.png" becomes
            // "x.png" and stays inside the share dir.
            name = new File(name).getName();
        }
        if (StringUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "share_" + System.currentTimeMillis();
        }
        // FileProvider derives the MIME type from the extension, so a name without one gets it
        // from the resolver's type, for example "image/png" gives "photo.png".
        if (name.indexOf('.') < 0) {
            // FileProvider takes the MIME type from the extension.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (ext != null) {
                name = name + "." + ext;
            }
        }
        // A copy with the same name overwrites the earlier one. Nothing here deletes files in this
        // directory.
        File dst = new File(new File(context.getCacheDir(), SHARE_CACHE_DIR), name);
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream from the resolver means there is no content, and no file is created.
            if (in == null) {
                return null;
            }
            copy(in, dst);
            return dst.getAbsolutePath();
        } catch (IOException e) {
            LogHelper.e(TAG, "copy of " + uri + " failed: " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Deletes the file, or the directory with everything in it. */
    public static boolean delete(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. A child that
     * cannot be deleted makes the final delete return false.
     */
    private static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /** Size in bytes of the file, or of all files under the directory; 0 if it does not exist. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    public static boolean isDirectory(File file) {
        return file != null && file.isDirectory();
    }

    /** Creates the directory and its missing parents; true if it exists afterwards. */
    public static boolean createDirs(String dirPath) {
        File dir = new File(dirPath);
        // mkdirs returns false when the directory already exists, so isDirectory is checked first.
        // A regular file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Copies one file, creating the destination's directories; true on success. */
    public static boolean copyFile(String srcPath, String dstPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            // Replaces any existing file at dstPath.
            copy(in, new File(dstPath));
            return true;
        } catch (IOException e) {
            LogHelper.e(TAG, "copyFile " + srcPath + " -> " + dstPath + " failed: " + e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static void copy(InputStream in, File dst) throws IOException {
        File parent = dst.getParentFile();
        // The mkdirs result is ignored; a failure shows up as an IOException from
        // FileOutputStream.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Only the output stream is closed here; the caller owns the input stream and closes it.
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Only the bytes actually read are written, because the last chunk is usually shorter
            // than 8192.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
