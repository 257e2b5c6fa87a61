/*
 * Registration screen with account, password and confirm-password fields, an agreement toggle, and
 * a sentence with two tappable links for terms and privacy. Register hands the trimmed input to
 * LoginPresenter.register with this view as the ResultCallback, so the outcome comes back through
 * onSuccess, onFailure or onError. On success it sets an activity result from the need-complete
 * flag or a pending custom dialog, shows a welcome dialog and forwards the data to the game's
 * login callback. The presenter must be set, as newInstance does, before clicks are handled.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.Callback2;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogUtils;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.global.BaseLoginManager;
import com.lanrato.riversdk.global.GlobalLoginManager;
import com.lanrato.riversdk.global.LoginPresenter;
import com.lanrato.riversdk.global.LocaleUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalRegisterView extends IView implements ResultCallback<Map<String, String>> {
    public static final String TAG = "GlobalRegisterView";
    public static final String SERVICE_TAG = "SERVICE_TAG";
    public static final String PRIVACY_TAG = "PRIVACY_TAG";

    private EditText etAccount;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private Button btnRegister;

    private TextView tvAgreement;
    private ImageView ivAgree;
    private TextView tvDecline;

    private LoginPresenter presenter;

    /**
     * Starts true, so the box shows as ticked and register works without touching it. Each tap on
     * ivAgree flips it.
     */
    private boolean isAgree = true;

    /**
     * Factory that sets the tag and the presenter. The bare constructors leave presenter null
     * until setLoginPresenter is called.
     */
    public static GlobalRegisterView newInstance(Activity context, LoginPresenter presenter) {
        GlobalRegisterView view = new GlobalRegisterView(context);
        view.setTag(TAG);
        view.setLoginPresenter(presenter);
        return view;
    }

    public GlobalRegisterView(Activity context, Bundle bundle) {
        super(context, bundle);
        initView();
    }

    public GlobalRegisterView(Activity context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById calls below search this view.
        FrameLayout.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_register_view_layout"), this);

        etAccount = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_account"));

        etPassword = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_password"));
        setEditTextPwdInputType(etPassword);

        etConfirmPassword = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_confirm_password"));
        setEditTextPwdInputType(etConfirmPassword);

        ivAgree = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_agree"));
        // Matches the icon's selected state to the initial isAgree value so the drawable and the
        // flag agree from the start.
        ivAgree.setSelected(isAgree);

        btnRegister = (Button) findViewById(ResourceUtils.getResourceId(getContext(), "btn_register"));
        tvDecline = (TextView) findViewById(ResourceUtils.getResourceId(getContext(), "tv_decline"));

        ivAgree.setOnClickListener(this);

        btnRegister.setOnClickListener(this);

        tvDecline.setOnClickListener(this);

        // The tag is set here as well, so views from either constructor carry it, not only those
        // made by newInstance.
        setTag(TAG);

        initArgeementTextView();
    }

    private void initArgeementTextView() {
        tvAgreement = (TextView) findViewById(ResourceUtils.getResourceId(getContext(), "tv_agreement"));

        // The empty argument fills the placeholder in text1. VGM mode reads it unformatted.
        String text1 = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text1", "");
        if(LocaleUtils.isVgmMode()) {
            text1 = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text1");
        }

        String text2 = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text2");

        String agreement = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_service");
        String policy = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_privacy");

        // Each span boundary is the builder length read right after an append, so the terms span
        // includes its trailing space. Example: text1 of 10 chars plus a space gives
        // serviceStartPos 11, and a 5-char agreement plus a space gives serviceEndPos 17. The
        // policy link is appended with no space, so its span ends exactly at its last char.
        StringBuilder sb = new StringBuilder();
        sb.append(text1 + " ");
        int serviceStartPos = sb.length();
        sb.append(agreement + " ");
        int serviceEndPos = sb.length();
        sb.append(text2 + " ");
        int policyStartPos = sb.length();
        sb.append(policy);
        int policyEndPos = sb.length();

        // For the ko-KR app language a closing phrase follows the policy link. It stays outside
        // both spans because policyEndPos was read before this append.
        if("ko-KR".equals(UserInformation.getInstance().getAppLanguage())) {
            String endText = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text");
            sb.append(endText);
        }

        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(sb.toString());
        spanableInfo.setSpan(new ProtocolSpan(SERVICE_TAG), serviceStartPos, serviceEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ProtocolSpan(PRIVACY_TAG), policyStartPos, policyEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the ClickableSpans receive taps. A highlight color of 0 makes
        // the pressed highlight transparent.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(0);
        tvAgreement.setText(spanableInfo, TextView.BufferType.SPANNABLE);
    }

    private void clickRegister() {
        // When unchecked, no registration is tried and the presenter shows a toast from the named
        // string resource instead.
        if(isAgree) {
            if(presenter != null) {
                // Input is trimmed, so leading and trailing spaces never reach the presenter. No
                // emptiness or match check is done here.
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                String confirmPwd = etConfirmPassword.getText().toString().trim();

                presenter.register(getActivity(), account, password, confirmPwd, this);
            }
        } else {
            presenter.showToast(mActivity, "g1_sdk_register_agreement_text");
        }
    }

    /**
     * Span for one link. PRIVACY_TAG opens the privacy page, and any other tag opens the terms
     * page.
     */
    class ProtocolSpan extends ClickableSpan {
        private String tag;
        public ProtocolSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            //调用埋点方法统计点击事件
            RiverDataMonitor.getInstance().trackViewClick(this, v);

            if(presenter != null) {
                if(PRIVACY_TAG.equals(tag)) {
                    presenter.openPrivacy(getActivity());
                } else {
                    presenter.openTerms(getActivity());
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {//修改样式
            super.updateDrawState(ds);
            // The link color comes from a named color resource and replaces the default link color
            // set by super.
            ds.setColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), "g1_sdk_register_agree_highlight_color")));
            ds.setUnderlineText(false); //去掉下划线
        }
    }


    public void setLoginPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        //调用埋点方法统计点击事件
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        // The flag and the icon's selected state are flipped together so they never diverge.
        if(v.equals(ivAgree)) {
            isAgree = !isAgree;
            ivAgree.setSelected(isAgree);
        } else if(v.equals(btnRegister)) {
            clickRegister();
        } else if(v.equals(tvDecline)) {
            // Decline only asks the presenter to go back. The typed fields are left as they are.
            if(null != presenter) {
                presenter.goBack();
            }
        }
    }

    @Override
    public void onSuccess(int code, Map<String, String> data) {
        // A missing key yields null, and "1".equals(null) is false, so a missing flag falls
        // through to the custom dialog check. The need-complete result wins over the custom dialog
        // one, and if neither applies no result is set.
        String needComplete = data.get("NEED_COMPLETE");
        if ("1".equals(needComplete)) {
            mActivity.setResult(BaseLoginManager.RESULT_SHOW_USERINFO_TIP);
        } else if (CustomDialogUtils.hasCustomDialog(mActivity)) {
            mActivity.setResult(BaseLoginManager.RESULT_SHOW_CUSTOM_DIALOG);
        }

        // The welcome dialog is shown before the game is notified. With no LOGIN callback
        // registered, the data is not forwarded.
        presenter.showWelcomeDialog(mActivity);
        Callback2 callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if(callback != null) {
            GlobalLoginManager.getInstance().callbackToGame(data, callback);
        }

    }

    @Override
    public void onError(int code, String msg) {
        // A null or empty message shows nothing.
        if(StringUtils.isNotEmpty(msg)) {
            ToastUtil.toastByData(mActivity, msg);
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        // msg is parsed as JSON. NEED_POPUP of 1 opens an error dialog with the message, button
        // text and URL. Any other value, including absent (optInt gives 0), toasts the "msg"
        // field. Example: {"NEED_POPUP":0,"msg":"x"} toasts x. Text that is not JSON is toasted as
        // it is.
        try {
            JSONObject json = new JSONObject(msg);
            int needPopup = json.optInt("NEED_POPUP");
            String popupMsg = json.optString("msg");
            if(needPopup == 1) {
                String webUrl = json.optString("POPUP_BTN_URL");
                String btnWord = json.optString("POPUP_BTN_TEXT");

                GlobalLoginManager.showLoginErrorDialog(mActivity, popupMsg, btnWord, webUrl);
            } else {
                onError(errorCode, popupMsg);
            }
        } catch (JSONException e) {
            //这种情况直接以msg为提示信息
            onError(errorCode, msg);
        }
    }

    /**
     * The IView lifecycle hooks are no-ops for this view.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    @Override
    public void onCreate(Activity activity) {}

    @Override
    public void onDestroy(Activity activity) {}

    @Override
    public void onPause(Activity activity) {}

    @Override
    public void onRestart(Activity activity) {}

    @Override
    public void onResume(Activity activity) {}

    @Override
    public void onStart(Activity activity) {}

    @Override
    public void onStop(Activity activity) {}

}
