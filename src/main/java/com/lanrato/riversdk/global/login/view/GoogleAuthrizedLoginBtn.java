/*
 * Login button for Google sign-in. It gives BaseAuthorizedLoginButton its icon and name resource
 * ids and UserType.GOOGLE_TYPE. login passes the caller's callback to LoginPresenter.loginGoogle.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.LoginPresenter;

import java.util.Map;

public class GoogleAuthrizedLoginBtn extends BaseAuthorizedLoginButton {
    public GoogleAuthrizedLoginBtn(Context context, LoginPresenter mPresenter,
                                   ResultCallback<Map<String,String>> resultCallback) {
        super(context, mPresenter, resultCallback);
        // The font is set after super returns, because tvAppName and mContext are inherited fields
        // that the base constructor prepares.
        setGoogleRequireFont();
    }

    private void setGoogleRequireFont() {
        String fontPath = "fonts/Roboto-Regular.ttf";
        // Typeface.createFromAsset throws if the file is missing, so assets must hold
        // fonts/Roboto-Regular.ttf under this exact path.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), fontPath);
        tvAppName.setTypeface(typeface);
    }

    @Override
    public void login(Activity activity, ResultCallback<Map<String, String>> callback) {
        // With no presenter, login does nothing and the callback is never called.
        if(mPresenter != null){
            mPresenter.loginGoogle(activity, callback);
        }
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_google_login_icon");
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext, "g1_sdk_google");
    }

    @Override
    public UserType getLoginType() {
        return UserType.GOOGLE_TYPE;
    }
    
    

}
