/*
 * Holds one byte range of a chunked download: its 1-based id, the URL, inclusive start and end
 * offsets, and the number of bytes already written, as a plain mutable holder shared by the
 * handler and the DAO. isValid lets restored chunks be checked before they are resumed.
 */
package com.lanrato.riversdk.core.net.chunks.multichunk.chunk;

import android.text.TextUtils;

public class ChunkInfo {

    private int chunkId;
    private String url;
    /**
     * While a chunk downloads, the handler advances this together with completedSize, so a retry
     * requests only the missing bytes.
     */
    private long startPosition;
    /**
     * Inclusive last byte; the handler builds it as start + chunk size - 1, and it goes straight
     * into the Range header.
     */
    private long endPosition;
    /**
     * Bytes of this range already written to the local file, stored after every buffer read.
     */
    private long completedSize;

    public ChunkInfo(int chunkId, String url, long startPosition, long endPosition, long completedSize) {
        this.chunkId = chunkId;
        this.url = url;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completedSize = completedSize;
    }

    public int getChunkId() {
        return chunkId;
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public boolean isValid() {
        // A chunk is invalid when its url is empty, its start is negative, end <= 0, start > end
        // (a one-byte chunk passes), or completed bytes reach past the end. Example: start 0,
        // end 3, completed 5 gives 5 > 4, invalid.
        return !(url == null|| TextUtils.isEmpty(url) || startPosition < 0 || endPosition <= 0 || startPosition > endPosition || startPosition+completedSize > endPosition + 1);
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "chunkId=" + chunkId +
                ", url='" + url + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", completedSize=" + completedSize +
                '}';
    }
}
