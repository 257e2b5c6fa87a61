package com.lanrato.riversdk.core.facebook.social.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * FAQ dialog of the Facebook social features: the question as title, the answer as message and an
 * OK button that closes it.
 */
public class QuestionDialog extends AlertDialog {

    public QuestionDialog(Context context, String question, String answer) {
        super(context);
        setTitle(question);
        setMessage(answer);
        // The button uses the platform's own OK string, so it follows the device language without
        // an SDK resource.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
