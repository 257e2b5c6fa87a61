/*
 * Supplies the Twitter version of the authorized login button. It answers the base class's queries
 * for the icon drawable, app name string and user type, and sends login to the presenter's Twitter
 * login. Resource ids are looked up by name through ResourceUtils on each call.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.LoginPresenter;

import java.util.Map;

public class TWAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    
    public TWAuthorizedLoginBtn(Context context,
                                LoginPresenter presenter,
                                ResultCallback<Map<String, String>> callback) {
        super(context, presenter, callback);
    }
    
    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_tw_login_icon");
    }
    
    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext, "g1_sdk_twitter");
    }
    
    @Override
    public UserType getLoginType() {
        return UserType.TWITTER_TYPE;
    }
    
    @Override
    public void login(Activity activity, ResultCallback<Map<String, String>> resultCallback) {
        // With no presenter the call does nothing, so resultCallback is never invoked.
        if (mPresenter != null) {
            mPresenter.loginTwitter(activity, resultCallback);
        }
    }
    
}
