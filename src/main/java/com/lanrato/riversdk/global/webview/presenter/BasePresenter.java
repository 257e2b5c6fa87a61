package com.lanrato.riversdk.global.webview.presenter;

import com.lanrato.riversdk.core.ActivityFinisher;

/**
 * Base of the web page presenters: the ways to close the page's screen, and the purchase business
 * for pages that start a purchase.
 */
public abstract class BasePresenter extends ActivityFinisher {
}
