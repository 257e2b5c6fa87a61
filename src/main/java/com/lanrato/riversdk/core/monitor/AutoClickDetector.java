package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records where taps land on a view so that auto-clickers can be spotted: a person never hits the
 * same pixel again and again, a script does. reportTapPoints sends the recorded taps (with the
 * largest number of taps on one point) and starts over. The touch itself is never consumed.
 */
public class AutoClickDetector {

    /**
     * Rule: this class never consumes the touch, and a report is made only when reportTapPoints is
     * called.
     */
    public static final String TAG = "AutoClickDetector";
    /**
     * This many taps on one exact point mark the taps as suspect.
     */
    public static final int SUSPECT_REPEATS = 3;
    /**
     * Caps memory between reports. Taps after the hundredth are dropped until reportTapPoints
     * clears the list.
     */
    private static final int MAX_POINTS = 100;

    private final String page;
    private final List<String> points = new ArrayList<>();
    private View targetView;

    public AutoClickDetector(Activity activity) {
        this.page = activity == null ? "" : activity.getClass().getName();
    }

    public void setTargetView(View view) {
        this.targetView = view;
    }

    /**
     * Records a tap (finger down) inside the target view, in its own coordinates; returns false so
     * the touch goes on as usual.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null || event.getActionMasked() != MotionEvent.ACTION_DOWN || targetView == null) {
            return false;
        }
        Rect rect = new Rect();
        // A view that is off screen or not laid out has no visible rect, so taps on it are not
        // recorded.
        if (!targetView.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Raw coordinates are on screen, like the global visible rect. The stored point is made
        // relative to the view, so the same spot gives the same string wherever the view sits. For
        // example, raw (310, 520) in a rect starting at (300, 500) is stored as "10,20".
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (!rect.contains(x, y)) {
            return false;
        }
        synchronized (points) {
            if (points.size() < MAX_POINTS) {
                points.add((x - rect.left) + "," + (y - rect.top));
            }
        }
        return false;
    }

    public void reportTapPoints() {
        List<String> taps;
        synchronized (points) {
            if (points.isEmpty()) {
                return;
            }
            // The copy is taken and the list cleared under one lock, so a tap that arrives while
            // counting goes into the next report.
            taps = new ArrayList<>(points);
            points.clear();
        }
        Map<String, Integer> counts = new HashMap<>();
        int maxRepeats = 0;
        for (String point : taps) {
            Integer count = counts.get(point);
            count = count == null ? 1 : count + 1;
            counts.put(point, count);
            // For example, "10,20;10,20;10,20;5,7" gives count 4 and maxRepeats 3, so suspect is
            // "1".
            maxRepeats = Math.max(maxRepeats, count);
        }
        StringBuilder builder = new StringBuilder();
        for (String point : taps) {
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(point);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("points", builder.toString());
        params.put("count", String.valueOf(taps.size()));
        params.put("maxRepeats", String.valueOf(maxRepeats));
        params.put("suspect", maxRepeats >= SUSPECT_REPEATS ? "1" : "0");
        LogHelper.d(TAG, "reportTapPoints count=" + taps.size() + " maxRepeats=" + maxRepeats);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "tap_points", params);
    }
}
