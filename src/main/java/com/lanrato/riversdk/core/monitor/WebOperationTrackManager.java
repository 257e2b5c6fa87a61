/*
 * Reads the stored web page operations that WebOperationsDao returns for the current time, on the
 * shared executor. Each one becomes a custom_web_operation report, with the node's type as e2, and
 * its row is deleted right after the report is handed to the data monitor.
 */
package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the web page operations stored in the WebOperations table (by earlier sessions) and
 * removes each one once it is reported.
 */
public class WebOperationTrackManager {

    public static final String TAG = "WebOperationTrackManager";

    private static final WebOperationTrackManager INSTANCE = new WebOperationTrackManager();

    private WebOperationTrackManager() {
    }

    public static WebOperationTrackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs on the executor, since it reads the database; WebOperationsDao must have been
     * initialised.
     */
    public void reportExistedOperations() {
        // The work runs on the executor, so this method returns before anything is read or
        // reported.
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<WebOperationNode> nodes;
                try {
                    // A read failure abandons the whole run; nothing is deleted, and the rows stay
                    // for a later call.
                    nodes = WebOperationsDao.getInstance().queryListBefore(System.currentTimeMillis());
                } catch (Exception e) {
                    LogHelper.w(TAG, "reportExistedOperations: cannot read the operations: " + e);
                    return;
                }
                LogHelper.d(TAG, "reportExistedOperations count=" + nodes.size());
                for (WebOperationNode node : nodes) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("operation", node.getOperation());
                    params.put("extentParam", node.getExtentParam());
                    params.put("createTime", node.getOprationTime());
                    // If the monitor is still holding reports until SDK init, these are held too,
                    // stamped with this moment; createTime keeps when the operation happened.
                    RiverDataMonitor.getInstance().trackEvent("custom_web_operation", node.getType(), params);
                    // The row is deleted right after the hand-off, whether the report was posted,
                    // held or dropped, so each node is reported at most once.
                    WebOperationsDao.getInstance().delete(node);
                }
            }
        });
    }
}
