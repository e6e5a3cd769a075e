/*
 * Shows a web page whose URL comes in the launching intent's bundle, inside a
 * ShowWebContentFragment, and closes on the back key or the back button. setupPage stores the URL
 * and records in BaseApplication.typeWeb whether it is a tech-support or mobile-policy page. It
 * adds the fragment unless the system already restored one. The fragment reports through the
 * callback interface once its view exists, and only then is the URL loaded. A public static field
 * exposes the most recent live instance. The page-event callbacks are empty, and URL loading is
 * never intercepted.
 */
package com.almevia.voicemessaging.page.webbrowser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.BaseApplication;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.fragment.webview.ShowWebContentFragment;
import com.almevia.voicemessaging.fragment.webview.ShowWebContentFragmentCallback;

public class WebBrowserActivity extends BaseActivity implements ShowWebContentFragmentCallback {

    /**
     * Bundle key under which the caller passes the page URL.
     */
    public static final String INTENT_URL = "url";
    /**
     * Assigned on every creation and cleared when that instance is destroyed, so it holds the most
     * recently created live instance.
     */
    public static Activity instance;
    private ImageButton btnBack;

    private View topBar;

    private ShowWebContentFragment webFragment;

    /**
     * Set in setupPage and read in onCreateViewShowWebContentFragment, so it must be stored before
     * the fragment's view is created.
     */
    private String intentURL;

    @Override
    public int getResourceLayout() {
        return R.layout.activity_web_browser;
    }

    @Override
    public void onActivityCreate() {
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps an older instance, destroyed after a newer one was created,
        // from clearing the newer reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void getReferencesToViews() {
        this.btnBack = (ImageButton) this.findViewById(R.id.activity_web_browser_button_back);
        this.topBar = this.findViewById(R.id.activity_web_browser_top_bar);
        // The top bar starts hidden. The hardware back key still closes the page.
        this.topBar.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        this.btnBack.setOnClickListener(this.getOnOneClickListener());
    }

    @Override
    public void setupPage() {
        Bundle bundle = IntentManager.getBundleValue(this.getIntent());

        // Without a bundle there is no URL, so the activity closes without adding the fragment.
        if (bundle != null) {
            this.intentURL = bundle.getString(WebBrowserActivity.INTENT_URL);

            // The URL must be present in the bundle, since contains is called on it directly. A
            // URL containing neither word leaves typeWeb at its previous value. If the URL
            // contains both, tech_support wins because it is checked first.
            if(intentURL.contains("tech_support")){
                BaseApplication.typeWeb = "tech_support";
            }else if(intentURL.contains("mobile_policy")){
                BaseApplication.typeWeb = "mobile_policy";
            }

            // The URL is not loaded yet. Loading waits for onCreateViewShowWebContentFragment,
            // once the fragment's view exists. After a rotation or a process restore the system
            // has already put back the fragment, which is kept.
            this.webFragment = (ShowWebContentFragment) this.getSupportFragmentManager()
                    .findFragmentById(R.id.activity_web_browser_fragment_container);
            if (this.webFragment == null) {
                this.webFragment = ShowWebContentFragment.newInstance(this);

                // commitAllowingStateLoss lets the commit run even after state was saved. The
                // fragment is also pushed onto the back stack.
                this.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_web_browser_fragment_container, this.webFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }

        } else {
            // Leaving here means no fragment is ever added and no URL is loaded.
            this.finish();
        }

    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        // The back key always finishes the whole activity instead of popping the fragment back
        // stack.
        boolean ret = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                ret = true;
                break;
            default:
                break;
        }

        return ret;
    }

    @Override
    public void onOneClick(View v) {
        // Only the top bar's back button is handled here.
        switch (v.getId()) {
            case R.id.activity_web_browser_button_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onCreateViewShowWebContentFragment(View view) {
        // Called by the fragment once its view exists. It loads the URL stored in setupPage into
        // the fragment's WebView.
        this.webFragment.loadURL(this.intentURL);
    }

    @Override
    public void onResumeShowWebContentFragment() {

    }

    @Override
    public void onPauseShowWebContentFragment() {

    }

    @Override
    public void onDestroyShowWebContentFragment() {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself, including links clicked inside
        // the page.
        return false;
    }

    /**
     * Load errors and the page-progress events below are received but ignored.
     */
    @Override
    public void onPageError(WebView view, int errorCode,
                            String description, String failingUrl) {
    }

    @Override
    public void onWebPageStart(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onWebPageLoadResource(WebView view, String url) {
    }

    @Override
    public void onWebPageFinish(WebView view, String url) {
    }

}
