package com.lanrato.riversdk.core.net.chunks;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetworkClient;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;

/**
 * Runs one DownloadTask for TaskManager and reports to the task's TaskHandlerListener.
 * <p>
 * An upload ({@link #isUploadTask()}) is prepared, then read and sent chunk by chunk: readChunk
 * fills a buffer, uploadChunk sends it (again, up to getMaxRetries times, when it fails with
 * anything but a ServerReturnException), onPartUploaded accepts it, and onUploadCompleted accepts
 * the whole. A download is prepared and then moved by startDownload, which by default copies
 * readData into writeData. Whatever happens, release and reset run at the end.
 */
public abstract class BaseTaskHandler {

    public static final String TAG = "BaseTaskHandler";

    public static final int ERROR_FILE_NOT_EXISTS = 100001;
    public static final int ERROR_NETWORK = 100002;
    public static final int ERROR_TRANSFER = 100003;
    public static final int ERROR_SERVER = 100004;

    /**
     * 1 MiB, that is 1048576 bytes.
     */
    protected static final int DEFAULT_CHUNK_SIZE = 1024 * 1024;
    private static final int DEFAULT_MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 1000L;

    /**
     * The running task. uploadFile (its file and offsets), HttpConfig (its file name, parameters
     * and headers for each request) and uploadState (its status) are the same object, under the
     * names the subclasses use for those parts.
     */
    protected DownloadTask task;
    protected DownloadTask uploadFile;
    /**
     * All four fields refer to the same object; assigning one does not update the others, so
     * execute sets all of them.
     */
    protected DownloadTask HttpConfig;
    protected DownloadTask uploadState;

    protected TaskHandlerListener listener;

    /**
     * Body of the server's answer to the last chunk sent; the subclass that sends chunks sets it.
     */
    protected String response;

    /**
     * Set to stop: the transfer ends after the current step and the listener gets onStop.
     */
    protected volatile boolean interrupted = false;

    private final AtomicLong transferredBytes = new AtomicLong(0);
    private volatile int currentPart = 0;

    /**
     * Runs the task to its end on the calling thread.
     */
    final void execute(DownloadTask task) {
        this.task = task;
        this.uploadFile = task;
        this.HttpConfig = task;
        this.uploadState = task;
        this.listener = task.getTaskHandlerListener();
        // A cancel that arrives before this run starts is cleared here.
        interrupted = false;
        task.setFinished(false);
        task.setStatus(DownloadTask.STATUS_WAITING);
        if (listener != null) {
            listener.onReady(task);
        }

        try {
            if (isUploadTask()) {
                upload(task);
            } else {
                download(task);
            }
            // A subclass can stop the task by setting STATUS_STOPPED, just as it can by setting
            // interrupted.
            if (interrupted || task.getStatus() == DownloadTask.STATUS_STOPPED) {
                LogHelper.i(TAG, "task stopped: " + task);
                task.setStatus(DownloadTask.STATUS_STOPPED);
                if (listener != null) {
                    listener.onStop(task);
                }
            }
        } catch (FileAlreadyExistsException e) {
            LogHelper.i(TAG, "file already complete: " + task);
            finish(task);
        } catch (Exception e) {
            LogHelper.e(TAG, "task failed: " + task + " error=" + e);
            task.setStatus(DownloadTask.STATUS_FAILED);
            if (listener != null) {
                listener.onError(errorCode(e), task, e);
            }
        } finally {
            // release runs before reset, so subclasses still see the run's state while they close
            // their files.
            release();
            reset();
        }
    }

    private static int errorCode(Exception e) {
        // FileNotExistsException is checked first. Both NetException and IOException map to
        // ERROR_NETWORK, and anything else, InterruptedException included, maps to ERROR_TRANSFER.
        if (e instanceof FileNotExistsException) {
            return ERROR_FILE_NOT_EXISTS;
        } else if (e instanceof ServerReturnException) {
            return ERROR_SERVER;
        } else if (e instanceof NetException || e instanceof IOException) {
            return ERROR_NETWORK;
        }
        return ERROR_TRANSFER;
    }

    /**
     * Marks the task done and tells the listener.
     */
    private void finish(DownloadTask task) {
        task.setStatus(DownloadTask.STATUS_FINISHED);
        task.setFinished(true);
        if (listener != null) {
            listener.onFinished(task);
        }
    }

    /**
     * Prepares the upload and sends the file from the task's offset on, one chunk per request.
     */
    protected void upload(DownloadTask task) throws Exception {
        // Without range support, the whole file is sent again from byte 0.
        if (!isRangeSupported()) {
            task.setOffset(0);
            task.setStartOffset(0);
        }
        prepare(task);
        if (interrupted || task.getStatus() == DownloadTask.STATUS_STOPPED) {
            return;
        }
        // An empty file ends as stopped, so the listener gets onStop and never onStart.
        if (getTotalLength() <= 0) {
            LogHelper.i(TAG, "nothing to upload: " + task);
            task.setStatus(DownloadTask.STATUS_STOPPED);
            return;
        }

        task.setStatus(DownloadTask.STATUS_RUNNING);
        if (listener != null) {
            listener.onStart(task);
        }
        // A negative offset is treated as 0.
        long offset = Math.max(0, task.getOffset());
        transferredBytes.set(offset);
        while (!interrupted) {
            byte[] data = readChunk(task);
            // Read after readChunk, because the length belongs to the chunk just read.
            int length = getChunkLength();
            if (data == null || length <= 0) {
                break;
            }
            task.setRangeStart(offset);
            // The end is exclusive. For example, at offset 0 with 1048576 bytes, the range is 0 to
            // 1048576, and the next chunk starts at 1048576.
            task.setRangeEnd(offset + length);
            sendWithRetry(data, task);
            // The offset has not advanced yet, so a later resumed run sends this part again.
            if (!onPartUploaded()) {
                // Part numbers in the message count from 1.
                throw new ServerReturnException("part " + (currentPart + 1) + " was not accepted");
            }
            currentPart++;
            offset += length;
            task.setOffset(offset);
            transferredBytes.set(offset);
            notifyProgress(offset);
        }
        // When a transfer stops mid-way, it skips onUploadCompleted; execute then reports onStop.
        if (interrupted) {
            return;
        }
        if (!onUploadCompleted()) {
            throw new ServerReturnException("upload was not completed");
        }
        finish(task);
    }

    private void sendWithRetry(byte[] data, DownloadTask task) throws Exception {
        int retries = 0;
        while (true) {
            try {
                uploadChunk(data, task);
                return;
            } catch (ServerReturnException | FileNotExistsException e) {
                throw e;
            } catch (Exception e) {
                // retries counts resends, so the default of 3 allows up to 4 attempts with about 3
                // s of waiting in all. A cancel stops further resends.
                if (interrupted || retries >= getMaxRetries()) {
                    throw e;
                }
                retries++;
                LogHelper.w(TAG, "chunk " + task.getRangeStart() + "-" + task.getRangeEnd() + " failed (" + e
                        + "), retry " + retries + "/" + getMaxRetries());
                task.setStatus(DownloadTask.STATUS_RETRYING);
                // The wait is not cut short by cancel. If the thread is interrupted, the
                // InterruptedException fails the task.
                Thread.sleep(RETRY_DELAY_MS);
                task.setStatus(DownloadTask.STATUS_RUNNING);
            }
        }
    }

    private void download(DownloadTask task) throws Exception {
        prepare(task);
        if (interrupted || task.getStatus() == DownloadTask.STATUS_STOPPED) {
            return;
        }
        task.setStatus(DownloadTask.STATUS_RUNNING);
        if (listener != null) {
            listener.onStart(task);
        }
        startDownload(task);
        // This handles startDownload overrides that did not call finish. Only the status is set
        // here; no listener method is called.
        if (!interrupted && task.getStatus() != DownloadTask.STATUS_FINISHED) {
            task.setStatus(isSucceeded() ? DownloadTask.STATUS_FINISHED : DownloadTask.STATUS_FAILED);
        }
    }

    /**
     * Moves a download's data. By default, while isDataRequired, it writes what readData returns
     * until that is null, then reports the task finished if isSucceeded.
     */
    protected void startDownload(DownloadTask task) throws IOException {
        byte[] data;
        // The loop ends on a cancel, when isDataRequired turns false, or when readData returns
        // null.
        while (isDataRequired() && !interrupted && (data = readData(task)) != null) {
            writeData(data, task);
            onProgress(getDataSize());
        }
        if (!interrupted && isSucceeded()) {
            finish(task);
        }
    }

    /**
     * Opens the file and works out offsets before any data moves. Setting {@link #interrupted}
     * here ends the task with onStop.
     */
    protected abstract void prepare(DownloadTask task) throws Exception;

    /**
     * Size of the whole file in bytes.
     */
    protected abstract long getTotalLength();

    /**
     * Sends one chunk; the default hands it to processChunk.
     */
    protected void uploadChunk(byte[] data, DownloadTask task) throws Exception {
        processChunk(data, task);
    }

    /**
     * Sends the first getChunkLength bytes of data as the part from task.getRangeStart() to
     * task.getRangeEnd().
     */
    protected void processChunk(byte[] data, DownloadTask task) throws Exception {
    }

    /**
     * Reads the next chunk of the file; getChunkLength then tells how many bytes are valid.
     *
     * @return the buffer, or null when there is nothing more
     */
    protected byte[] readChunk(DownloadTask task) throws IOException {
        return null;
    }

    /**
     * Valid bytes in the chunk last read; 0 or less at the end of the file.
     */
    protected int getChunkLength() {
        return 0;
    }

    /**
     * Size of the current chunk, as sent to the server.
     */
    protected long getCurrentChunkSize() {
        return getChunkLength();
    }

    /**
     * Bytes per chunk.
     */
    protected int getChunkSize() {
        return DEFAULT_CHUNK_SIZE;
    }

    /**
     * How often a failed chunk is sent again.
     */
    protected int getMaxRetries() {
        return DEFAULT_MAX_RETRIES;
    }

    /**
     * Whether the chunk just sent was accepted.
     */
    protected boolean onPartUploaded() {
        return true;
    }

    /**
     * Whether the whole upload was accepted once the last chunk went out.
     */
    protected boolean onUploadCompleted() {
        return true;
    }

    protected boolean isUploadTask() {
        return false;
    }

    /**
     * Whether the server takes chunks from the middle of the file, so an upload can go on from
     * the task's offset; otherwise it starts at 0.
     */
    protected boolean isRangeSupported() {
        return false;
    }

    /**
     * Whether the default startDownload copies readData into writeData.
     */
    protected boolean isDataRequired() {
        return true;
    }

    protected byte[] readData(DownloadTask task) throws IOException {
        return null;
    }

    protected void writeData(byte[] data, DownloadTask task) throws IOException {
    }

    /**
     * Bytes moved by the last readData.
     */
    protected int getDataSize() {
        return 0;
    }

    protected boolean isSucceeded() {
        return !interrupted;
    }

    /**
     * Counts bytes that moved and tells the listener.
     */
    protected void onProgress(long transferredThisTime) {
        // Adds to a running total. The upload loop instead sets the absolute offset.
        transferredBytes.addAndGet(transferredThisTime);
        notifyProgress(getTransferredBytes());
    }

    /**
     * Tells the listener about bytes of the chunk in flight; getTransferredBytes includes them.
     */
    protected void onBytesTransferred(int size) {
        notifyProgress(getTransferredBytes());
    }

    private void notifyProgress(long completedSize) {
        if (listener != null) {
            listener.onProgress(completedSize, getTotalLength());
        }
    }

    /**
     * Bytes of the file transferred so far, counting where a resumed upload started.
     */
    protected long getTransferredBytes() {
        return transferredBytes.get();
    }

    /**
     * Chunks sent in this run.
     */
    protected int getCurrentPart() {
        return currentPart;
    }

    /**
     * Same as getCurrentPart.
     */
    protected int getProgress() {
        return currentPart;
    }

    public DownloadTask getTask() {
        return task;
    }

    /**
     * The SDK's shared OkHttp client.
     */
    protected OkHttpClient getHttpClient() {
        return NetworkClient.getInstance().getClient();
    }

    /**
     * Asks the running transfer to stop.
     */
    public void cancel() {
        // Only sets the flag. A chunk in flight completes, and the loop checks the flag before the
        // next one.
        interrupted = true;
    }

    /**
     * Frees what the transfer held; subclasses close their files here.
     */
    public void release() {
    }

    /**
     * Clears the run's state so the handler can run again.
     */
    protected void reset() {
        // Clears a cancel that came after the run ended, so it cannot affect the next execute.
        interrupted = false;
        response = null;
        currentPart = 0;
        transferredBytes.set(0);
    }

    /** The file to transfer is missing or empty. */
    public static class FileNotExistsException extends Exception {
        public FileNotExistsException() {
            super("file does not exist");
        }

        public FileNotExistsException(String message) {
            super(message);
        }
    }

    /** A download's file is already complete on disk. */
    public static class FileAlreadyExistsException extends Exception {
        public FileAlreadyExistsException() {
            super("file already exists");
        }
    }

    /** The server could not be reached. */
    public static class NetException extends Exception {
        public NetException() {
            super("network error");
        }

        public NetException(String message) {
            super(message);
        }
    }

    /** The server answered but refused; sending again will not help. */
    public static class ServerReturnException extends Exception {
        public ServerReturnException(String message) {
            super(message);
        }
    }
}
