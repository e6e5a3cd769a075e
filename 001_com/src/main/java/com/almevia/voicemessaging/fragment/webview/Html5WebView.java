/*
 * A WebView subclass whose constructors pass straight through to WebView; its one addition,
 * setupDefault, applies a fixed settings profile, which ShowWebContentFragment calls in setupPage
 * before attaching its clients.
 */
package com.almevia.voicemessaging.fragment.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Html5WebView extends WebView {

    public Html5WebView(Context context) {
        super(context);
    }

    public Html5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Html5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupDefault(Context activity){    	
    	// Changes go into this view's own WebSettings, so they affect only this view and the loads
    	// that follow the call.
    	WebSettings settings = this.getSettings();
    	settings.setJavaScriptEnabled(true);
    	settings.setJavaScriptCanOpenWindowsAutomatically(true);

    	settings.setDatabaseEnabled(true);
    	
    	settings.setBuiltInZoomControls(false);
    	settings.setDisplayZoomControls(false);

    	settings.setUseWideViewPort(false);
    	settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    	settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    	settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    	settings.setLoadWithOverviewMode(true);

    	settings.setLoadsImagesAutomatically(true);
    	settings.setSaveFormData(true);
    	
    	settings.setDomStorageEnabled(true);
    	
    	// The application cache lives in the given context's cache directory, so the context must
    	// be non-null; any Context works, not only an Activity.
    	settings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
    	settings.setAllowFileAccess(true);
    	settings.setAppCacheEnabled(true);
    	settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    	settings.setSavePassword(false);
    }
}
