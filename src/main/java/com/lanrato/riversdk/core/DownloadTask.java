/*
 * Downloads one item's URL into Glide's cache on a thread pool and counts attempts. start records
 * the context, callback and managers, then either settles the task from its state or submits it. A
 * task that already succeeded is reset, removed from the queue manager and reported as a success.
 * A task that has used MAX_RETRY_TIMES attempts is reset, removed and reported as a failure. Each
 * run marks the task running, counts an attempt and calls download. download sets the success flag
 * and calls onSuccess when Glide returns a file, and calls onFailure otherwise.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.QueueManager;
import com.lanrato.riversdk.core.ThreadPoolManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {

  public static final String TAG = "DownloadTask";

  /**
   * Attempts are counted when a run starts. With 2, the first two starts each submit a run, and a
   * third start after both fail reports failure instead of submitting.
   */
  public static final int MAX_RETRY_TIMES = 2;

  private DownloadItem downloadItem;

  private Context context;

  private AtomicInteger retryTimes = new AtomicInteger(0);

  private AtomicBoolean running = new AtomicBoolean(false);

  private AtomicBoolean success = new AtomicBoolean(false);

  private DownloadTaskCallback callback;

  /**
   * Built lazily by submitToPool, cleared by reset, and exposed through getRunnable.
   */
  private Runnable runnable = null;


  private ThreadPoolManager threadPoolManager = null;

  private QueueManager queueManager = null;


  public DownloadTask(DownloadItem item) {
    this.downloadItem = item;
  }


  private void submitToPool() {
    if (runnable == null) {
      runnable = new Runnable() {
        @Override
        public void run() {
          if (running != null) {
            running.set(true);
          }

          if (retryTimes != null) {
            retryTimes.getAndIncrement();
          }

          download();
        }
      };
    }


    // The task object itself is handed to the pool, not the runnable.
    threadPoolManager.execute(this);
  }

  public int getRetryTimes() {
    return this.retryTimes == null ? 0 : this.retryTimes.get();
  }

  public Runnable getRunnable(){
    return this.runnable;
  }

  public boolean isRunning() {
    return this.running == null ? false : running.get();
  }

  public boolean isSuccess() {
    return success == null ? false : success.get();
  }

  public static final String FLOAT_VIEW_CACHE_NAME = "RIVER_SDK_FLOAT_VIEW";

  private void download() {

    LogHelper.i(TAG, "download downloadInfo = " + StringUtils.toJson(downloadItem));

    // Returns without calling either callback when the item, its file name or its URL is missing
    // or empty.
    if (downloadItem == null || !StringUtils.isNotEmpty(downloadItem.getFilename()) || !StringUtils
        .isNotEmpty(downloadItem.getUrl())) {
      return;
    }

    File cacheFile = null;
    try {
      FutureTarget<File> future =
          Glide.with(context)
              .load(downloadItem.getUrl())
              .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
      // Blocks the pool thread until Glide finishes. SIZE_ORIGINAL requests the file at full size.
      cacheFile = future.get();
    } catch (Exception e) {
      LogHelper.e(TAG,
          "download[url=" + downloadItem.getUrl() + " name=" + downloadItem.getFilename()
              + "] error = " + e);

      e.printStackTrace();

    } finally {

      // Runs both after an exception and after a null result, so each failed attempt reaches
      // onFailure once.
      if (cacheFile == null) {
        LogHelper.i(TAG, "download[url=" + downloadItem.getUrl() + " name=" + downloadItem
            .getFilename() + "] fail!");
        if (this.callback != null) {
          this.callback.onFailure();
        }
      }
    }

    if (cacheFile != null) {
      LogHelper.i(TAG, "download[url=" + downloadItem.getUrl() + " name=" + downloadItem
          .getFilename() + "] success!");

      if (success != null) {
        success.set(true);
      }

      // Only a successful run clears the running flag.
      if (running != null) {
        running.set(false);
      }

      if (this.callback != null) {
        callback.onSuccess();
      }
    }

  }


  public void start(final Activity context, ThreadPoolManager threadPoolManager, QueueManager queueManager) {
    start(context, threadPoolManager, queueManager, null);
  }


  public DownloadItem getDownloadItem() {
    return downloadItem;
  }

  public void start(final Context context, ThreadPoolManager threadPoolManager, QueueManager queueManager,
                    final DownloadTaskCallback callback) {

    if (context == null || threadPoolManager == null || queueManager == null) {
      return;
    }

    LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + retryTimes);
    this.context = context;
    this.callback = callback;
    this.threadPoolManager = threadPoolManager;
    this.queueManager = queueManager;

    // A finished task is recycled: reset clears its state before removal, so a later start runs it
    // afresh.
    if (isSuccess()) {
      this.reset();
      queueManager.remove(this);
      if(callback != null){
        callback.onSuccess();
      }
      return;
    }

    // The attempt count is checked only here, before submitting. download itself does not look at
    // it.
    if (getRetryTimes() == MAX_RETRY_TIMES) {
      this.reset();
      queueManager.remove(this);
      if(callback != null){
        callback.onFailure();
      }
      return;
    }


    this.submitToPool();
  }


  private String getCachePath(Context context) {
    File cacheDir = CommonUtils.getInternalCacheDirectory(this.context, FLOAT_VIEW_CACHE_NAME);

    if (cacheDir != null) {
      return cacheDir.getAbsolutePath();
    } else {
      return "/sdcard/riversdk/floatview/";
    }
  }

  /**
   * Replaces the state holders with fresh zeroed ones, so afterwards the getters report 0 and
   * false.
   */
  public void reset() {
    retryTimes = new AtomicInteger(0);
    success = new AtomicBoolean(false);
    running = new AtomicBoolean(false);
    runnable = null;
  }

  public interface DownloadTaskCallback {
    void onSuccess();

    void onFailure();
  }


}
