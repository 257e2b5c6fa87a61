/*
 * Downloads one remote file over HTTP by splitting it into byte ranges that are fetched in
 * parallel with Range requests and written into a single local file. The DAO keeps the file status
 * and the progress of each chunk, so a later run can resume. prepare builds the query URL, gets
 * the length with a HEAD request, and finds or records where the file is stored; startDownload
 * then either divides new chunks or resumes saved ones. Each chunk runs as a ChunkTask on the
 * shared executor and counts down one latch that the calling thread waits on. The volatile
 * downloading flag is set true before the tasks start and set false by any chunk that runs out of
 * retries, and isSucceeded reports it once the latch opens.
 */
package com.lanrato.riversdk.core.net.chunks.multichunk;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ImageUtils;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.multichunk.chunk.ChunkInfo;
import com.lanrato.riversdk.core.net.chunks.multichunk.chunk.FileStatus;
import com.lanrato.riversdk.core.net.chunks.download.db.DownloadDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Divide the download file into several chunks.
 * The server needs to support the range head
 */
public class MultiChunkDownloadHandler extends BaseTaskHandler {

    private static final String TAG = "MultiChunksHttpDownloadHandler";

    /**
     * Read buffer of 1 MiB, allocated anew in each downloadChunk call, so every running chunk
     * holds its own.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * Total file length
     */
    private long fileLength = 0L;

    //文件所保存在的文件
    private File downloadFile;

    /**
     * Written by worker threads and read by the thread waiting on the latch; volatile makes a
     * false from any worker visible there.
     */
    private volatile boolean downloading = false;

    @Override
    protected boolean isDataRequired() {
        return false;
    }

    @Override
    protected byte[] readData(DownloadTask downloadTask) {
        return null;
    }

    @Override
    protected int getDataSize() {
        return 0;
    }

    @Override
    protected void writeData(byte[] datas, DownloadTask downloadTask) {

    }

    /**
     * Only meaningful after the latch wait, when every chunk has either finished or given up.
     */
    @Override
    protected boolean isSucceeded() {
        return downloading;
    }

    @Override
    protected void reset() {
        super.reset();
        downloadFile = null;
        fileLength = 0L;
    }

    private void saveChunkInfo(ChunkInfo info) {
        DownloadDao.getInstance().insertChunk(info);
    }

    @Override
    protected void prepare(DownloadTask downloadTask) throws Exception {

        String fullUrl = getTask().getUrl();
        Map<String, String> parameters = downloadTask.getParams();
        if (parameters != null) {
            StringBuilder sb = new StringBuilder(fullUrl);
            if (!fullUrl.contains("?")) {
                sb.append("?");
            }
            for (String key : parameters.keySet()) {
                sb.append(key).append("=").append(parameters.get(key)).append("&");
            }
            // Drops the trailing '&'. With an empty map it drops the '?' appended just above, or
            // nothing when the URL held its own '?'.
            if (sb.length() > fullUrl.length()) {
                sb.deleteCharAt(sb.length() - 1);
            }
            fullUrl = sb.toString();
        }
        // The rewritten URL is stored on the task, and every later DAO lookup and chunk request
        // uses it as the key.
        downloadTask.setUrl(fullUrl);
        //获取文件大小
        fileLength = fetchContentLength(fullUrl);
        // fetchContentLength returns -1 for a failed HEAD, so this check covers both a failed
        // request and an empty file.
        if (fileLength <= 0) {
            throw new BaseTaskHandler.FileNotExistsException("file does not exist，please check your url！！");
        }
        //获取存储分块数据的file对象 本地文件存放地址
        FileStatus fileStatus = DownloadDao.getInstance().queryFileStatus(downloadTask.getUrl());
        // A saved status for the URL keeps the earlier path, so a resumed download writes into the
        // same file even if the save directory has changed.
        if (fileStatus != null) {
            downloadFile = new File(fileStatus.getFilePath());
        } else {
            downloadFile = new File(downloadTask.getSaveDir() + File.separator + downloadTask.getFileName());
            fileStatus = new FileStatus(downloadTask.getFileName(), downloadFile.getAbsolutePath(), downloadTask.getUrl(), 0L, fileLength, 0);
            DownloadDao.getInstance().insertFileStatus(fileStatus);
        }

        ImageUtils.createDirs(downloadFile.getParentFile().getAbsolutePath());

        //check local file
        if (downloadFile.length() == fileLength && fileLength != 0) {
            if (!downloadTask.isOverwrite()) {
                throw new BaseTaskHandler.FileAlreadyExistsException();
            } else {
                downloadFile.delete();
                DownloadDao.getInstance().deleteByUrl(downloadTask.getUrl());
            }
        }
    }

    @Override
    protected long getTotalLength() {
        return fileLength;
    }

    @Override
    protected void startDownload(DownloadTask downloadTask) throws IOException {
        // Chunks are divided anew when the DAO holds none for the URL; otherwise the
        // saved chunks resume.
        if (DownloadDao.getInstance().hasNoChunks(downloadTask.getUrl())) {
            divideChunks(downloadTask.getUrl(), fileLength);
        } else {
            List<ChunkInfo> downloadInfos = DownloadDao.getInstance().queryChunks(downloadTask.getUrl());
            if (downloadInfos == null || downloadInfos.size() == 0) {
                divideChunks(downloadTask.getUrl(), fileLength);
            } else {
                for (ChunkInfo downloadInfo : downloadInfos) {
                    // One invalid saved chunk discards every saved chunk; divideChunks then runs
                    // the whole download, including its wait, before this returns.
                    if (!downloadInfo.isValid()) {
                        DownloadDao.getInstance().deleteChunks(downloadTask.getUrl());
                        divideChunks(downloadTask.getUrl(), fileLength);
                        return;
                    }
                }
                downloadChunks(downloadTask, downloadInfos);
            }
        }
    }

    private void divideChunks(String url, long fileSize) throws IOException {
        LogHelper.e(TAG, "divideChunks fileSize=" + fileSize);

        // A file smaller than one chunk is fetched as a single range on the calling thread, with
        // no ChunkTask and no retry, so an IOException goes straight to the caller.
        if (fileSize < getChunkSize()) {
            // 直接下载全部文件
            ChunkInfo downloadChunk = new ChunkInfo(1, url, 0, fileSize, 0);
            saveChunkInfo(downloadChunk);
            downloadChunk(downloadChunk);
            downloading = true;
            DownloadDao.getInstance().deleteByUrl(url);
            if (listener != null) {
                listener.onFinished(task);
            }
            return;
        }
        long chunkSize = getChunkSize();
        final List<ChunkInfo> downloadChunks = new ArrayList<>();
        // Ceiling division. Example: fileSize 10 and chunkSize 4 give 3 chunks, and the loop below
        // builds the inclusive ranges 0-3, 4-7 and 8-9, where the last end is capped at fileSize -
        // 1.
        long downloadChunkCount = fileSize % chunkSize == 0 ? fileSize / chunkSize : fileSize / chunkSize + 1;
        int index = 0;
        long startPosition = 0;
        // The latch count equals the number of chunks, so each ChunkTask must count down exactly
        // once, on success or on its final failure.
        CountDownLatch countDownLatch = new CountDownLatch((int) downloadChunkCount);
        while (fileSize - startPosition > 0) {
            index++;
            //组装每段
            ChunkInfo downloadChunk = new ChunkInfo(index, url, startPosition, (startPosition + chunkSize > fileSize ? fileSize : startPosition + chunkSize) - 1, 0);
            downloadChunks.add(downloadChunk);
            startPosition += chunkSize;
        }
        // Chunks are stored before any task starts, so an interrupted run leaves rows that the
        // resume path can pick up.
        saveChunks(downloadChunks);
        // Set before the tasks run so that a false written by a task that fails early is not
        // overwritten afterwards.
        downloading = true;
        for (ChunkInfo downloadChunk : downloadChunks) {
            ExecutorUtils.getInstance().execute(new ChunkTask(downloadChunk, countDownLatch));
        }
        try {
            // Blocks until every chunk has counted down; an interruption is only printed, and the
            // success check still runs.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Records are cleared and finish is reported only when no chunk failed and a listener is
        // set.
        if (isSucceeded() && listener != null) {
            DownloadDao.getInstance().deleteByUrl(task.getUrl());
            listener.onFinished(task);
        }
    }

    private void saveChunkProgress(ChunkInfo downloadChunk) {
        DownloadDao.getInstance().updateChunkProgress(downloadChunk.getUrl(), downloadChunk.getChunkId(), downloadChunk.getCompletedSize());
    }

    private void saveChunks(List<ChunkInfo> downloadChunks) {
        DownloadDao.getInstance().insertChunks(downloadChunks);
    }

    private void downloadChunks(DownloadTask downloadTask, List<ChunkInfo> downloadChunks) {
        int size = downloadChunks.size();
        CountDownLatch countDownLatch = new CountDownLatch(size);
        downloading = true;
        for (int i = 0; i < size; i++) {
            ChunkInfo downloadChunk = downloadChunks.get(i);
            // 从已完成的位置继续下载
            downloadChunk.setStartPosition(downloadChunk.getStartPosition() + downloadChunk.getCompletedSize());
            if (downloadChunk.getStartPosition() > downloadChunk.getEndPosition()) {
                // Saved complete: nothing is left to fetch, so its record goes as after a download.
                DownloadDao.getInstance().deleteChunk(downloadChunk.getUrl(), downloadChunk.getChunkId());
                // This chunk starts no task, so its latch slot is released here.
                countDownLatch.countDown();
                continue;
            }
            ExecutorUtils.getInstance().execute(new ChunkTask(downloadChunk, countDownLatch));
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isSucceeded() && listener != null) {
            DownloadDao.getInstance().deleteByUrl(downloadTask.getUrl());
            listener.onFinished(task);
        }
    }

    /**
     * Sends an inclusive Range request plus the task's extra headers, then writes the body into
     * the shared file starting at the chunk's start offset.
     */
    private void downloadChunk(ChunkInfo chunkInfo) throws IOException {
        LogHelper.e(TAG, "downloadChunk downloadInfo=" + chunkInfo.toString());
        Request.Builder builder = new Request.Builder()
                .url(chunkInfo.getUrl())
                .header("Range", "bytes=" + chunkInfo.getStartPosition() + "-" + chunkInfo.getEndPosition());

        Map<String, String> headers = task.getHeaders();

        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();
        // A non-success response throws an IOException, which ChunkTask catches and retries.
        Response response = getHttpClient().newCall(request).execute();
        try {
            if (response.isSuccessful() && response.body() != null) {
                InputStream inputStream = response.body().byteStream();
                if (inputStream == null) {
                    return;
                }
                // Each chunk opens its own handle on the shared file, and divided ranges are
                // disjoint, so parallel writes land in separate regions.
                RandomAccessFile threadfile = new RandomAccessFile(downloadFile, "rw");
                threadfile.seek(chunkInfo.getStartPosition());
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int length = -1;
                    while ((length = inputStream.read(buffer)) != -1) {
                        threadfile.write(buffer, 0, length);
                        long currentSize = chunkInfo.getCompletedSize();
                        currentSize += length;
                        chunkInfo.setCompletedSize(currentSize);
                        // The start offset moves forward together with completedSize, so a retry
                        // in the same run asks only for the bytes still missing.
                        chunkInfo.setStartPosition(chunkInfo.getStartPosition() + length);
                        // Progress is stored after every buffer read, which means one DAO write
                        // per read.
                        saveChunkProgress(chunkInfo);
                        onProgress(length);
                    }
                } finally {
                    threadfile.close();
                }
            } else {
                throw new IOException("Unexpected response code " + response.code());
            }
        } finally {
            response.close();
        }
    }

    @Override
    protected void onProgress(long downloadedThisTime) {
        super.onProgress(downloadedThisTime);
        // Called from several worker threads at once; each call adds its own increment to the
        // file's stored progress.
        DownloadDao.getInstance().updateFileProgress(task.getUrl(), downloadedThisTime, 0);
    }

    /**
     * 通过HEAD请求获取文件大小，请求失败时返回-1
     */
    private long fetchContentLength(String url) throws Exception {
        Request request = new Request.Builder().url(url).head().build();
        Response response = NetworkClient.getInstance().getClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            return -1L;
        }
        // A success without Content-Length throws, and a non-numeric value makes parseLong throw
        // NumberFormatException.
        String contentLength = response.header("Content-Length");
        if (contentLength == null) {
            throw new IllegalStateException("Please check whether the server supports the HEAD request!");
        }
        return Long.parseLong(contentLength);
    }

    /**
     * Runs one chunk on the executor, making up to three attempts in all with a 2 s sleep between
     * them; on success it deletes the chunk's row and counts down.
     */
    private class ChunkTask implements Runnable {

        private ChunkInfo chunkInfo;
        private CountDownLatch latch;
        private int maxRetries = 2;
        private int retryCount = 0;
        private long retryDelayMillis = 2000L;

        public ChunkTask(ChunkInfo chunkInfo, CountDownLatch latch) {
            this.chunkInfo = chunkInfo;
            this.latch = latch;
        }

        @Override
        public void run() {
            runWithRetry();
        }

        /**
         * Final failure: marks the whole download failed, releases this chunk's latch slot and
         * reports a transfer error.
         */
        private void handleError(Exception e) {
            e.printStackTrace();
            downloading = false;
            if (latch != null) {
                latch.countDown();
            }
            if (listener != null) {
                listener.onError(ERROR_TRANSFER, task, e);
            }
        }

        private void runWithRetry() {
            try {
                download();
            } catch (Exception e) {
                retryCount++;
                // retryCount reaches 1 and 2 on the first two failures, which retry, while 3
                // exceeds maxRetries and gives up.
                if (retryCount > maxRetries) {
                    handleError(e);
                } else {
                    waitAndRetry();
                }
            }
        }

        private void waitAndRetry() {
            try {
                // An interrupted sleep is only printed, and the retry still goes ahead.
                Thread.sleep(retryDelayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 更新任务下载状态
            task.setStatus(DownloadTask.STATUS_RETRYING);
            // Retries recurse through runWithRetry, which is bounded by maxRetries.
            runWithRetry();
        }

        private void download() throws IOException {
            downloadChunk(chunkInfo);
            //更新单个分段的任务状态
            DownloadDao.getInstance().deleteChunk(chunkInfo.getUrl(), chunkInfo.getChunkId());
            if (latch != null) {
                // Counted only after the row is deleted, so an exception from the DAO is retried
                // before the latch is released.
                latch.countDown();
            }
        }

    }
}
