/*
 * Shows a review-result dialog with a close button, picking one of two layouts by the host app's
 * package name and optionally replacing the layout's text with a caller message. Clicks on the
 * close button are tracked through RiverDataMonitor and then dismiss the dialog.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class GameReviewResultDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = GameReviewResultDialog.class.getSimpleName();

    private TextView resultView;
    private ImageView imageClose;
    /**
     * Empty by default, so the single-argument constructor keeps whatever text the layout itself
     * defines.
     */
    private String msg = "";

    public GameReviewResultDialog(Activity context, String result) {
        super(context);
        // msg has to be set before initView runs, since initView reads it to decide whether to
        // overwrite the text view.
        this.msg = result;
        this.initView(context);
        this.setCanceledOnTouchOutside(true);

    }

    public GameReviewResultDialog(Activity context) {
        super(context);
        this.initView(context);
    }

    private void initView(Activity activity) {
        View view;
        String packageName = activity.getPackageName();
        // Any package name containing "onestore" selects the alternate layout; whichever layout is
        // used must contain a review_close view, because its click listener is set without a null
        // check.
        if (!TextUtils.isEmpty(packageName) && packageName.contains("onestore")) {
            view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "r1_sdk_review_result_layout_onestore"), null);
        } else {
            view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "r1_sdk_review_result_layout"), null);
        }
        resultView = view.findViewById(ResourceUtils.getResourceId(getContext(), "tv_result_text"));
        imageClose = view.findViewById(ResourceUtils.getResourceId(getContext(), "review_close"));
        if (!TextUtils.isEmpty(msg)) {
            resultView.setText(msg);
        }
        imageClose.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (view.equals(imageClose)) {
            this.dismiss();
        }
    }
}
