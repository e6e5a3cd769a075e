/*
 * Receives the fragment's lifecycle moments and WebViewClient events, each forwarded unchanged
 * from ShowWebContentFragment.
 */
package com.almevia.voicemessaging.fragment.webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

public interface ShowWebContentFragmentCallback {
	public void onCreateViewShowWebContentFragment(View v);
	public void onResumeShowWebContentFragment();
	public void onPauseShowWebContentFragment();
	public void onDestroyShowWebContentFragment();
	/**
	 * True tells the WebView that the implementer handles the URL.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url);
	public void onWebPageStart(WebView view, String url, Bitmap favicon);
	public void onWebPageLoadResource(WebView view, String url);
	public void onWebPageFinish(WebView view, String url);
	public void onPageError(WebView view, int errorCode, String description, String failingUrl);
}
