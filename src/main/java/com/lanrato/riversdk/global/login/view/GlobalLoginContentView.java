/*
 * Hosts the SDK login screen as a full-screen, dimmed overlay whose inner frame shows one page at
 * a time, either the login page or the register page. Pages are created lazily by the nested
 * factory and found again by their tag. showView switches between them by hiding the previous page
 * and recording the new one on a back stack with no duplicates. Back presses pop that stack and
 * reshow the page below, or close the login activity through the presenter when the stack is
 * empty. Activity lifecycle calls are forwarded only to the page currently showing, and touches go
 * to an auto-click detector that watches the container.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.AutoClickDetector;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.global.GlobalLoginManager;
import com.lanrato.riversdk.global.LoginPresenter;

import java.util.Stack;

import org.json.JSONObject;

public class GlobalLoginContentView extends IView {

	public static final String TAG = "GlobalLoginContentView";
	public static final String LOGIN_FAIL_INFO = "LOGIN_FAIL_INFO";
	private RelativeLayout rlContainer;
	private ImageView ivSdkIcon;
	private ImageView ivSdkLogo;
	private FrameLayout flContentView;
	private IView showingView;
	/**
	 * Back history of shown pages; each page appears at most once, with the most recently shown
	 * page on top.
	 */
	private Stack<IView> viewStack = new Stack<IView>();
	private ViewFactory viewFactory = new ViewFactory();
	private LoginPresenter presenter;
	
	
    private AutoClickDetector autoClickDetector;
	/**
	 * Maps a page tag to a new page bound to the shared presenter; an unknown tag yields null,
	 * which addChild ignores.
	 */
	private class ViewFactory {

		/**
		 * 创建视图
		 * @param tag 视图标签
		 * @return 所创建的登录视图
		 */
		public IView createLoginView(String tag) {
			if ("GlobalLoginView".equals(tag)) {
				return GlobalLoginView.newInstance(getActivity(), presenter);
			} else if ("GlobalRegisterView".equals(tag)) {
				return GlobalRegisterView.newInstance(getActivity(), presenter);
			}
			
			return null;
		}
	}

	public GlobalLoginContentView(Activity activity) {
		super(activity);
		// The presenter must exist before initView runs, because the default page built there
		// receives it.
		presenter = new LoginPresenter(this);
		initView();
	}
	
	public GlobalLoginContentView(Activity activity, Bundle bundle) {
		super(activity, bundle);
		presenter = new LoginPresenter(this);
		initView();
	}

	private void addDefaultView() {
		this.showLoginView();
	}

	private void initView() {
		ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutParams flParams = (LayoutParams) params;
		flParams.gravity = Gravity.CENTER;
		this.setLayoutParams(params);
		// #80000000 is black at about half opacity, which dims the screen behind the login panel.
		setBackgroundColor(Color.parseColor("#80000000"));

		inflate(mActivity, ResourceUtils.getLayoutId(mActivity,"g1_sdk_login_content_view_layout"), GlobalLoginContentView.this);

		rlContainer = findViewById(ResourceUtils.getResourceId(getContext(), "rl_container"));
		ivSdkIcon = findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_icon"));
		ivSdkLogo = findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_logo"));
		flContentView = findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));
		
		modifySDKRes();
		// When the host sets RiverSDK.HideSDKLogo to true, only the icon is hidden; INVISIBLE
		// keeps its space so the layout does not shift.
		boolean hideSdkLogoFlag = SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.HideSDKLogo", false);
		if (hideSdkLogoFlag) {
			ivSdkIcon.setVisibility(View.INVISIBLE);
		}
		
		this.setTag(TAG);
		// Shows the login page first, so that page sits at the bottom of the back stack.
		addDefaultView();

		autoClickDetector = new AutoClickDetector(mActivity);
		autoClickDetector.setTargetView(rlContainer);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's return value decides whether this view consumes the touch.
				return autoClickDetector.onTouchEvent(event);
			}
		});
		//判断展示登陆错误提示对话框要不要出
		showLoginErrorDialogIfNeed();
	}

	private void modifySDKRes() {
		if (ivSdkIcon != null) {
			ivSdkIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "g1_sdk_icon"));
		}
		if (ivSdkLogo != null) {
			ivSdkLogo.setImageResource(ResourceUtils.getDrawableId(getActivity(), "g1_sdk_default_logo"));
		}
	}

    /**
     * 登录错误提示对话框
     */
	private void showLoginErrorDialogIfNeed() {
		// The dialog appears only when EXTRA_DATA holds a LOGIN_FAIL_INFO JSON string with
		// NEED_POPUP equal to 1; malformed JSON is only printed.
		Bundle extraData = mBundle.getBundle("EXTRA_DATA");
		if(extraData != null) {
			String loginFailInfo = extraData.getString(LOGIN_FAIL_INFO);
			if(loginFailInfo == null) {
				return;
			}
			try {
				JSONObject json = new JSONObject(loginFailInfo);
				// optInt returns 0 for a missing key, so an absent NEED_POPUP means no popup.
				int needPopup = json.optInt("NEED_POPUP");
				String msg = json.optString("msg");
				if (needPopup == 1) {
					String url = json.optString("POPUP_BTN_URL");
					String text = json.optString("POPUP_BTN_TEXT");
					GlobalLoginManager.showLoginErrorDialog(mActivity, msg, text, url);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addChild(IView view) {
		if(view != null) {
			flContentView.addView(view);
		}
		
	}
	
	public void addChild(IView view, LayoutParams params) {
		// Nothing is added unless both the view and the params are non-null.
		if (view != null && params != null) {
			flContentView.addView(view, params);
		}
	}
	
	public void removeChild(View view) {
		if (view != null) {
			flContentView.removeView(view);
		}
	}

	public View findChild(String tag) {
		View view = null;
		// When StringUtils treats the tag as empty, null is returned without a search.
		if (StringUtils.isNotEmpty(tag)) {
			view = flContentView.findViewWithTag(tag);
		}
		
		return view;
	}
	
	public void showLoginView() {
		View view = findChild("GlobalLoginView");
		// Reuses a page already found by its tag, so repeated calls do not add a second copy.
		if (view == null) {
			view = viewFactory.createLoginView("GlobalLoginView");
			addChild((IView)view);
		}
		
		showView("GlobalLoginView");
	}
	
	public void showRegisterView() {
		View view = findChild("GlobalRegisterView");
		if (view == null) {
			view = viewFactory.createLoginView("GlobalRegisterView");
			addChild((IView)view);
		}
		
		showView("GlobalRegisterView");
	}
	
	public void showView(String tag) {
		View view = findChild(tag);
		// Showing the page already on screen does nothing and leaves the stack order unchanged; an
		// unknown tag is ignored as well.
		if (view != null && !view.equals(showingView)) {
			if (showingView != null) {
				showingView.setVisibility(View.GONE);
			}
			
			view.setVisibility(View.VISIBLE);
			showingView = (IView)view;
			putView2Stack(showingView);
		}
	}
	
	public void putView2Stack(IView view) {
		// Removing before adding moves an existing entry to the top: with [login, register],
		// showing login gives [register, login].
		if (viewStack.contains(view)) {
			viewStack.remove(view);
		}
		viewStack.add(view);
	}
	
	public IView popViewFormStack() {
		IView view = null;
		if (!viewStack.empty()) {
			view = viewStack.pop();
		}
		
		return view;
	}

	public IView peekViewFormStack() {
		IView view = null;
		if (!viewStack.empty()) {
			view = viewStack.peek();
		}
		
		return view;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (showingView != null) {
			showingView.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Activity activity) {
		if (showingView != null) {
			showingView.onCreate(activity);
		}
	}

	@Override
	public void onClick(View view) {
		RiverDataMonitor.getInstance().trackViewClick(this,view);
	}
	
	@Override
	public void onRestart(Activity activity) {
		if (showingView != null) {
			showingView.onRestart(activity);
		}
	}

	@Override
	public void onStart(Activity activity) {
		if (showingView != null) {
			showingView.onStart(activity);
		}
	}

	@Override
	public void onStop(Activity activity) {
		if (showingView != null) {
			showingView.onStop(activity);
			// Tap points are reported only when a page is showing.
			autoClickDetector.reportTapPoints();
		}
	}

	@Override
	public void onResume(Activity activity) {
		if (showingView != null) {
			showingView.onResume(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		if (showingView != null) {
			showingView.onPause(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (showingView != null) {
			showingView.onDestroy(activity);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The top of the stack is the current page, so it is popped and the page beneath is shown.
		// For example, [login, register] pops register and shows login, which putView2Stack moves
		// to the top to leave [login]; a second back empties the stack and finishes the activity.
		popViewFormStack();
		IView view = peekViewFormStack();
		if (view != null) {
			// Each stacked page must carry a tag that findChild can match, because the page is
			// looked up again by that tag.
			String tag = view.getTag().toString();
			showView(tag);
		} else { //取消Sdk登录，关闭SDK            
			if(presenter != null){
				presenter.finishActivity(getActivity());
			}
		}
	}
}
