/*
 * Login button for Naver. It gives BaseAuthorizedLoginButton the Naver icon and name resource ids
 * and UserType.NAVER_TYPE. login passes the caller's callback to LoginPresenter.loginNaver.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.LoginPresenter;

import java.util.Map;

public class NaverAuthorizedLoginBtn extends BaseAuthorizedLoginButton {

    public NaverAuthorizedLoginBtn(Context context, LoginPresenter mPresenter, ResultCallback<Map<String,String>> resultCallback) {
        super(context, mPresenter, resultCallback);
    }

    @Override
    public void login(Activity activity, ResultCallback<Map<String, String>> callback) {
        // With no presenter, login does nothing and the callback is never invoked, so the caller
        // gets no result.
        if(mPresenter != null){
            mPresenter.loginNaver(activity, callback);
        }
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_naver_login_icon");
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext, "g1_sdk_naver");
    }

    @Override
    public UserType getLoginType() {
        return UserType.NAVER_TYPE;
    }



}
