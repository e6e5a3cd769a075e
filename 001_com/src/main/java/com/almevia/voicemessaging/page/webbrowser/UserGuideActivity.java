/*
 * Shows a localized HTML user guide from the app's assets in a WebView, and closes the screen on a
 * tap on the background, on the back key, or when page script calls ok.performClick. setupPage
 * builds the asset path from the localize_language string, checks that the asset can be opened,
 * and loads it. If opening fails, it loads en.html instead.
 */
package com.almevia.voicemessaging.page.webbrowser;

import android.content.res.AssetManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;

import common.utils.PopupUtils;

import java.io.IOException;

public class UserGuideActivity extends BaseActivity {

        private View background;

        private WebView wvUserGuide;

        @Override
        public int getResourceLayout() {
            return R.layout.webview_user_guide;
        }

        @Override
        public void onActivityCreate() {

        }

        @Override
        public void getReferencesToViews() {
            this.background = this.findViewById(R.id.activity_user_guide);

            this.wvUserGuide = (WebView) this.findViewById(R.id.user_guide);
        }

        @Override
        public void setListener() {
            // A tap on the full-screen background reaches onOneClick, which closes the guide.
            this.background.setOnClickListener(this.getOnOneClickListener());
        }

        @Override
        public void onOneClick(View v) {
            super.onOneClick(v);
            // Only the background's id is handled. Clicks on other views do nothing after the base
            // handling.
            switch (v.getId()) {
                case R.id.activity_user_guide:
                    this.finish();
                    break;
            }
        }

        @Override
        public void setupPage() {
            this.wvUserGuide.getSettings().setAllowFileAccess(true);

            this.wvUserGuide.getSettings().setJavaScriptEnabled(true);

            this.wvUserGuide.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // The two file-URL access settings only exist from API 16, so older devices skip them
            // and keep plain file access only.
            if (Build.VERSION.SDK_INT >= 16) {
                this.wvUserGuide.getSettings().setAllowFileAccessFromFileURLs(true);

                this.wvUserGuide.getSettings().setAllowUniversalAccessFromFileURLs(true);
            }

            // Exposes this object to page script under the name "ok". When a guide page calls
            // ok.performClick(msg), msg is logged and the activity finishes, so a button inside
            // the HTML can close the screen.
            this.wvUserGuide.addJavascriptInterface(new Object() {

                @JavascriptInterface
                @SuppressWarnings("unused")
                public void performClick(String msg) {
                    PopupUtils.showDebugLog("justtest", "performClick :" + msg);
                    UserGuideActivity.this.finish();
                }
            }, "ok");

            this.wvUserGuide.setWebChromeClient(new WebChromeClient());

            try {
                String Url = "file:///android_asset/userguide/"+this.getString(R.string.localize_language)+".html";
                PopupUtils.showDebugLog("justtest", "load Url :" + Url);
                AssetManager assetManager=this.getResources().getAssets();
                // Probe that the localized guide exists; falls back to English otherwise
                assetManager.open("userguide/"+this.getString(R.string.localize_language)+".html").close();
                // Reached only when the probe opened the localized file without an IOException.
                this.wvUserGuide.loadUrl(Url);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                PopupUtils.showDebugLog("justtest", "load Url default:");
                // Any IOException from the probe lands here, for example when no guide exists for
                // the current language.
                this.wvUserGuide.loadUrl("file:///android_asset/userguide/en.html");
            }
        }

        @Override
        public boolean onPageKeyDown(int keyCode, KeyEvent event) {
            // The back key finishes the guide and reports the key as consumed. Every other key
            // returns false and is left to the caller.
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
    }
