package com.lanrato.riversdk.core.net.chunks;

import java.util.Map;

/**
 * One chunked transfer (an upload or a download) for TaskManager: where it goes, the local file,
 * how far it got, and the handler that moves the data. Built with {@link Builder}; the handler
 * fills in the file, offsets and request parameters while it runs.
 */
public class DownloadTask {

    /**
     * Values for status. A new task starts at STATUS_WAITING.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    /** Stopped before the end, or nothing to transfer. */
    public static final int STATUS_STOPPED = 3;
    /** A chunk failed and is about to be sent or fetched again. */
    public static final int STATUS_RETRYING = 4;
    public static final int STATUS_FAILED = 5;

    private String taskName;
    private int type;
    private String url;
    private BaseTaskHandler handler;
    private TaskHandlerListener taskHandlerListener;

    private Map<String, String> params;
    private Map<String, String> headers;
    private String saveDir;
    private String fileName;
    private String filePath;
    private boolean overwrite;
    private Object extra;
    private boolean pending;

    /**
     * Volatile because status and finished are written and read on different threads, such as
     * chunk threads in multi-chunk downloads.
     */
    private volatile int status = STATUS_WAITING;
    private volatile boolean finished = false;

    /** Position in the file of the next byte to transfer. */
    private volatile long offset;
    /** Position this run started from, when it resumed an earlier one. */
    private long startOffset;
    /** Bytes of the chunk in flight: from rangeStart up to, not including, rangeEnd. */
    private long rangeStart;
    /**
     * rangeEnd - rangeStart is the chunk length. For example, 0 and 1048576 cover the first
     * 1048576 bytes.
     */
    private long rangeEnd;

    /**
     * Only Builder creates tasks. Name, type, handler and listener have no setters afterwards,
     * while the url can still be changed.
     */
    private DownloadTask() {
    }

    public String getTaskName() {
        return taskName;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BaseTaskHandler getHandler() {
        return handler;
    }

    public TaskHandlerListener getTaskHandlerListener() {
        return taskHandlerListener;
    }

    /** Form parameters sent with each chunk, or the query of a download. */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /** Extra request headers. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Folder a download is saved in. */
    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** Whether a download replaces a complete local file. */
    public boolean isOverwrite() {
        return overwrite;
    }

    /** Free slot for the handler's own flag. */
    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /** Marks an upload that continues one handed over from another run. */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    /**
     * Package-private, so only classes in this package set the chunk range.
     */
    void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    @Override
    public String toString() {
        // Params, headers, saveDir, overwrite and extra are left out.
        return "DownloadTask{" +
                "taskName=" + taskName +
                ", type=" + type +
                ", url=" + url +
                ", fileName=" + fileName +
                ", filePath=" + filePath +
                ", status=" + status +
                ", finished=" + finished +
                ", pending=" + pending +
                ", offset=" + offset +
                ", startOffset=" + startOffset +
                ", range=" + rangeStart + "-" + rangeEnd +
                '}';
    }

    public static class Builder {
        private final DownloadTask task = new DownloadTask();

        public Builder setName(String name) {
            task.taskName = name;
            return this;
        }

        /** The kind of transfer, e.g. 1 for a log upload. */
        public Builder setType(int type) {
            task.type = type;
            return this;
        }

        public Builder setTargetUrl(String url) {
            task.url = url;
            return this;
        }

        public Builder setHandler(BaseTaskHandler handler) {
            task.handler = handler;
            return this;
        }

        public Builder setTaskHandlerListener(TaskHandlerListener listener) {
            task.taskHandlerListener = listener;
            return this;
        }

        /**
         * Returns the builder's single instance, not a copy. Later setter calls on this builder
         * change a task that was already built.
         */
        public DownloadTask build() {
            return task;
        }
    }
}
