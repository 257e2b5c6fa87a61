/*
 * Business service that feeds the appScore config section to GameReviewManager and makes its
 * review dialog open web pages with the session added to the URL. On the HUAWEI platform prepare
 * declines; on others it parses and caches the section. execute parses lazily if needed, applies
 * the config, and then installs the listener.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.business.BaseBusinessService;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.WebUrlUtils;

import org.json.JSONObject;

public class ScoreBusinessService extends BaseBusinessService<RoleData> {

    private static final String TAG = "ScoreBusinessService";
    private JSONObject cachedData;

    private JSONObject parseJsonData(JSONObject jsonObj) {
        JSONObject originJsonObj = null;
        try {
            originJsonObj = parseData("appScore", jsonObj);
        } catch (Exception e) {
            LogHelper.w(TAG, "parse jsonData error!!");
        }

        return originJsonObj;
    }

    @Override
    public boolean prepare(JSONObject jsonObj) {
        boolean result = false;

        if (jsonObj != null) {
            // Returning false here skips parsing entirely and leaves cachedData as it was.
            if (SdkInformation.getInstance().getPlatform() == PlatformInfo.Platform.HUAWEI){
                // 华为平台不处理评分配置
              return false;
            }
            cachedData = parseJsonData(jsonObj);
            result = (cachedData != null);
        }
        return result;
    }

    @Override
    public void execute(Context context, JSONObject jsonObj, RoleData data) {
        if (cachedData==null){
            cachedData=parseJsonData(jsonObj);
        }
        GameReviewManager.getInstance().setSDKReviewConfig(context,cachedData);
        // The listener is replaced on every execute. Each new instance wraps webUrl with
        // WebUrlUtils.addSession before opening it through WebViewUtil.
        GameReviewManager.getInstance().setReviewDialogListener(new GameReviewManager.ReviewDialogListener() {
            @Override
            public void openBrowserWithSession(Activity activity, String webUrl) {
                WebViewUtil.open(activity,WebUrlUtils.addSession(webUrl));
            }
        });
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
