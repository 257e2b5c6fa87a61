/*
 * Shows the floating-menu panel, as a list in portrait or a two-column grid in landscape, filled
 * from FloatViewManager's current FunctionInfo without its bind_award entries. While the panel is
 * open, it wraps the registered SWITCH callback so that an account switch closes the panel first
 * and then passes the result on. onDestroy puts the original callback back. Item taps go to a
 * FloatMenuHandler along with the function info and the tapped entry.
 */
package com.lanrato.riversdk.global.floatview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.BaseSDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.FloatMenuListener;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.FullScreenHelper;
import com.lanrato.riversdk.global.floatview.adapter.GameHelperAdapter;
import com.lanrato.riversdk.global.floatview.ItemClickListener;
import com.lanrato.riversdk.global.floatview.FloatMenuHandler;
import com.lanrato.riversdk.global.floatview.EventTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameHelperActivity extends BaseActivity implements ItemClickListener<MenuFunctionInfo> {
    public static final String TAG = GameHelperActivity.class.getSimpleName();
    public static final String EXTRAT_FUNCTION_INFO="EXTRAT_FUNCTION_INFO";
    /**
     * Function type that getData leaves out of the menu.
     */
    public static final String BIND_AWARD = "bind_award";

    private ImageView ivBg;
    private ImageView btnClose;
    private RecyclerView rvFuntions;
    private GameHelperAdapter mAdapter;
    /**
     * List owned by this activity and handed to the adapter; getData fills it before initView
     * creates that adapter.
     */
    private List<MenuFunctionInfo> mList = new ArrayList<>();
    private FloatMenuListener mPresenter;
    private FunctionInfo mFunctionInfo;
    private BaseSDKCallback mSwitchOriginal;
    private SDKCallback mSwitchListener;

    private void getData() {
        mList.clear();
        // Reads the shared singleton; if destroy has cleared it, the list stays empty and no
        // background is loaded.
        FunctionInfo functionInfo = FloatViewManager.getInstance().getFunctionInfo();
        mFunctionInfo = functionInfo;
        if (functionInfo == null) {
            return;
        }

        List<MenuFunctionInfo> lists = functionInfo.getFunction_lists();
        // Copies the item references into mList, so skipping entries here leaves the shared list
        // untouched.
        if (lists != null) { //装进新集合里，防止对原集合数据的修改
            for (MenuFunctionInfo item : lists) {
                if (BIND_AWARD.equals(item.getFUNCTION_TYPE())) {
                    continue;
                }
                mList.add(item);
            }
        }
    }

    // 切换账号后关闭此界面
    private void handleSwtichLoginAccount() {
        // Wraps only when a switch callback is registered; otherwise no listener is set and
        // onDestroy has nothing to restore.
        final BaseSDKCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if (callback != null) {
            SDKCallback listener = new SDKCallback() {
                @Override
                public void onResult(int result, Map<String, String> data) {
                    LogHelper.d(TAG, "handleSwtichLoginAccount GameHelperActivity finish");
                    // Finishes the panel before forwarding, so the original callback runs with
                    // this screen already closing.
                    GameHelperActivity.this.finish();
                    callback.onResult(result, data);
                }
            };
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, listener);
            // Both are kept so that onDestroy can restore the original only if nothing else has
            // replaced the wrapper in the meantime.
            mSwitchOriginal = callback;
            mSwitchListener = listener;
        }
    }

    private void initView() {
        ivBg = (ImageView)findViewById(ResourceUtils.getResourceId(this, "iv_bg"));
        btnClose = (ImageView) findViewById(ResourceUtils.getResourceId(this, "btn_close"));
        rvFuntions = (RecyclerView) findViewById(ResourceUtils.getResourceId(this, "rv_funtions"));

        //点击事件
        mPresenter = new FloatMenuHandler();

        // 屏幕方向适配
        if (DisPlayUtil.isScreenPortrait(this)){
            // The orientation is checked once, at creation, to choose between a single column and
            // a two-column grid.
            rvFuntions.setLayoutManager(new LinearLayoutManager(this));
        } else {
            rvFuntions.setLayoutManager(new GridLayoutManager(this, 2));
        }

        mAdapter = new GameHelperAdapter(this, mList);
        rvFuntions.setAdapter(mAdapter);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                finish();
            }
        });
        mAdapter.setOnItemClickLisnter(this);

        // The background loads through Glide only when the URL is non-empty; otherwise the
        // layout's own image stays.
        if(mFunctionInfo!=null){
        String iv_bg_url = mFunctionInfo.getSdk_bg_url();
            if(!TextUtils.isEmpty(iv_bg_url)){
            Glide.with(getApplicationContext()).load(iv_bg_url).into(ivBg);
        }
     }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "g1_sdk_activity_game_helper"));
        FullScreenHelper.setFullScreen(getWindow());
        // Reports the open event each time the activity is created.
        EventTracker.reportClick(this,"1","打开浮层","open_window");
        //切换账号回调处理
        handleSwtichLoginAccount();

        //本地数据获取
        getData();

        // Must run after getData, because it hands mList to the adapter and reads mFunctionInfo
        // for the background.
        initView();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Restores the original only when the registered switch callback is still this activity's
        // wrapper, so a callback set by someone else after onCreate stays in place.
        if (mSwitchListener != null && SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH) == mSwitchListener) {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, mSwitchOriginal);
        }
        mSwitchListener = null;
        mSwitchOriginal = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from mList, which is not refilled here; its items are the same objects as in
        // FunctionInfo, so changes to their fields do show.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, MenuFunctionInfo t, int pos) {
        LogHelper.i(TAG, "onClick MenuFunctionInfo = " + StringUtils.toJson(t));
        // Passes the mFunctionInfo captured in getData, not a fresh read from FloatViewManager.
        mPresenter.onMenuItemClick(this,mFunctionInfo,t);
    }
}
