/*
 * Keeps one floating ball in the activity's content view. show inflates and attaches it on its
 * first successful call, then refreshes the icon and red point from the FunctionInfo through
 * FloatMenuHandler. hide only sets it to GONE, while destory detaches it and stops the size
 * watcher. All view work is posted to the activity's UI thread, so these methods may be called
 * from any thread. The touch listener tells taps from drags by the touch slop. A drag moves the
 * ball with place, and release snaps it with stickToEdge, which saves x and y. restorePosition
 * reads them back after the first layout and whenever the content changes size.
 */
package com.lanrato.riversdk.global.floatview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.FloatMenuListener;
import com.lanrato.riversdk.core.FloatViewConstants;
import com.lanrato.riversdk.core.ViewSizeChangedListener;
import com.lanrato.riversdk.core.ViewSizeWatcher;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.global.floatview.FloatMenuHandler;

/**
 * The floating menu ball, laid over the game activity's content. It shows the configured icon and
 * a red point while a menu entry has something unread; a tap opens the game helper, a drag moves
 * it, and on release it sticks to the nearer side edge. The last place is kept in preferences and
 * the ball is kept on screen when the content changes size (rotation).
 */
public class GlobalFloatView {
    public static final String TAG = "GlobalFloatView";

    private final Activity activity;
    /**
     * The handler decides whether the red point shows and opens the game helper on a tap.
     */
    private final FloatMenuListener presenter = new FloatMenuHandler();
    private FunctionInfo functionInfo;
    private boolean showing;

    private ViewGroup container;
    private View ballView;
    private ImageView ivIcon;
    private View ivRedPoint;
    private ViewSizeWatcher sizeWatcher;
    /**
     * This holds the last icon URL given to Glide, so refresh does not reload the same icon on
     * every show.
     */
    private String loadedIconUrl;

    public GlobalFloatView(Activity activity, FunctionInfo functionInfo) {
        this.activity = activity;
        this.functionInfo = functionInfo;
    }

    /**
     * A new info takes effect at the next show, the only caller of refresh.
     */
    public void setFunctionInfo(FunctionInfo functionInfo) {
        this.functionInfo = functionInfo;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Adds the ball to the activity's content the first time, then makes it visible with the
     * current icon and red point.
     */
    public void show() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When attach fails, ballView stays null, so a later show tries again.
                if (ballView == null && !attach()) {
                    return;
                }
                refresh();
                ballView.setVisibility(View.VISIBLE);
                // bringToFront keeps the ball above views added to the content after it.
                ballView.bringToFront();
            }
        });
    }

    public void hide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ballView != null) {
                    ballView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Takes the ball off the screen for good and stops watching the content's size.
     */
    public void destory() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sizeWatcher != null) {
                    sizeWatcher.dispose();
                    sizeWatcher = null;
                }
                if (ballView != null && container != null) {
                    container.removeView(ballView);
                }
                // Clearing both fields makes a later show attach a fresh ball.
                ballView = null;
                container = null;
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    private boolean attach() {
        // android.R.id.content is the activity's content frame, a FrameLayout, which is why
        // FrameLayout.LayoutParams are used below.
        container = activity.findViewById(android.R.id.content);
        int layoutId = ResourceUtils.getLayoutId(activity, "g1_sdk_float_view");
        // A resource id of 0 means the layout was not found.
        if (container == null || layoutId == 0) {
            LogHelper.w(TAG, "attach: no content view or layout, the ball is not shown");
            container = null;
            return false;
        }
        // Inflating without attaching lets addView give the ball its own wrap-content parameters.
        ballView = LayoutInflater.from(activity).inflate(layoutId, container, false);
        ivIcon = ballView.findViewById(ResourceUtils.getResourceId(activity, "iv_float_icon"));
        ivRedPoint = ballView.findViewById(ResourceUtils.getResourceId(activity, "iv_red_point"));
        container.addView(ballView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setupTouch();

        // When the content's size changes, for example on rotation, the watcher calls
        // restorePosition so the ball stays on screen.
        sizeWatcher = new ViewSizeWatcher(container);
        sizeWatcher.setListener(new ViewSizeChangedListener() {
            @Override
            public void onViewSizeChanged(View view, int width, int height) {
                restorePosition();
            }
        });
        sizeWatcher.setup();
        // the first place needs the ball's own size, known after its first layout
        ballView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself, so only the first layout positions the ball. Later
                // layouts, such as after the icon loads, do not move it back.
                v.removeOnLayoutChangeListener(this);
                restorePosition();
            }
        });
        return true;
    }

    private void refresh() {
        if (ivRedPoint != null) {
            ivRedPoint.setVisibility(presenter.hasRedPoint(functionInfo) ? View.VISIBLE : View.GONE);
        }
        String iconUrl = functionInfo == null ? null : functionInfo.getSdk_icon();
        // An empty URL keeps whatever drawable the layout already shows.
        if (ivIcon != null && !TextUtils.isEmpty(iconUrl) && !iconUrl.equals(loadedIconUrl)) {
            loadedIconUrl = iconUrl;
            // The application context ties Glide's request to the application rather than to the
            // activity.
            Glide.with(activity.getApplicationContext()).load(iconUrl).into(ivIcon);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouch() {
        // The touch slop is the distance in pixels a finger must travel before a touch counts as a
        // drag rather than a tap.
        final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        ballView.setOnTouchListener(new View.OnTouchListener() {
            // The raw screen position of the finger and the ball's position at touch-down are
            // stored. Each move adds the finger's offset to the ball's start, so the ball follows
            // the finger wherever it was grabbed.
            private float downRawX;
            private float downRawY;
            private float downX;
            private float downY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downX = v.getX();
                        downY = v.getY();
                        dragging = false;
                        // Consuming the down event is what makes the later MOVE and UP events
                        // arrive here.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at raw (100, 300) with the ball at (0, 250), then a move
                        // to (160, 320), gives dx 60 and dy 20. With a slop of 16 this starts a
                        // drag, and the ball is placed at (60, 270).
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;
                        // Once set, dragging stays true until the next down, so small later
                        // movements still move the ball.
                        if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                            dragging = true;
                        }
                        if (dragging) {
                            place(downX + dx, downY + dy);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            stickToEdge();
                        } else {
                            // A release that never passed the slop counts as a click.
                            onBallClick();
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture snaps a dragged ball to the edge but never counts as
                        // a click.
                        if (dragging) {
                            stickToEdge();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void onBallClick() {
        LogHelper.d(TAG, "onBallClick");
        if (functionInfo != null) {
            presenter.openGameHelper(activity, functionInfo);
        }
    }

    /**
     * Moves the ball to (x, y), kept inside the container.
     */
    private void place(float x, float y) {
        if (ballView == null || container == null) {
            return;
        }
        // Example: a container 1080 wide with a ball 120 wide gives maxX 960, so place(1000, y)
        // puts the ball at 960. If the ball is wider than the container, maxX is 0.
        float maxX = Math.max(0, container.getWidth() - ballView.getWidth());
        float maxY = Math.max(0, container.getHeight() - ballView.getHeight());
        ballView.setX(Math.max(0, Math.min(x, maxX)));
        ballView.setY(Math.max(0, Math.min(y, maxY)));
    }

    private void stickToEdge() {
        if (ballView == null || container == null) {
            return;
        }
        float centerX = ballView.getX() + ballView.getWidth() / 2f;
        // The ball's center decides the side. A ball at x 500 and width 120 in a 1080-wide
        // container has center 560, which is past 540, so it goes to x 960.
        float x = centerX < container.getWidth() / 2f ? 0 : container.getWidth() - ballView.getWidth();
        place(x, ballView.getY());
        // The saved x is always an edge value: 0 for the left, or the right-edge position at the
        // current width.
        PrefsUtils.putInt(activity, FloatViewConstants.SP_STORAGE_NAME, FloatViewConstants.LAST_X_POSITION_KEY, (int) ballView.getX());
        PrefsUtils.putInt(activity, FloatViewConstants.SP_STORAGE_NAME, FloatViewConstants.LAST_Y_POSITION_KEY, (int) ballView.getY());
    }

    /**
     * Puts the ball where it was last left (a quarter down the left edge the first time).
     */
    private void restorePosition() {
        // Before layout the sizes are zero, and placing then would pin the ball at 0. The layout
        // and size callbacks call again once sizes are known.
        if (ballView == null || container == null || container.getHeight() == 0 || ballView.getWidth() == 0) {
            return;
        }
        int x = PrefsUtils.getInt(activity, FloatViewConstants.SP_STORAGE_NAME, FloatViewConstants.LAST_X_POSITION_KEY, 0);
        // A default of -1 marks that no place has been saved yet.
        int y = PrefsUtils.getInt(activity, FloatViewConstants.SP_STORAGE_NAME, FloatViewConstants.LAST_Y_POSITION_KEY, -1);
        if (y < 0) {
            y = container.getHeight() / 4;
        }
        // the ball rests on an edge: 0 is the left one, anything else the right one, whatever the
        // width is now
        if (x > 0) {
            // The full width is passed and place clamps it. For example, x 960 saved in portrait,
            // with a landscape width of 2000 and a ball 120 wide, ends at 1880.
            x = container.getWidth();
        }
        // place also clamps y, so a saved y below the new height moves the ball to the bottom
        // edge.
        place(x, y);
    }
}
