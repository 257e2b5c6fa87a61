/*
 * Rewrites a purchase callback's status from a store error found in its message.
 * ErrorMessageParser.matchPattern pulls out the store code, the message gets the SDK stage code as
 * a prefix, and the status becomes -1 or 0.
 */
package com.lanrato.riversdk.core.purchase;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.event.CallbackEvent;
import com.lanrato.riversdk.core.ErrorMessageParser;

import java.util.Map;

public class ErrorCodeHandler extends CallbackHandler {

    private static final String TAG = "GoogleUnitedHandler";

    @Override
    public boolean handle(CallbackEvent.CallbackParams params) {
        int statusCode = params.getStatusCode();
        Map<String, String> cbParams = params.getParams();
        String originalMessage = cbParams.get("msg");
        LogHelper.e(TAG, "onProcess the originalMsg:" + originalMessage);

        Pair pair = ErrorMessageParser.matchPattern(originalMessage);
        LogHelper.e(TAG, "onProcess the pattern match result:" + StringUtils.describe(pair));
        if (null != pair) {
            // Stays -100 if the matched text is not a number, and that always leads to status 0.
            int googleErrorCode = -100;
            try {
                googleErrorCode = Integer.parseInt((String) pair.first);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true whenever the pattern matched, even if the parse failed; with no match,
            // params are left untouched.
            dispatch(statusCode, googleErrorCode, originalMessage, cbParams, params);
            return true;
        }
        return false;
    }

    private void dispatch(int sdkStageCode, int originalCode, String originalMessage, Map<String, String> cbParams, CallbackEvent.CallbackParams params) {
        formatMessage(sdkStageCode, originalMessage, cbParams);
        // Example: stage 20010 with store code 1 sets status -1 and msg to [20010] followed by the
        // original text. Stage 20010 with code 3, or stage 10000 with code 1, sets status 0.
        if (sdkStageCode >= 20000 && originalCode == 1) {
            setResult(-1, cbParams, params);
        } else {
            setResult(0, cbParams, params);
        }
    }

    private void setResult(int status, Map<String, String> cbParams, CallbackEvent.CallbackParams params) {
        params.setStatusCode(status);
        params.setParams(cbParams);
    }
}
