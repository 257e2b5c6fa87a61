package com.lanrato.riversdk.router.template;

import android.content.Context;

/**
 * A service the router creates once per destination class and initializes with the application
 * context.
 */
public interface IServices {

    void init(Context context);
}
