package com.lanrato.riversdk.global.resource;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.router.template.IServices;

/**
 * Look of the SDK's notice dialog; a game brand can route its own ("/blanco/ui").
 */
public abstract class UIAdapter implements IServices {

    /**
     * Nothing to set up; a brand only supplies the dialog.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * Shows the notice with one button named name that opens link, and one that closes.
     */
    public abstract void showDialog(Activity activity, String notice, String name, String link);
}
