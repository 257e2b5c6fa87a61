/*
 * Wraps one pending order and its store purchase as a task that asks the server to deliver the
 * goods. execute checks the order and purchase data and counts the attempt. It then builds the
 * request parameters from PurchaseServerAction plus any extras set with addParam, and posts them
 * to the platform's deliver URL through NetworkClient. The reply becomes a ServerResult whose data
 * holds the parsed JSON body only on success. Tasks are equal by tag, so a hash-based collection
 * keeps one task per non-empty tag.
 */
package com.lanrato.riversdk.core;

import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.NetResult;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.purchase.PurchaseServerAction;
import com.lanrato.riversdk.core.ResupplyResultCallback;
import com.lanrato.riversdk.core.ResupplyInfo;
import com.lanrato.riversdk.core.ServerResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务端请求发货的补单任务
 */
public class DeliverTask implements ResupplyTask {

    /**
     * Identity key for equals and hashCode; equals needs it non-empty to match another task.
     */
    protected String tag;
    // 补单次数
    protected int resupplyTime = 0;
    protected ResupplyInfo resupplyInfo;
    /**
     * Extra request parameters merged over the server action's deliver parameters, so a key added
     * here replaces one with the same name.
     */
    protected Map<String, String> params;
    // 是否需要重试
    protected boolean needRetry = true;
    /**
     * Stored for callers to fetch with getResupplyCallback; execute itself never calls it.
     */
    protected ResupplyResultCallback<JSONObject> resupplyCallback;

    public DeliverTask(String tag, ResupplyInfo resupplyInfo) {
        this.tag = tag;
        this.resupplyInfo = resupplyInfo;
        this.params = new HashMap<>();
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public ResupplyResultCallback<JSONObject> getResupplyCallback() {
        return resupplyCallback;
    }

    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    public int getResupplyTime() {
        return resupplyTime;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    /**
     * Another DeliverTask matches only when this tag is non-empty and equal to its tag; any other
     * type falls back to identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeliverTask)) {
            return super.equals(obj);
        }

        DeliverTask other = (DeliverTask) obj;
        return StringUtils.isNotEmpty(tag) && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        // Both branches hash only the tag, keeping hashCode consistent with equals; Objects.hash
        // needs API level 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(tag);
        } else {
            return tag.hashCode();
        }
    }

    @Override
    public String toString() {
        return "DeliverTask{" +
                "tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }

    public void setResupplyCallback(ResupplyResultCallback<JSONObject> resupplyCallback) {
        this.resupplyCallback = resupplyCallback;
    }

    /**
     * 设置不需要重试
     */
    public void disableRetry() {
        // Only stores the flag; callers read it through isNeedRetry.
        needRetry = false;
    }

    /**
     * 执行补单发货请求
     *
     * @param purchaseServerAction 服务端请求发货类
     */
    @Override
    public ServerResult execute(PurchaseServerAction purchaseServerAction) {
        // A missing action is rejected before resupplyTime is raised.
        if (purchaseServerAction == null) {
            return new ServerResult(ServerResult.CODE_EMPTY_PARAMS, "UNKNOWN ERROR");
        }

        if (resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null
                || resupplyInfo.getOrderInfo() == null) {
            // 任务的发货流程信息为空时，返回错误code
            return new ServerResult(ServerResult.CODE_EMPTY_PARAMS, "Empty parameters");
        }

        // Counts only attempts that pass validation; for example, two executes with valid data
        // leave it at 2, while calls with missing order or purchase data leave it unchanged.
        resupplyTime += 1;
        Map<String, String> map = purchaseServerAction.getDeliverParams(resupplyInfo.getOrderInfo(),
                resupplyInfo.getStorePurchaseData());
        // putAll runs after the base map is built, so addParam values override keys from
        // getDeliverParams, such as the retry count set by the subclass.
        if (params != null && params.size() > 0) {
            map.putAll(params);
        }

        // The deliver endpoint is chosen by the purchase's platform.
        String url = purchaseServerAction.getDeliverURL(resupplyInfo.getStorePurchaseData().getPlatform());
        return request(url, map);
    }

    /**
     * 向服务端发起发货请求
     * @param url 服务端发货接口
     * @param map 请求的请求参数
     * @return 具有具体返回数据的服务端结果
     */
    private ServerResult request(String url, Map<String, String> map) {
        // An empty URL or null map gives CODE_EMPTY_PARAMS without any network call.
        if (!TextUtils.isEmpty(url) && map != null) {
            try {
                NetResult netResult = NetworkClient.getInstance().sendRequest(url, map);
                if (netResult.isSuccess()) {
                    String jsonString = netResult.getBody();

                    ServerResult serverResult = new ServerResult(ServerResult.CODE_SUCCESS, "SUCCESS");
                    // A body that is not a JSON object throws JSONException, which is reported as
                    // CODE_REQUEST_ERROR, so data is set only when a successful reply parses.
                    serverResult.setData(new JSONObject(jsonString));
                    return serverResult;
                } else {
                    // The failure message joins body and status message with a colon, e.g. body
                    // "x" and message "Bad Request" give "x:Bad Request".
                    String errorDesc = netResult.getBody() + ":" + netResult.getMessage();
                    return new ServerResult(ServerResult.CODE_REQUEST_ERROR, errorDesc);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new ServerResult(ServerResult.CODE_REQUEST_ERROR, e.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return new ServerResult(ServerResult.CODE_REQUEST_ERROR, e.toString());
            }
        } else {
            // 网络请求参数为空时，直接返回错误code
            return new ServerResult(ServerResult.CODE_EMPTY_PARAMS, "Empty parameters");
        }
    }
}
