/*
 * Holds the data for one network request and keeps a small static pool of instances for reuse.
 * obtain takes an instance from the pool, or creates a new one, and marks it in use. recycle2
 * resets every request field, clears or recycles the params map, returns the instance to the pool
 * if fewer than MAX_POOL_SIZE are held, and clears the in-use flag. The context is held through a
 * SoftReference, so getContext can return null after collection. NetRequestManager reads the retry
 * fields through canRetry and incrementRetryTimes, and calls recycle2 once a request is finished.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NetRequestMessage<T>{

    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
        /**
         * Source-retention int constants checked only by the annotation; getPriority and
         * shouldShowProgress use them as plain ints.
         */
        int LOW = 1, NORMAL = 2, HIGH = 3, URGENT = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMethod{
        /**
         * isValid accepts exactly the range 1 to 6 covered by these constants.
         */
        int GET = 1;
        int POST = 2;
        int PUT = 3;
        int DELETE = 4;
        int HEAD = 5;
        int PATCH = 6;
    }

    // 对象池相关
    private volatile boolean inUse;
    private static final int MAX_POOL_SIZE = 5;
    /**
     * Initial capacity is MAX_POOL_SIZE + 3, that is 8, while recycle2 keeps the pool at no more
     * than 5 entries.
     */
    private static final Deque<NetRequestMessage> pool = new ArrayDeque<>(MAX_POOL_SIZE + 3);// 最大 5
    private static final Object poolLock = new Object();

    private SoftReference<Context> contextRef; // context 软引用
    private String url;
    @RequestMethod
    private int requestMethod = RequestMethod.DELETE;
    @Priority
    private int priority = Priority.LOW;

    private AtomicInteger retryTimes = new AtomicInteger(0); // 原子更新
    private int maxRetryTimes = 0;// 0 默认不重试
    private String fileName;
    private String filePath;
    private boolean showProgress = false;
    private Map<String, String> params;
    public NetCallback callback;

    public NetRequestMessage() {
    }

    /**
     * This constructor does not mark the message in use, so recycle2 returns without resetting or
     * pooling it unless markInUse is called first.
     */
    public NetRequestMessage(Context context, String url, int requestMethod, Map<String, String> params, NetRequestManager.ExceptionNetCallback<T> callback) {
        this.contextRef = new SoftReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.params = params;
        this.callback = callback;
    }

    private static NetRequestMessage obtainFromPool(){
        NetRequestMessage message = null;
        synchronized (poolLock) {
            // A polled entry that is null or still marked in use is dropped from the pool and
            // polling continues; an empty pool yields null.
            do {
                if (pool.isEmpty()) {
                    return null;// pool 为空时没有可复用的对象
                }
                message = pool.poll();

            } while (message == null || message.isInUse());// 跳过正在使用的对象
        }
        return message;
    }

    public static NetRequestMessage obtain() {
        NetRequestMessage message = null;
        // obtainFromPool locks poolLock again, which is allowed because Java monitors are
        // reentrant, and markInUse happens under the same lock.
        synchronized (poolLock) {
            // 优先复用池中的对象
            message = obtainFromPool();

            if (message == null) {
                message = new NetRequestMessage<>();
            }
            message.markInUse();
        }
        return  message;
    }

    /**
     * 获取
     *
     * @return 回调.
     */
    public NetCallback<T> getCallback() {
        return callback;
    }

    /**
     * 获取显示进度弹层的上下文
     *
     * @return
     */
    public Context getContext() {
        // Null when no context was set, after recycle2, or once the soft reference has been
        // cleared.
        return contextRef == null ? null : contextRef.get();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取请求地址。
     *
     * @return URL.
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取保存文件路径
     * @return 文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 获取最大重试次数。
     *
     * @return 最大重试次数
     */
    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    /**
     * Get request priority.
     *
     * @return priority(优先级), 只可能是 {@link Priority}.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Get request method.
     *
     * @return request method(请求方法), 只可能是 {@link RequestMethod}.
     */
    public int getRequestMethod() {
        return requestMethod;
    }

    /**
     * Get params(参数)
     *
     * @return params
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * 获取请求重试次数
     *
     * @return 重试次数
     */
    public int getRetryTimes() {
        return retryTimes.get();
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * Whether to show progress bar.
     *
     * @return true:show progress bar.
     */
    public boolean shouldShowProgress() {
        // Has side effects: a missing, non-Activity or invalid context permanently turns the flag
        // off, while a usable Activity raises the priority to URGENT.
        if (showProgress) {
            //markup progress bar on top.
            if (getContext() == null || !(getContext() instanceof Activity) || !CommonUtils.isValidContext(getContext())) {
                showProgress = false;
            } else {
                priority = Priority.URGENT;
            }
        }
        return showProgress;
    }

    /**
     * Whether it is a suitable request.
     *
     * @return true: suitable request.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(url) && requestMethod >=1 && requestMethod <=6 ;
    }
    public void markInUse() {
        inUse = true;
    }

    public void incrementRetryTimes() {
        retryTimes.incrementAndGet();
    }

    public boolean canRetry(){
        // maxRetryTimes 0 or below never allows a retry; with 2, retries are allowed while
        // retryTimes is 0 or 1.
        return maxRetryTimes > 0 && retryTimes.get()< maxRetryTimes;
    }

    public void recycle2() {
        if (!inUse) return;// 避免重复回收(即对同一对象重复调用 recycle2())

        // 重置字段
        priority = Priority.LOW;
        callback = null;
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }

        // filePath, fileName and requestMethod are reset as well, so a reused message starts clean.
        filePath = null;
        fileName = null;
        requestMethod = RequestMethod.DELETE;
        maxRetryTimes = 0;
        retryTimes.set(0);
        showProgress = false;
        url = null;
        // A map passed in through setParams is cleared or recycled here, so callers must not keep
        // using it after the request finishes.
        if (params instanceof RequestEntity) {
            ((RequestEntity) params).recycle();
        } else if (params != null) {
            params.clear();
        }
        params = null;

        synchronized (poolLock) {
            // When the pool already holds 5 messages, this one is not pooled and is left for
            // garbage collection.
            if (pool.size() < MAX_POOL_SIZE) {
                pool.add(this);
            }
        }
        inUse = false;
    }


    @Override
    public String toString() {
        return "NetRequestMessage{" +
                "contextWF=" + contextRef +
                ", callback=" + callback +
                ", url=" + url +
                ", requestMethod=" + requestMethod +
                ", priority=" + priority +
                ", retryTimes=" + retryTimes +
                ", maxRetryTimes=" + maxRetryTimes +
                ", showProgress=" + showProgress +
                ", fileName=" + fileName +
                ", filePath=" + filePath +
                ", flags=" + inUse +
                '}';
    }


    public void setContext(Context context) {
        this.contextRef = new SoftReference<>(context);
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setCallback(NetCallback<T> callback) {
        this.callback = callback;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
