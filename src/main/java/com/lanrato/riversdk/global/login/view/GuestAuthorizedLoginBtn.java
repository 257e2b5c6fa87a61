/*
 * Guest login button. It gives BaseAuthorizedLoginButton the guest icon and name resource ids and
 * UserType.ANYNOMOUS_TYPE. login passes the caller's callback to LoginPresenter.loginAnonymous.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.LoginPresenter;

import java.util.Map;

public class GuestAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public GuestAuthorizedLoginBtn(Context context, LoginPresenter mPresenter, ResultCallback<Map<String,String>> resultCallback){
        super(context, mPresenter, resultCallback);
    }

    @Override
    public void login(Activity activity, ResultCallback<Map<String, String>> callback) {
        // With no presenter, login does nothing and the callback is never invoked, so the caller
        // gets no result.
        if(mPresenter != null){
            mPresenter.loginAnonymous(activity, callback);
        }
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_guest_login_iv");
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext, "g1_sdk_guest");
    }

    @Override
    public UserType getLoginType() {
        return UserType.ANYNOMOUS_TYPE;
    }
}
