/*
 * Facebook variant of the authorized login button: it looks up the Facebook icon and label by
 * resource name, reports FACEBOOK_TYPE, and forwards clicks to the presenter's Facebook login.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.LoginPresenter;

import java.util.Map;

public class FbAuthorizedLoginBtn extends BaseAuthorizedLoginButton {

    public FbAuthorizedLoginBtn(Context context, LoginPresenter presenter, ResultCallback<Map<String, String>> callback) {
        super(context, presenter, callback);
    }

    @Override
    public UserType getLoginType() {
        return UserType.FACEBOOK_TYPE;
    }

    public int getAuthorizedAppIconResId(){
        return ResourceUtils.getDrawableId(mContext,"g1_sdk_fb_login_iv");
    }
    public int getAuthorizedAppNameId(){
        return ResourceUtils.getStringId(mContext,"g1_sdk_fb");
    }

    public void login(final Activity activity, final ResultCallback<Map<String, String>> callback){
        // With no presenter the click does nothing, and the callback is not invoked.
        if(mPresenter != null){
            mPresenter.loginFacebook(activity,callback);
        }
    }

}
