/*
 * Shows web content in one Html5WebView and passes its lifecycle and page events on to a
 * ShowWebContentFragmentCallback. getReferencesToViews finds the view and setupPage configures it,
 * sets the user agent and installs a WebViewClient that forwards each page event. Both must run
 * before loadURL, canGoBack or goBack, which use mainWebView directly. loadURL chooses how to show
 * a string by its prefix, and each http(s) page start is recorded in urlList, which keeps each URL
 * once, ordered by its latest start.
 */
package com.almevia.voicemessaging.fragment.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseFragment;
import com.almevia.voicemessaging.base.IntentManager;

import common.utils.CommonUtilities;

import java.util.ArrayList;

/**
 * Hosts one Html5WebView and forwards lifecycle and page events to the callback. The callback must
 * be non-null, because every lifecycle override calls it; a fragment the system recreates takes its
 * activity as the callback.
 */
public class ShowWebContentFragment extends BaseFragment {
	private ShowWebContentFragmentCallback callback;
	private Html5WebView mainWebView;
	
	/**
	 * getURLList hands out this live list, and setURLList replaces it outright.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private boolean hasError = false;
	
	/**
	 * The callback is set here, so create instances through this method.
	 */
	public static ShowWebContentFragment newInstance(ShowWebContentFragmentCallback callback){
		ShowWebContentFragment fragment = new ShowWebContentFragment();
		fragment.callback = callback;
		
		return fragment;
	}
	
	public boolean canGoBack(){
		return mainWebView.canGoBack();
	}
	
	public void goBack(){
		mainWebView.goBack();
	}
	
	public void loadURL(String url){		
		if(url != null && url.length() > 0){
			if(url.trim().startsWith("http") || url.trim().startsWith("javascript")){
				mainWebView.loadUrl(url);
			}else{
				if(url.trim().startsWith("<!DOCTYPE")){
					// Markup starting with an uppercase <!DOCTYPE is rendered as text/html with an
					// empty base URL; a lowercase "<!doctype" falls through to the share intent.
					mainWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
				}else{
					try {
						// Any other non-empty string, such as "mailto:x", is handed to another
						// app; if no app can take it, the exception is only printed.
						IntentManager.sendShareIntentWithURL(this.getActivity(), url);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void addURLToList(String url){
		// Removing first moves an existing URL to the end instead of duplicating it: adding a, b,
		// a gives [b, a].
		removeURLFromList(url);
		
		urlList.add(url);
	}
	
	public void removeURLFromList(String url){
		urlList.remove(url);
	}
		
	public ArrayList<String> getURLList(){
		return urlList;
	}
	
	public void setURLList(ArrayList<String> list){
		urlList = list;
	}
	
	public WebView getWebview(){
		return mainWebView;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// Rotation or a process restore recreates the fragment through its no-argument constructor.
		if (callback == null && context instanceof ShowWebContentFragmentCallback) {
			callback = (ShowWebContentFragmentCallback) context;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		callback.onResumeShowWebContentFragment();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		callback.onPauseShowWebContentFragment();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		callback.onDestroyShowWebContentFragment();
	}
	
	@Override
	public int getResourceLayout() {
		return R.layout.fragment_show_web_content;
	}

	@Override
	public void getReferencesToViews(View v) {
		mainWebView = (Html5WebView) v.findViewById(R.id.fragment_show_web_content_webView);
		
		// The callback receives the inflated root right after mainWebView is looked up, so it can
		// already reach the view through getWebview.
		callback.onCreateViewShowWebContentFragment(v);
	}

	@Override
	public void setListener() {
	}

	@Override
	public void setupPage() {
		// Initialize the WebView
		mainWebView.setupDefault(getActivity());
		String userAgentString = CommonUtilities.getUserAgentString(getActivity(), mainWebView);
		mainWebView.getSettings().setUserAgentString(userAgentString);
	    mainWebView.setWebViewClient(new WebViewClient() {
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		hasError = false;
	    		
	    		// The callback's answer is returned to the WebView; true means the WebView does
	    		// not load the URL itself.
	    		return callback.shouldOverrideUrlLoading(view, url);
	    	}
	    	
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    		super.onPageStarted(view, url, favicon);
	    		
	    		callback.onWebPageStart(view, url, favicon);
	    		
	    		// Only URLs starting with http or https are recorded, so other schemes never enter
	    		// urlList.
	    		if(url.trim().startsWith("http"))
	    			addURLToList(url);
	    	}

	    	@Override
	    	public void onLoadResource(WebView view, String url) {
	    		super.onLoadResource(view, url);
	    		
	    		callback.onWebPageLoadResource(view, url);
	    	}
	    	
	    	@Override
	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    		super.onReceivedError(view, errorCode, description, failingUrl);
	    		
	    		callback.onPageError(view, errorCode, description, failingUrl);
				
				hasError = true;
	    	}

	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		super.onPageFinished(view, url);
	    		
	    		callback.onWebPageFinish(view, url);
	    	}
		});
	    
	    mainWebView.setWebChromeClient(new WebChromeClient() {
	    	
	    });
	}

}
