package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.core.ApplicationBase;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.core.net.DnsManager;
import com.lanrato.riversdk.global.ServerUrls;

/**
 * 接入SDK之前，先进行GlobalSDKApplication初始化，
 * 需要在 AndroidManifest.xml 中将此Application 配置上
 * 也可将更多初始化移植到此
 */
public class GlobalSDKApplication extends ApplicationBase {

    public static final String TAG = "GlobalSDKApplication";

    /**
     * The order matters here. The app context is stored first, then network monitoring starts,
     * then DNS resolution.
     */
    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initDebug(context, "RiverSDK_GLOBAL");

        // 初始化全局变量
        SdkInformation.getInstance().setAppContext(context);

        // 检测网络状态
        NetworkStateManager.getInstance().init(context);

        // DNS解析
        DnsManager.getInstance().addHosts(ServerUrls.getServerUrls());
        // The server URLs must be set before init, so resolution begins with the full list.
        DnsManager.getInstance().init(context);
    }
}
