/*
 * Keeps one shared state for the in-game floating button: whether it may show, the FunctionInfo
 * menu data and a lazily created GlobalFloatView. The first show or resumeFloatView call after a
 * role id exists only runs init, which loads the show flag and the cached FunctionInfo. Each later
 * call shows the button on the UI thread when canShowFloatView allows it. saveInfoAndShow parses a
 * server reply, caches its function info and calls show. destroy drops the view and the data and
 * clears initialized, so the next call initializes again.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.BaseManager;
import com.lanrato.riversdk.core.FloatWindowManager;
import com.lanrato.riversdk.core.DownloadManager;
import com.lanrato.riversdk.core.FloatMenuListener;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.floatview.FloatMenuHandler;
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog;
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView;
import com.lanrato.riversdk.global.AccountCacheManager;

import org.json.JSONObject;

public class FloatViewManager extends BaseManager {
    public static final String LOG_TAG = "FloatViewManager";
    /**
     * 设置是否显示浮层
     */
    public void setShowFloatView(boolean showFloatView) {
        this.showFloatView = showFloatView;
    }

    /**
     * 获取功能列表信息
     */
    public FunctionInfo getFunctionInfo(){
        return functionInfo;
    }

    /**
     * 设置功能列表信息
     */
    public void setFunctionInfo(FunctionInfo functionInfo) {
        this.functionInfo = functionInfo;
    }

    /**
     * getInstance reads this outside the lock and assigns it inside the lock exactly once.
     */
    private volatile static FloatViewManager instance;
    /**
     * 是否显示浮层
     */
    private boolean showFloatView = true;
    public boolean isCloseUntilNextOpen() {
        return closeUntilNextOpen;
    }

    public void setCloseUntilNextOpen(boolean closeUntilNextOpen) {
        this.closeUntilNextOpen = closeUntilNextOpen;
    }

    /**
     * 是否关闭，到下次打开
     */
    private boolean closeUntilNextOpen = false;
    private FloatWindowManager permissionHelper;
    private boolean initialized = false;

    /**
     * Set to true just before the permission dialog opens; the confirm and cancel callbacks set it
     * back to false.
     */
    private boolean permissionDialogShowing = false;

    /**
     * 浮层菜单处理
     */
    private static FloatMenuListener presenter = new FloatMenuHandler();

    private GlobalFloatView floatView;
    /**
     * Only ever set to true, so the "show_window" statistic is sent once for the life of this
     * singleton, even across destroy.
     */
    private boolean trackedShow;
    private FunctionInfo functionInfo;

    private FloatViewManager() {
    }

    /**
     * 单例实现
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Confirming asks permissionHelper, which init creates, to request the permission; "never
     * show" stores a flag through AccountCacheManager.
     */
    private void showPermissionDialog(final Activity activity) {
        GlobalApplyPermissionDialog dialog = new GlobalApplyPermissionDialog(activity, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                permissionDialogShowing = false;
                //申请权限
                permissionHelper.requestPermission(activity);
            }

            @Override
            public void onCancel() {
                permissionDialogShowing = false;
            }

            @Override
            public void onNeverShow() {
                AccountCacheManager.getInstance().setFloatViewNeverShow(activity.getApplicationContext(), true);
            }
        });
        dialog.show();
    }


    /**
     * Activity.onResume 时调用
     */
    public void resumeFloatView(Activity activity) {
        LogHelper.i(LOG_TAG,"onResume");
        String userId = UserInformation.getInstance().getRoleId();
        // With no role id, no role has been reported yet, so nothing is initialized or shown.
        if (TextUtils.isEmpty(userId)){
            return;
        }
        // The first call only initializes; the button first appears on the next resume or show.
        if (!isInitialized()) {
            initialized = true;
            init(activity.getApplicationContext());
        }else{
            //进入游戏界面，应该显示浮层
            showFloatView(activity,false);
        }
    }

    /**
     * 是否已经初始化过，可以调用show方法了
     */
    public boolean isInitialized() {
        return initialized;
    }

    public boolean isShowFloatView() {
        return showFloatView;
    }

    private void createFloatView(Activity activity) {
        // Builds the view at most once, while floatView is null, and tracks the creation event
        // only at that moment.
        if (CommonUtils.isValidActivity(activity)&&floatView==null && functionInfo != null) {
            floatView = new GlobalFloatView(activity, functionInfo);
            //埋点：显示浮层,悬浮球即表示显示浮层
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview");
        }
    }
    /**
     * 主动隐藏浮层，接口调用端主动调用
     */
    public void hideFloatView(Activity activity){
        hide(activity);
    }

    /**
     * 展示申请权限弹窗
     *
     * @param activity
     */
    private void requestFloatPermission(final Activity activity) {
        permissionDialogShowing = true;
        showPermissionDialog(activity);
    }


    /**
     * 展示浮层
     */
    @Override
    public void show(Activity activity) {
        LogHelper.i(LOG_TAG,"show");
        String userId = UserInformation.getInstance().getRoleId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // Uses the same gate as resumeFloatView: the first call that has a role id only runs init.
        if (!isInitialized()) {
            initialized = true;
            init(activity.getApplicationContext());
        } else {
            showFloatView(activity,true);
        }
    }

    @Override
    public void init(Context context) {
        LogHelper.i(LOG_TAG,"init");
        permissionHelper = new FloatWindowManager(context.getApplicationContext());
        // Reads the bundle value under "RiverSDK.ShowFloatView", with true as the fallback, and
        // overwrites any value set earlier through setShowFloatView.
        showFloatView = SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.ShowFloatView", true);
        // Restores the menu data that saveInfoAndShow cached, so the button can appear without a
        // new server reply.
        functionInfo = AccountCacheManager.getInstance().getFloatViewFunInfo(context.getApplicationContext());
        initialized = true;
    }


    /**
     * 已废弃
     */
    @Deprecated
    public void fetchFunctionList(final Activity activity) {
        if (presenter != null) {
            presenter.getFunctionList(activity.getApplicationContext(), new ResultCallback<FunctionInfo>() {
                @Override
                public void onSuccess(int statusCode, FunctionInfo result) {
                    functionInfo = result;
                    show(activity);
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    LogHelper.w(LOG_TAG, "getFunctionList onFailure statusCode = " + statusCode + " msg = " + msg);
                }

                @Override
                public void onError(int statusCode, String msg) {
                    LogHelper.e(LOG_TAG, "getFunctionList onError msg = " + msg);
                }
            });
        }
    }

    public void saveInfoAndShow(Activity activity, RoleData roleData, JSONObject jsonFunctionInfo) {
        LogHelper.d("GlobalFloatViewManager", "saveInfoAndShow activity=" + activity+" roleData="+roleData+" jsonFunctionInfo="+jsonFunctionInfo);
        if(jsonFunctionInfo == null){
            return;
        }
        try {
            // optInt yields 0 for a missing "result", so that reply lands in the logging branch;
            // only result == 1 is handled.
            int result = jsonFunctionInfo.optInt("result");
            String msg = jsonFunctionInfo.optString("msg");
            int code = jsonFunctionInfo.optInt("code");
            if (result == 1) {
                String jsonData = jsonFunctionInfo.optString("data");
                // "data" holds a JSON string that Gson parses into FunctionInfo; a parse exception
                // jumps to the catch and skips show.
                functionInfo = GsonProvider.getInstance().fromJson(jsonData, FunctionInfo.class);
                if (functionInfo != null) {
                    // Caches both the URL and the whole object, so a later init can reload them.
                    AccountCacheManager.getInstance().setFloatViewUrl(activity.getApplicationContext(),functionInfo.getSdk_url());
                    AccountCacheManager.getInstance().setFloatViewFunInfo(activity.getApplicationContext(), functionInfo);
                }
                this.roleData = roleData;
                // show still runs when Gson returned null, and canShowFloatView then keeps the
                // button hidden.
                show(activity);
            } else {
                LogHelper.d(LOG_TAG, "saveInfoAndShow code="+code+" msg="+msg);
            }
        } catch (Exception e) {
            LogHelper.w(LOG_TAG, "saveInfoAndShow parse jsonData error!!");
        }
    }

    private void showFloatView(final Activity activity, boolean isLoginSuccess) {
        // A true result means functionInfo is non-null here, which createFloatView needs before it
        // builds the view inside the runnable.
        boolean isShow = canShowFloatView();
        LogHelper.w(LOG_TAG, "showFloatView isShow = " + isShow);
        if (isShow && CommonUtils.isValidActivity(activity)) {
            // 在UI线程创建并显示浮层
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createFloatView(activity);
                    floatView.setFunctionInfo(functionInfo);
                    floatView.show();
                    floatView.setShowing(true);
                    if (!trackedShow) {
                        presenter.statisticClick(activity, "1", "显示浮层", "show_window");
                        trackedShow = true;
                    }
                }
            });
        }
    }

    /**
     * 判断是否能显示浮层按钮
     *
     * @return true 显示浮层按钮
     */
    private boolean canShowFloatView() {
        // Example: sdk_state "0" hides the button; any other state, null included, passes when
        // showFloatView is true, closeUntilNextOpen is false and the list has at least one entry.
        return isShowFloatView() && !isCloseUntilNextOpen() &&//没有关闭，或者没有关闭到下次有打开
                functionInfo != null && !"0".equals(functionInfo.getSdk_state()) &&
                functionInfo.getFunction_lists() != null && functionInfo.getFunction_lists().size() != 0;
    }

    /**
     * 隐藏浮层
     */
    @Override
    public void hide(Activity activity) {
        LogHelper.i(LOG_TAG,"hide");
        // With no view created there is nothing to hide; the change runs on the UI thread.
        if (floatView != null && CommonUtils.isValidActivity(activity)) {
            //ui线程，刷新ui
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatView.hide();
                    floatView.setShowing(false);
                }
            });

        }
    }

    /**
     * 下载浮层资源
     *
     * @param activity
     * @param needShow 下载完成后是否直接显示
     */
    public void downloadAndShow(final Activity activity, final boolean needShow) {
        // Does nothing without function info; when needShow is set, show runs after the download
        // finishes whether or not it succeeded, and the success flag is only logged.
        if (functionInfo != null) {
            DownloadManager.getInstance().download(activity.getApplicationContext(), functionInfo, new DownloadManager.DownloadCallback() {
                @Override
                public void onFinished() {
                    LogHelper.e(LOG_TAG, "download onFinished!");
                    LogHelper.e(LOG_TAG, "download mSuccessFlag=" + DownloadManager.getInstance().isSuccess());
                    if (needShow) {
                        show(activity);
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        LogHelper.i(LOG_TAG,"destroy");
        if (floatView != null) {
            floatView.hide();
            floatView.setShowing(false);
            floatView.destory();//销毁悬浮球对象
        }
        roleData = null;
        floatView = null;
        functionInfo = null;
        // Clearing this makes the next show or resume run init again, which reloads the flag and
        // the cached function info.
        initialized = false;
    }
}
