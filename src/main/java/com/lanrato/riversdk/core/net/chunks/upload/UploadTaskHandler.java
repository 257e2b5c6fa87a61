/*
 * Uploads a local file in chunks, sending each chunk as a multipart POST through OkHttp with a
 * Content-Range header. prepare opens the file read-only and seeks to the task offset. readChunk
 * fills a buffer and records how many bytes were read. processChunk wraps those bytes in a
 * StreamRequestBody and executes the call. readChunk must run before processChunk, because the
 * body length comes from the saved byte count. Progress is reported as the body is written, and
 * getTransferredBytes adds the current chunk's written bytes.
 */
package com.lanrato.riversdk.core.net.chunks.upload;

import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * Description: upload handler, 基于okhttp3/okio 库 
 */
public class UploadTaskHandler extends BaseTaskHandler {


    private static final String TAG = "DFHttpUploadHandler";
    private static final int MAX_RETRIES = 120;
    /**
     * Byte count from the last readChunk. It is -1 once RandomAccessFile.read reaches end of file.
     */
    private int bytesRead = 0;

    private Call call;
    private StreamRequestBody requestBody;
    protected RandomAccessFile file;
    protected String responseBody;

    @Override
    protected long getTotalLength() {
        // Returns 0 when no file is open or its length cannot be read.
        if (file != null) {
            try {
                return file.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        file = new RandomAccessFile(task.getFilePath(), "r");
        file.seek(task.getOffset());
    }

    @Override
    protected byte[] readChunk(DownloadTask task) throws IOException {
        byte[] buf = new byte[getChunkSize()];
        // The buffer is always getChunkSize long, but only the first bytesRead bytes are valid.
        // For example, with chunk size 8 and 5 bytes left, 5 is stored and only 5 are sent.
        bytesRead = file.read(buf, 0, getChunkSize());

        return buf;
    }

    @Override
    protected long getTransferredBytes() {
        if (requestBody == null) {
            return super.getTransferredBytes();
        }
        // Adds the bytes already written for the chunk in flight to the base count. requestBody is
        // replaced for each chunk.
        return super.getTransferredBytes() + requestBody.bytesWritten;
    }

    @Override
    public void release() {
        super.release();
        // The resets after close run only if close succeeds, since any exception jumps straight to
        // the catch.
        try {
            file.close();
            file = null;
            requestBody = null;
            responseBody = null;
            bytesRead = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        // Cancelling the live call makes a blocked execute() return with an IOException before the
        // base cancel runs.
        if (call != null) {
            call.cancel();
        }
        super.cancel();
    }

    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected int getChunkLength() {
        return bytesRead;
    }


    /**
     * 切片上传
     */
    @Override
    protected void processChunk(byte[] data, DownloadTask task) throws Exception {
        // The new body captures getChunkLength at construction, so it must be built after
        // readChunk.
        requestBody = new StreamRequestBody(data);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)

                //POST 请求 参数
                .addFormDataPart(
                        "body",
                        HttpConfig.getFileName(),
                        requestBody);

        //额外的参数
        Map<String, String> exParams = HttpConfig.getParams();
        if (exParams !=null){
            for (String key : exParams.keySet()) {
                multipartBuilder.addFormDataPart(key, exParams.get(key));
            }
        }


        MultipartBody multipartBody = multipartBuilder.build();
        // The range end is treated as exclusive. With rangeStart 0, rangeEnd 1048576 and a file of
        // 3000000 bytes, the header is "bytes 0-1048575/3000000".
        Request.Builder requestBuilder = new Request.Builder()

                //断点续传
                .addHeader("Content-Range", "bytes "
                        + task.getRangeStart() + "-"
                        + (task.getRangeEnd() - 1) + "/" + file.length())

                //params头部
                .addHeader("Content-Disposition", "attachment; filename=" + urlEncode("body"))
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Content-Type", "multipart/form-data")

                .url(task.getUrl())

                //POST 方法
                .post(multipartBody);

        //支持额外的上传 request head设置
        Map<String, String> headerMap = HttpConfig.getHeaders();
        if (headerMap !=null) {
            for (String key : headerMap.keySet()) {
                requestBuilder.addHeader(key, headerMap.get(key));
            }
        }
        Request request  = requestBuilder.build();

        // The call is kept in a field so cancel can abort it from another thread.
        call = getHttpClient().newCall(request);

        /// reset, 每次请求之前，需要置空一下
        responseBody = null;

        try {
            Response response = call.execute();


            // A non-2xx reply is closed and turned into an IllegalStateException carrying the
            // status message, so responseBody stays null.
            if (!response.isSuccessful()) {
                response.close();
                throw new IllegalStateException(response.message());
            }

            responseBody = response.body().string();


        } catch (IOException e) {
            // On an I/O failure the call is cancelled, then the original exception is rethrown.
            call.cancel();
            throw e;
        }
    }

    @Override
    protected int getMaxRetries() {
        return MAX_RETRIES;
    }

    @Override
    protected boolean isUploadTask() {
        return true;
    }

    @Override
    protected boolean isRangeSupported() {
        return true;
    }


    /**
     * RequestBody 子类， 数据上传复写的核心类
     *
     */
    protected class StreamRequestBody extends RequestBody {
        private ByteArrayInputStream stream;
        private long bytesWritten;

        StreamRequestBody(byte[] data) {
            // Only the first getChunkLength bytes of data are exposed, which drops the unused tail
            // of the buffer.
            stream = new ByteArrayInputStream(data, 0, getChunkLength());
        }

        @Override
        public long contentLength() {
            return getChunkLength();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            byte[] buffer = new byte[getChunkLength()];
            int size;
            while ((size = stream.read(buffer)) != -1) {
                sink.write(buffer, 0, size);
                sink.flush();
                bytesWritten += size;
                onBytesTransferred(size);
            }
            // reset rewinds to the stream's start, and closing a ByteArrayInputStream has no
            // effect, so a second writeTo call sends the same bytes again.
            stream.reset();
            stream.close();
        }
    }
}
