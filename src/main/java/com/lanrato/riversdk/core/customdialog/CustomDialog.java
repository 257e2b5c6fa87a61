package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Notice dialog built from DialogParams. Either button closes it; the confirm button then opens
 * its link: through the OpenLinkAction when one is set, otherwise through the
 * CustomDialogListener that CustomDialogUtils holds.
 */
public class CustomDialog extends BaseDialog {
    /**
     * Values of BtnParams action.
     */
    public static final String TAG = "CustomDialog";
    public static final String ACTION_OPEN_BROWSER = "openBrowser";
    public static final String ACTION_OPEN_WEBVIEW = "openWebview";

    /**
     * Opens a confirm-button link; needConfirm is true when the button asks for the browser.
     */
    public interface OpenLinkAction {
        void openLink(Activity activity, String url, boolean needConfirm);
    }

    private final Activity activity;
    private final DialogParams params;
    private OpenLinkAction openLinkAction;

    public CustomDialog(Activity activity, DialogParams params) {
        super(activity);
        this.activity = activity;
        this.params = params;
        // A tap outside does not close the dialog, so it is meant to close through its buttons.
        setCanceledOnTouchOutside(false);
        initView();
    }

    public void setOpenLinkAction(OpenLinkAction openLinkAction) {
        this.openLinkAction = openLinkAction;
    }

    private void initView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(dp(280));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        TitleParams titleParams = params.getTitleParams();
        if (titleParams != null) {
            TextView title = createText(titleParams.getText(), 18);
            if (titleParams.getBgDrawable() != null) {
                title.setBackground(titleParams.getBgDrawable());
            }
            root.addView(title, matchWidth());
        }

        ContentParams contentParams = params.getContentParams();
        if (contentParams != null) {
            TextView content = createText(contentParams.getText(), 15);
            if (contentParams.getBgDrawable() != null) {
                content.setBackground(contentParams.getBgDrawable());
            }
            root.addView(content, matchWidth());
        }

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Cancel is added before confirm, so it sits on the left; a null BtnParams adds no button.
        addButton(buttons, params.getCancelBtnParams(), false);
        addButton(buttons, params.getConfirmBtnParams(), true);
        root.addView(buttons, matchWidth());

        setContentView(root);
    }

    private void addButton(LinearLayout parent, final BtnParams btnParams, final boolean confirm) {
        if (btnParams == null) {
            return;
        }
        Button button = new Button(activity);
        button.setText(btnParams.getText());
        if (btnParams.getBgDrawable() != null) {
            button.setBackground(btnParams.getBgDrawable());
        }
        if (btnParams.getTextColor() != null) {
            button.setTextColor(btnParams.getTextColor());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before dismiss, while the dialog is still showing.
                RiverDataMonitor.getInstance().trackViewClick(CustomDialog.this, v);
                // Dismissed before the link opens, so the browser or web view does not open under
                // the dialog.
                dismiss();
                if (confirm) {
                    openLink(btnParams);
                }
            }
        });
        // Width 0 with weight 1 shares the row evenly among the buttons present: one button takes
        // the full width, two take half each.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(dp(8), dp(8), dp(8), dp(8));
        parent.addView(button, lp);
    }

    private void openLink(BtnParams btnParams) {
        String link = btnParams.getLink();
        // Without a link, the confirm button only closes the dialog.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // Any action other than "openBrowser", null included, passes needConfirm false to the
        // OpenLinkAction.
        boolean browser = ACTION_OPEN_BROWSER.equals(btnParams.getAction());
        LogHelper.d(TAG, "openLink link=" + link + " action=" + btnParams.getAction());
        // An OpenLinkAction takes precedence, and the listener is then not used.
        if (openLinkAction != null) {
            openLinkAction.openLink(activity, link, browser);
            return;
        }
        CustomDialogListener listener = CustomDialogUtils.getInstance().getCustomDialogListener();
        if (listener == null) {
            LogHelper.w(TAG, "no CustomDialogListener, link not opened");
        } else if (ACTION_OPEN_WEBVIEW.equals(btnParams.getAction())) {
            listener.openWebview(activity, link, btnParams.isNeedLogin(), btnParams.isAppendParams(), null);
        } else {
            listener.openBrowser(activity, link, btnParams.isNeedLogin(), btnParams.isAppendParams());
        }
    }

    private TextView createText(String text, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        // Sizes are in sp, so they follow the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        int padding = dp(16);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Converts dp to pixels, truncated: at density 2.75, 8dp is 22px; at 1.33, 16dp is 21.28 and
     * becomes 21.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
