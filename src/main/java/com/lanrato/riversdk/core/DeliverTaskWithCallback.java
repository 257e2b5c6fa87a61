/*
 * Delivery task that retries immediately, inside the same call, until the server returns data or
 * three requests have been made. Each attempt sends its attempt number as the retry parameter.
 * Retry is disabled in the constructor, so isNeedRetry reports false for these tasks.
 */
package com.lanrato.riversdk.core;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseServerAction;
import com.lanrato.riversdk.core.ResupplyInfo;
import com.lanrato.riversdk.core.ServerResult;

import java.util.Objects;

/**
 * 请求失败时立即重试，请求次数达到上限后不再重试
 */
public class DeliverTaskWithCallback extends DeliverTask {

    private static final int MAX_RETRY_TIMES = 3;

    /**
     * Attempt number sent as the retry parameter; starts at 1 and is not reset, so a later execute
     * on the same object begins from the count already reached.
     */
    private int retryTimes = 1;

    public DeliverTaskWithCallback(String tag, ResupplyInfo resupplyInfo) {
        super(tag, resupplyInfo);
        disableRetry();
    }

    /**
     * 执行补单任务，失败时重试，最多请求3次
     */
    @Override
    public ServerResult execute(PurchaseServerAction purchaseServerAction) {
        // The key is the same each time, so the map holds only the current attempt number.
        addParam("retry", String.valueOf(retryTimes));
        ServerResult serverResult = super.execute(purchaseServerAction);
        // hasData is true only for a successful, parsed reply; every other result, including
        // empty-parameter errors, leads to another attempt.
        if (serverResult.hasData()) {
            return serverResult;
        } else {
            // Trace: attempts send retry=1, 2, 3; after the third failure the last result is
            // returned, so recursion stays three calls deep.
            if (retryTimes == MAX_RETRY_TIMES) {
                return serverResult;
            } else {
                retryTimes++;
                return execute(purchaseServerAction);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeliverTaskWithCallback)) {
            return super.equals(obj);
        }

        DeliverTask other = (DeliverTaskWithCallback) obj;
        return StringUtils.isNotEmpty(tag) && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(tag);
        } else {
            return tag.hashCode();
        }
    }

    @Override
    public String toString() {
        return "NewResupplyTask{" +
                "retryTime=" + retryTimes +
                ", tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }
}
