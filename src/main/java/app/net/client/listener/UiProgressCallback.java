/*
 * Progress callbacks for the UI: a start, repeated progress updates, then a finish.
 */
package app.net.client.listener;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

public interface UiProgressCallback {

    void onUIStart();

    void onUIProgress(Progress progress);

    void onUIFinish();

}
