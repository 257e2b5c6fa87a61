/*
 * Builds the account-and-password login page. It fills the fields from the last cached
 * credentials, adds one button for each third-party login type listed in resources, and loads the
 * cached account list on a worker thread. Clicks go to the shared presenter, with this view passed
 * as the result callback. On success it sets an activity result flag, shows a welcome dialog and
 * forwards the body to the game's login callback. On failure it shows a configurable popup, or
 * toasts the message and notifies the SDK login callback. A drop-down lists cached accounts, and
 * the user can pick one to fill the fields or delete entries.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.Callback2;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SdkLoginCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.model.LoginAccount;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.global.BaseLoginManager;
import com.lanrato.riversdk.global.AccountListAdapter;
import com.lanrato.riversdk.global.GlobalLoginManager;
import com.lanrato.riversdk.global.LoginPresenter;
import com.lanrato.riversdk.global.AccountCacheManager;
import com.lanrato.riversdk.global.AuthorizedButtonFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GlobalLoginView 登录界面
 */
public class GlobalLoginView extends IView implements ResultCallback<Map<String, String>>, AdapterView.OnItemClickListener, AccountListAdapter.AccountListListener {
    public static final String TAG = "GlobalLoginView";
    private ImageView ivForgetPwd, ivMoreAccount;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnRegister;
    private LoginPresenter presenter;
    /**
     * Filled on a background thread by initLocalData and null until that task finishes.
     */
    private ArrayList<LoginAccount> mAccountList = null; // 缓存到本地的账号列表
    /**
     * Created on the first tap of the more-accounts icon and reused after that.
     */
    private PopupWindow accountListView; // 显示所有曾经登录过的账号的列表

    private LinearLayout llAuthrizedAppList;



    public static GlobalLoginView newInstance(Activity activity, LoginPresenter presenter) {
        GlobalLoginView view = new GlobalLoginView(activity, presenter);
        // The tag lets GlobalLoginContentView find this page again through findChild.
        view.setTag(TAG);

        return view;
    }

    /**
     * This constructor leaves presenter null, so clicks are ignored until setLoginPresenter is
     * called.
     */
    public GlobalLoginView(Activity activity) {
        super(activity);

        initView();
        initLocalData();
    }

    public GlobalLoginView(Activity activity, Bundle bundle) {
        super(activity, bundle);

        initView();
        initLocalData();
    }

    public GlobalLoginView(Activity activity, LoginPresenter presenter) {
        super(activity);
        this.presenter = presenter;

        initView();
        initLocalData();
    }

    private void initView() {
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity,"g1_sdk_login_view_layout"), GlobalLoginView.this);

        llAuthrizedAppList = findViewById(ResourceUtils.getResourceId(getContext(), "ll_authrized_app_list"));

        etAccount = findViewById(ResourceUtils.getResourceId(getContext(), "et_account"));

        etPassword = findViewById(ResourceUtils.getResourceId(getContext(), "et_password"));
        setEditTextPwdInputType(etPassword);
        btnLogin = findViewById(ResourceUtils.getResourceId(getContext(), "btn_login"));
        btnRegister = findViewById(ResourceUtils.getResourceId(getContext(), "btn_register"));
        ivForgetPwd = findViewById(ResourceUtils.getResourceId(getContext(), "iv_forget_pwd"));
        ivMoreAccount = findViewById(ResourceUtils.getResourceId(getContext(), "iv_more_account"));

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivForgetPwd.setOnClickListener(this);
        ivMoreAccount.setOnClickListener(this);

        //设置上一次登录的账号
        String account = AccountCacheManager.getInstance().getUsername(getActivity());
        String password = AccountCacheManager.getInstance().getPwd(getActivity());
        // Both fields are filled when either cached value is non-empty, so a saved username with
        // no password still appears.
        if (StringUtils.isNotEmpty(account) || StringUtils.isNotEmpty(password)) {
            etAccount.setText(account);
            etPassword.setText(password);
        }

        ///add authorized login button
        addAuthorizedLogintBtn();

        setTag(TAG);
    }

    private void addAuthorizedLogintBtn(){
        String[] loginType = getResources().getStringArray(ResourceUtils.getArrayId(getContext(),"g1_sdk_third_login_type_array")
        );
        if (loginType == null || loginType.length == 0) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (String type : loginType) {
            list.add(type);
        }

        // The anonymous type is inserted first unless the resource array already lists it, so its
        // button is added before the others.
        if(!list.contains(UserType.ANYNOMOUS_TYPE.name())){
            list.add(0,UserType.ANYNOMOUS_TYPE.name());
        }

        for (String type : list){
            LogHelper.d(TAG,"login type="+type);
            BaseAuthorizedLoginButton buttonView = AuthorizedButtonFactory.createButton(UserType.toUserType(type),getActivity(),presenter,this);
            // The factory may return null for a type it cannot build; such types are skipped.
            if(buttonView == null){
                continue;
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // Equal weights of 1 make the buttons share the row's spare space evenly.
            layoutParams.weight = 1;

            llAuthrizedAppList.addView(buttonView,layoutParams);
        }
    }

    private void initLocalData() {
        ExecutorUtils.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 获取本地缓存数据并刷新界面
                mAccountList = AccountCacheManager.getInstance().getAccounts(mActivity.getApplicationContext());

                // 刷新界面
                updateAccountList();
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GlobalLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        if (presenter == null) {
            return;
        }

        if (v.equals(btnLogin)) {
            // Both values are trimmed before login, and the result comes back through onSuccess,
            // onFailure or onError on this view.
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            presenter.loginWithAccount(getActivity(), account, password, this);
        } else if (v.equals(btnRegister)) {
            presenter.showRegister();
        } else if (v.equals(ivForgetPwd)) {
            presenter.openHelp(getActivity());
        } else if (v.equals(ivMoreAccount)) {
            showAccountList();
        }
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onSuccess(int statusCode, Map<String, String> body) {
        // 是否需要进行账号完整性校验
        String needCompleteResult = body.get("NEED_COMPLETE");
        // NEED_COMPLETE equal to "1" takes precedence, so the custom-dialog result is not set in
        // that case even if a dialog is due.
        if ("1".equals(needCompleteResult)) {
            mActivity.setResult(BaseLoginManager.RESULT_SHOW_USERINFO_TIP);
        } else {//不是账号完整性验证
            boolean needShowDialog = CustomDialogUtils.shouldShowDialog(mActivity);
            if (needShowDialog) {// 需要显示弹窗给玩家
                mActivity.setResult(BaseLoginManager.RESULT_SHOW_CUSTOM_DIALOG);
            }
        }

        presenter.showWelcomeDialog(mActivity);

        // 表现层回调
        Callback2 callback = SDKCallbackInstance.getInstance().getLoginCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        // The game is notified only if a login callback has been registered.
        if (callback != null) {
            GlobalLoginManager.getInstance().callbackToGame(body, callback);
        }
    }

    @Override
    public void onFailure(int statusCode, String msg) {
        try{
            // msg may be plain text or JSON, and text that is not JSON goes straight to
            // errorCallback. For JSON, NEED_POPUP 1 shows the popup instead of the toast and SDK
            // callback; for example {"NEED_POPUP":0,"msg":"x"} toasts x.
            JSONObject json = new JSONObject(msg);
            int needPopup = json.optInt("NEED_POPUP");
            String msgContent  = json.optString("msg");
            if (needPopup == 1) {
                String url = json.optString("POPUP_BTN_URL");
                String text = json.optString("POPUP_BTN_TEXT");
                GlobalLoginManager.showLoginErrorDialog(mActivity, msgContent, text, url);
            } else {
                errorCallback(statusCode, msgContent);
            }
        } catch (JSONException e) {
            errorCallback(statusCode, msg);
        }
    }

    @Override
    public void onError(int statusCode, String msg) {
        errorCallback(statusCode, msg);
    }

    private void errorCallback(int state, final String msg) {
        // An empty message skips the toast, but the SDK callback still runs.
        if (StringUtils.isNotEmpty(msg)) {
            ToastUtil.toastByData(mActivity, msg);
        }

        // 处理回调
        SDKCallbackInstance mInstance = SDKCallbackInstance.getInstance();
        SDKCallback callback = (SDKCallback) mInstance.getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);

        // Only an SdkLoginCallback receives the error: its loading indicator is dismissed first,
        // then it gets the message under the msg key.
        if (callback != null && callback instanceof SdkLoginCallback) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("msg", msg);

            ((SdkLoginCallback) callback).dismissLoading(mActivity);
            ((SdkLoginCallback) callback).onLoginError(mActivity, state, params);
        }
    }

    public void setLoginPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 展示本地的登录记录，如果有的话
     */
    private void showAccountList() {
        if (accountListView == null) {
            initPopWindow();
        }
        // The list drops down directly below the account field, with no offset.
        accountListView.showAsDropDown(etAccount, 0, 0);
    }

    /**
     * 选中账号列表中的一项后，填入该账号和密码
     */
    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long paramLong) {
        accountListView.dismiss();
        LoginAccount data = mAccountList.get(position);

        etAccount.setText(data.getAccount());
        etPassword.setText(data.getPassword());
    }

    /**
     * 初始化弹窗列表
     */
    private void initPopWindow() {
        // Width matches the account field's parent as measured at this moment, and height is fixed
        // at 300 pixels; focusable is true, so the popup takes focus.
        accountListView = new PopupWindow(etAccount, ((View)etAccount.getParent()).getWidth(), 300, true);
        accountListView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismissal rechecks the list size, so the more-accounts icon hides once
                // fewer than two accounts remain.
                updateAccountList();
            }
        });
        View view = LayoutInflater.from(mActivity).inflate(
                ResourceUtils.getLayoutId(mActivity,"g1_sdk_login_pop_account_list"), null);
        ListView listview = (ListView)view.findViewById(ResourceUtils.getResourceId(mActivity,"lvAccountList"));
        // The adapter gets the same list object and uses this view as listener for delete and
        // empty.
        listview.setAdapter(new AccountListAdapter(mActivity, mAccountList, this));
        listview.setOnItemClickListener(this);

        accountListView.setContentView(view);
        accountListView.setTouchable(true);
        // A non-null background lets older platform versions dismiss the popup on an outside tap.
        accountListView.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 账号少于两个时，在主线程隐藏更多账号按钮
     */
    private void updateAccountList(){
        ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This only hides the icon; with two or more accounts it keeps its current
                // visibility, and this method never makes it visible again.
                if(mAccountList == null || mAccountList.size() < 2){
                    ivMoreAccount.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void delete(LoginAccount data) {
        AccountCacheManager.getInstance().removeAccount(mActivity, data.getAccount());
        // When the deleted account matches the typed account and the list still has entries, the
        // fields are refilled from its first entry.
        if (data.getAccount().equals(etAccount.getText().toString().trim()) && mAccountList.size() > 0) {
            LoginAccount fristData = mAccountList.get(0);
            etAccount.setText(fristData.getAccount());
            etPassword.setText(fristData.getPassword());
        }
    }

    @Override
    public void empty() {
        // Clears the fields and the cached last username and password, hides the more-accounts
        // icon, then closes the popup.
        etAccount.setText("");
        etPassword.setText("");
        ivMoreAccount.setVisibility(View.GONE);
        AccountCacheManager.getInstance().setUsername(mActivity.getApplicationContext(), "");
        AccountCacheManager.getInstance().setPwd(mActivity.getApplicationContext(), "");
        accountListView.dismiss();
    }
}
