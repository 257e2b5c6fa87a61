/*
 * Builds the whole dialog in code: a white, rounded vertical panel with a title row, a body frame
 * and a row of two buttons. The body frame holds the message text by default, and setContentView
 * swaps a caller's view in there instead of replacing the window content. The title row and each
 * button stay hidden until a setter gives them text, so unused parts take no space. The setters
 * only change views, so they can be called before or after show().
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain modal dialog: a title, a message or a custom body, and up to two buttons. A button only
 * runs its listener; the listener closes the dialog when it wants to.
 */
public class CommonDialog extends BaseDialog {

    /**
     * Created once in the constructor; the setters only change their text, visibility and
     * listeners.
     */
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout bodyLayout;
    private final Button negativeButton;
    private final Button positiveButton;

    public CommonDialog(Activity activity) {
        super(activity);
        // Only taps outside are ignored; setCancelable is left alone, so the back key can still
        // cancel the dialog without any button listener running.
        setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(20);
        // The bottom padding is smaller than the other sides, so the buttons sit closer to the
        // lower edge than the title sits to the top.
        root.setPadding(padding, padding, padding, dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);
        root.setMinimumWidth(dp(280));

        titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        // Stays GONE until setTitle gets non-empty text, so a dialog with no title has no blank
        // row.
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        bodyLayout = new FrameLayout(activity);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.topMargin = dp(12);
        bodyParams.bottomMargin = dp(12);
        root.addView(bodyLayout, bodyParams);

        messageView = new TextView(activity);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        // This is the only child of the body frame until setContentView removes it.
        bodyLayout.addView(messageView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = new Button(activity);
        negativeButton.setVisibility(View.GONE);
        positiveButton = new Button(activity);
        positiveButton.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row evenly between the two buttons. A GONE button takes
        // no space, so a single visible button fills the row.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Goes to the superclass because this class's own setContentView would put the panel
        // inside its own body frame.
        super.setContentView(root);
    }

    private int dp(int value) {
        // Converts dp to pixels for the current screen. For example, dp(20) at density 2.0 gives
        // 40 px, and the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the row again, so one dialog can drop a title it showed before.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    /**
     * Puts the view in place of the message, between the title and the buttons.
     */
    @Override
    public void setContentView(View view) {
        // Removes the message view along with any earlier custom view, so a later setMessage
        // changes text that is no longer shown.
        bodyLayout.removeAllViews();
        bodyLayout.addView(view);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setPositiveButton(getContext().getText(textId), listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setNegativeButton(getContext().getText(textId), listener);
    }

    private void setButton(Button button, CharSequence text, View.OnClickListener listener) {
        // Calling a setter again replaces the text and listener. The button never dismisses the
        // dialog on its own.
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
