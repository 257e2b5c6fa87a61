/*
 * Callback that receives a Progress snapshot each time progress is reported.
 */
package app.net.client.listener;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

public interface ProgressListener {
    /**
     * @param progress 进度bean
     */
    void onProgress(Progress progress);
}
