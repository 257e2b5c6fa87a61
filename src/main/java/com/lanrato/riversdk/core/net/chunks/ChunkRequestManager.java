package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.core.net.chunks.download.db.DownloadDao;

/**
 * Sets up chunked transfers at SDK start: the download database needs the application context
 * before any download runs.
 */
public class ChunkRequestManager {

    private ChunkRequestManager() {
    }

    public static void init(Context context) {
        // A null context is skipped without error, and DownloadDao.init is then not called.
        if (context != null) {
            DownloadDao.init(context);
        }
    }
}
