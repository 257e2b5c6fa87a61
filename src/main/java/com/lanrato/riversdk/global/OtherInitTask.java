/*
 * Background init task that starts the remaining services once configuration is in place. It
 * covers login, purchase history, the web interceptor, resupply, error dialog settings, UI monitor
 * exclusions, chunked requests, job service, the privacy-aware sdkInit request, social share
 * strategies, a SafetyNet attestation request, a Play license check and version tracking. Each
 * step runs once, in order, on the thread executing the task.
 */
package com.lanrato.riversdk.global;

import android.content.Context;
import android.os.Process;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.ErrorMessageParser;
import com.lanrato.riversdk.core.jobservice.JobServiceManager;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.DeviceEnviromentDetector;
import com.lanrato.riversdk.core.monitor.PlayLicensingChecker;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.monitor.utils.SDKVersionReporter;
import com.lanrato.riversdk.core.net.chunks.ChunkRequestManager;
import com.lanrato.riversdk.core.ResupplyManager;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.award.AltSocialShareHandler;
import com.lanrato.riversdk.core.share.reward.FacebookRewardShareHandler;
import com.lanrato.riversdk.core.share.award.SocialShareHandler;
import com.lanrato.riversdk.core.share.platform.FacebookShareHandler;
import com.lanrato.riversdk.core.share.platform.KakaoShareStrategy;
import com.lanrato.riversdk.core.share.platform.LineShareStrategy;
import com.lanrato.riversdk.core.share.platform.MessengerShareStrategy;
import com.lanrato.riversdk.core.share.platform.TwitterShareStrategy;
import com.lanrato.riversdk.core.RouterInitTask;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.GlobalLoginManager;
import com.lanrato.riversdk.global.GlobalApiUnionManager;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.PrivacyManager;
import com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;

public class OtherInitTask extends RouterInitTask {

    private static final String TAG = "OtherInitTask";
    private Context appContext;
    private GlobalSDKApi sdkApi;

    public OtherInitTask(Context appContext, GlobalSDKApi sdkApi){
        super(TAG);
        // Lowered to background priority, below the default priority CallbackTask uses.
        setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {

        //登录account初始化
        GlobalLoginManager.getInstance().getLoginManager(appContext);

        sdkApi.getPurchaseBusiness().checkPurchaseHistory(appContext);

        // Registers GlobalWebviewInterceptor under the key "global", passing the class rather than
        // an instance.
        sdkApi.initWebInterceptor(appContext, "global", GlobalWebviewInterceptor.class);

        ResupplyManager.getInstance().init(appContext);

        // Reads "RiverSDK.HideErrorDialog" from the config bundle, defaulting to false, so error
        // dialogs stay shown when the key is missing.
        ErrorMessageParser.setHideErrorDialog(SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.HideErrorDialog", false));



        // Builds a one-entry set holding the WelcomeDialog class name and hands it to the data
        // monitor's ignore list for UI shows.
        Set<String> ignoreUIList = new HashSet<>();
        ignoreUIList.add(WelcomeDialog.class.getName());
        RiverDataMonitor.getInstance().addIgoreUIShowList(ignoreUIList);

        WebOperationTrackManager.getInstance().reportExistedOperations();

        // 分块网络请求
        ChunkRequestManager.init(appContext);

        JobServiceManager.getInstance().init(appContext);

        // Sends the sdkInit request, request type 1, with parameters built by PrivacyManager.
        GlobalApiUnionManager.getInstance().initSdk(appContext, PrivacyManager.getInstance().buildRequestParams());

        // 初始化分享策略的Map
        EnumMap socialShareStrategyHashMap = new EnumMap(SocialType.class);
        socialShareStrategyHashMap.put(SocialType.FACEBOOK_TYPE, new FacebookShareHandler());
        socialShareStrategyHashMap.put(SocialType.MESSENGER_TYPE, new MessengerShareStrategy());
        socialShareStrategyHashMap.put(SocialType.TWITTER_TYPE, new TwitterShareStrategy());
        socialShareStrategyHashMap.put(SocialType.KAKAO_TYPE, new KakaoShareStrategy());
        socialShareStrategyHashMap.put(SocialType.LINE_TYPE, new LineShareStrategy());

        EnumMap socialShareRewardStrategyHashMap = new EnumMap(SocialType.class);
        socialShareRewardStrategyHashMap.put(SocialType.FACEBOOK_TYPE, new FacebookRewardShareHandler());
        socialShareRewardStrategyHashMap.put(SocialType.TWITTER_TYPE, new AltSocialShareHandler());
        socialShareRewardStrategyHashMap.put(SocialType.KAKAO_TYPE, new SocialShareHandler());

        // 初始化SocialShareManager的分享策略
        SocialShareManager.getInstance().initShareMaps(socialShareStrategyHashMap, socialShareRewardStrategyHashMap);

        // 集成SafetyNet Attestation检测
        DeviceEnviromentDetector.requestSafetyNetAttestationResult(RiverSDKApplicationProxy.getCurrentActivity(), ResourceUtils.getString(appContext, "google_api_key"));

        // 验证Play应用商店的License
        PlayLicensingChecker.getInstance(appContext).checkAccess();

        // Version tracking is issued last, after all the share setup and check requests above.
        SDKVersionReporter.trackSDKVersion();
    }
}
