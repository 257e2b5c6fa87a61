/*
 * Records where a downloaded file is stored and how far it has progressed: its name, local path,
 * URL, completed and total sizes, and an integer status. The handler creates one with completed
 * size 0 and status 0 when a URL is first prepared, and on later runs reads only the path, so a
 * resumed download writes into the same file.
 */
package com.lanrato.riversdk.core.net.chunks.multichunk.chunk;

/**
 * 记录文件的存放，以及完成状态
 */
public class FileStatus {

    private String name;
    private String filePath;
    /**
     * The handler adds progress through DAO updates keyed by URL rather than through this object.
     */
    private long completedSize;
    private String url;
    /**
     * The total length taken from the HEAD request when the record is first created.
     */
    private long fileSize;
    /**
     * No value is defined here; the shown handler only ever stores 0.
     */
    private int status;

    public FileStatus(String name, String filePath, String url, long completedSize, long fileSize, int status) {
        this.name = name;
        this.filePath = filePath;
        this.url = url;
        this.completedSize = completedSize;
        this.fileSize = fileSize;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "FileStatus{" +
                "name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", url='" + url + '\'' +
                ", completedSize=" + completedSize +
                ", fileSize=" + fileSize +
                ", status=" + status +
                '}';
    }

}
