package com.lanrato.riversdk.common.utils;

import java.io.File;

/**
 * File checks.
 */
public class FileUtils {

    /**
     * Checks that path names an existing, readable file.
     *
     * @throws IllegalArgumentException if it does not
     */
    public static void checkFile(String path) {
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("file path is empty");
        }
        File file = new File(path);
        // isFile rejects directories, and canRead rejects existing files without read permission;
        // a missing path fails both checks.
        if (!file.isFile() || !file.canRead()) {
            throw new IllegalArgumentException("file does not exist or cannot be read: " + path);
        }
    }
}
