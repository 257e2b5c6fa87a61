/*
 * Runs a Google sign-in or sign-out flow in a titleless activity. onCreate reads the orientation
 * and server client id extras, then gives this activity to GoogleLoginApi as both its
 * connection-failed and connection callbacks. The lifecycle methods pass onStart, onStop,
 * onDestroy and activity results on to that object. The first onConnected starts signIn or
 * signOut, as chosen by the REQUEST_CODE extra, and failures and suspensions go back through
 * GoogleLoginApi.onConnectionFailed.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FixOrientationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    public static final String TAG = GoogleActivity.class.getSimpleName();

    /**
     * Intent extra key that selects the action; when the extra is absent, onConnected treats the
     * launch as REQUEST_GOOGLE_SIGNIN.
     */
    public static final String  REQUEST_CODE = "REQUEST_CODE";
    public static final int REQUEST_GOOGLE_SIGNIN = 60000;
    public static final int REQUEST_GOOGLE_SIGNOUT = 60001;

    public static final String SERVER_CLIENT_ID = "SERVER_CLIENT_ID";

    public static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";


    private GoogleLoginApi googleLoginApi = null;

    /**
     * The first onConnected flips this from false to true, so a later reconnect on the same
     * activity does not start a second sign-in or sign-out.
     */
    private AtomicBoolean resolveStatus = new AtomicBoolean(false);


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        if (googleLoginApi != null) {
            googleLoginApi.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // compareAndSet succeeds only on the first call and returns false on every later one, so
        // the dispatch below runs at most once per activity instance.
        boolean flag = resolveStatus.compareAndSet(false, true);
        if (flag == false) {
            return;
        }

        if (googleLoginApi == null) {
            return;
        }

        Intent intent = getIntent();
        // A value other than 60000 or 60001 matches neither branch, so nothing is started.
        int type = intent.getIntExtra(REQUEST_CODE, REQUEST_GOOGLE_SIGNIN);

        if (type == REQUEST_GOOGLE_SIGNIN) {
            googleLoginApi.signIn(this);
        } else if (type == REQUEST_GOOGLE_SIGNOUT) {
            googleLoginApi.signOut(this);
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogHelper.i(TAG, "onConnectionFailed");

        if (googleLoginApi != null) {
            googleLoginApi.onConnectionFailed(this, result.getErrorCode(), result);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

        if (googleLoginApi != null) {
            // The suspension cause is passed in the error-code slot with a null ConnectionResult,
            // so the receiving method must accept null there.
            googleLoginApi.onConnectionFailed(this, cause, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.i(TAG, "onCreate");
        // Window features must be requested before content is set, so this call comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FixOrientationUtil.FixOrientionBug(this);
        super.onCreate(savedInstanceState);

        //设置屏幕方向
        int orientation = getIntent().getIntExtra(SCREEN_ORIENTATION, 1);
        // A missing extra defaults to 1, which falls into the default branch and locks the screen
        // to sensor landscape.
        setScreenOrientation(orientation);

        DisPlayUtil.hideNavigationBar(this);

        String serverClientId = getIntent().getStringExtra(SERVER_CLIENT_ID);
        googleLoginApi = new GoogleLoginApi();
        googleLoginApi.init(this, serverClientId, this, this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        super.onDestroy();
        if (googleLoginApi != null) {
            googleLoginApi.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        LogHelper.i(TAG, "onStart");
        super.onStart();
        if (googleLoginApi == null) {
            return;
        }
        googleLoginApi.onStart();
    }

    @Override
    protected void onStop() {
        LogHelper.i(TAG, "onStop");
        super.onStop();
        if (googleLoginApi == null) {
            return;
        }
        googleLoginApi.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the navigation bar again on each focus gain, on top of the single call in
        // onCreate.
        if (hasFocus) {
            DisPlayUtil.hideNavigationBar(getWindow());
        }
    }

    protected void setScreenOrientation(int orientation){
        // Maps the extra to an orientation: -1 leaves it unchanged, 0 is unspecified, 2 is sensor
        // portrait, 3 is full sensor, and any other value, 1 included, is sensor landscape.
        switch (orientation) {
            case -1:
                // 保持当前方向
                break;

            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;

            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;

            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;

            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }
}
