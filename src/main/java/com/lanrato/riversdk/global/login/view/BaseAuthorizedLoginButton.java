/*
 * Provides a clickable login row for one third-party sign-in channel. The constructor stores the
 * context, presenter and callback, inflates a shared layout into itself, and fills the icon and
 * label from resource ids that the subclass supplies. A click on the row is reported to the click
 * monitor, then the context, cast to Activity, and the stored callback are passed to the
 * subclass's login method.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.LoginPresenter;

import java.util.Map;

abstract public class BaseAuthorizedLoginButton extends RelativeLayout {

    protected Context mContext;
    protected View contentView;
    protected RelativeLayout rlLogin;
    protected ImageView ivAppIcon;
    protected TextView tvAppName;

    protected LoginPresenter mPresenter;
    protected ResultCallback mCallback;

    public BaseAuthorizedLoginButton(Context context, LoginPresenter presenter, ResultCallback<Map<String, String>> callback) {
        super(context);
        this.mContext = context;
        this.mPresenter = presenter;
        this.mCallback = callback;
        // initView calls the abstract getters while the base constructor is still running, so
        // subclass fields are not yet set and the getters can rely only on mContext.
        initView();
    }

    private void initView(){
        contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"g1_sdk_login_button_layout"),this);
        rlLogin = contentView.findViewById(ResourceUtils.getResourceId(mContext,"rl_login"));
        ivAppIcon = contentView.findViewById(ResourceUtils.getResourceId(mContext,"iv_login_app_icon"));
        tvAppName  =contentView.findViewById(ResourceUtils.getResourceId(mContext,"tv_login_app_name"));

        // Both getters must return valid resource ids, because they are passed straight to
        // setImageResource and getString.
        ivAppIcon.setImageResource(getAuthorizedAppIconResId());
        tvAppName.setText(mContext.getString(getAuthorizedAppNameId()));

        rlLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RiverDataMonitor.getInstance().trackViewClick(this,view);
                // The cast requires the view to have been built with an Activity context; any
                // other context fails here at click time.
                login((Activity) BaseAuthorizedLoginButton.this.mContext,mCallback);
            }
        });
    }

    public abstract UserType getLoginType();

    public abstract int getAuthorizedAppIconResId();
    public abstract int getAuthorizedAppNameId();
    public abstract void login(final Activity activity, final ResultCallback<Map<String, String>> callback);
}
