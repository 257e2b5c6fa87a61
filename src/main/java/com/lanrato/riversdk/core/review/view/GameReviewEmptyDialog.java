/*
 * Shows a dialog whose content is inflated from a layout resource looked up by name, with the
 * caller's text placed in its result TextView; clicks routed to this listener are only reported to
 * RiverDataMonitor.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class GameReviewEmptyDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = GameReviewEmptyDialog.class.getSimpleName();

    public GameReviewEmptyDialog(Activity context, String result) {
        super(context);
        this.initView(result);
    }

    /**
     * Resources are resolved by name at runtime through ResourceUtils, so renaming the layout or
     * the tv_result_text id breaks this lookup.
     */
    private void initView(String result) {
        View dataView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "r1_sdk_review_empty_layout"), null);
        TextView resultView = dataView.findViewById(ResourceUtils.getResourceId(getContext(), "tv_result_text"));
        resultView.setText(result);
        setContentView(dataView);
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
    }
}
