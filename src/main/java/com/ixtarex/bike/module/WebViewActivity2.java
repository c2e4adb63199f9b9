/*
 * Hosts a web page in a WebView and lets its scripts call native actions through a NativeObj
 * registered as "naiveObj". init turns on JavaScript, DOM storage and viewport settings, then
 * loads the address that HttpURLUtils.url builds from the "url" extra and records its host. Links
 * to that host stay in the WebView, and other links go to an outside app via ACTION_VIEW. A
 * progress dialog stays up until a page finishes loading. Bridge calls close the screen, open the
 * login, dialer, fault or wallet screens, or ask for logout, which clears the stored user and
 * returns to MainActivity.
 */
package com.ixtarex.bike.module;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtarex.bike.R;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.StringUtils;

public class WebViewActivity2 extends BaseActivity{

	/**
	 * Built during construction with the activity as context, before onCreate runs; only the
	 * logout confirmation uses it.
	 */
	DBManagerOld db = new DBManagerOld(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview2);
		init();
	}

	/** The host of the page that this screen was opened with. */
	private String host;

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebView webView = (WebView) findViewById(R.id.webview);
		WebSettings ws = webView.getSettings();
	    ws.setJavaScriptEnabled(true);

	    ws.setJavaScriptCanOpenWindowsAutomatically(true);
	    ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    ws.setLoadWithOverviewMode(true);
	    ws.setUseWideViewPort(true);
	    ws.setLoadWithOverviewMode(true);
	    ws.setDomStorageEnabled(true);
	    // Limit of 1024 * 1024 * 8 bytes, which is 8 MiB, for the app cache; the cache itself is
	    // switched off a few lines below.
	    ws.setAppCacheMaxSize(1024 * 1024 * 8);

		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		ws.setAppCachePath(appCachePath);
		ws.setAllowFileAccess(true);
		ws.setAppCacheEnabled(false);
	    webView.setWebViewClient(new WebViewClient() {  
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the opened page's own site is loaded here, where pages reach the native
				// bridge; a link to another site opens in the browser.
				if (host != null && host.equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true tells the WebView the URL was handled here, so it does not also
				// navigate on its own.
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the dialog shown at the end of init; this runs for every page that
				// finishes.
				dismissProgressDialog();
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
		});
	    
	    webView.setWebChromeClient(new WebChromeClient());

	    // Each public @JavascriptInterface method of NativeObj becomes callable from page scripts
	    // as naiveObj.method().
	    webView.addJavascriptInterface(new NativeObj(this), "naiveObj");
	    
	    Bundle extras = getIntent().getExtras();
    	// When Constants holds no city code, the stored one is read through
    	// SharedPreferencesUtils.
    	if(StringUtils.isBlank(Constants.cityCode)){
    		SharedPreferencesUtils sUtils = new SharedPreferencesUtils(this);
    		sUtils.getCityCode();
    	}
    	if(extras!=null){
    		String type = extras.getString("type");
    		String url = extras.getString("url");
			// The host of the built address, not the raw extra, decides which links stay inside.
			String page = com.ixtarex.bike.util.HttpURLUtils.url(url);
			host = Uri.parse(page).getHost();
			webView.loadUrl(page);
    	}
    	
    	// Shown after loadUrl is issued; onPageFinished dismisses it.
    	showProgressDialog();
	}

	/**
	 * Page scripts call these methods on a WebView background thread, not the UI thread. Each one
	 * finishes this screen, starts another activity, or shows the logout dialog.
	 */
	public class NativeObj {  
        public NativeObj(Context context) {  
        }
        
        @JavascriptInterface  
        public void back(){  
            finish();  
        }
        
        @JavascriptInterface
        public void login(){
        	// The web screen closes before login opens, so going back from login does not return
        	// here.
        	finish();  
        	Intent intent = new Intent(WebViewActivity2.this, LoginActivity.class);
			startActivity(intent);
        }
        
        @JavascriptInterface  
        public void call(String phoneNumber){  
            // Opens the dialer with the number filled in; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));     
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            startActivity(intent);  
        }
        
        @JavascriptInterface
        public void exit(){
        	confirmLogout();
        }
        
        @JavascriptInterface
        public void lockError(){
        	startActivity(new Intent(WebViewActivity2.this, StopFailActivity.class));
        }
        
        @JavascriptInterface
        public void lockFault(){
        	startActivity(new Intent(WebViewActivity2.this, MalfunctionActivity.class));
        }
        
        /**
         * malfuntion opens the same screen as lockFault.
         */
        @JavascriptInterface
        public void malfuntion(){
        	startActivity(new Intent(WebViewActivity2.this, MalfunctionActivity.class));
        }
        
        @JavascriptInterface
        public void recharge(){
        	startActivity(new Intent(WebViewActivity2.this, WalletActivity.class));
        }
    }  
	
	/**
	 * Asks before logging out. Confirming closes all activities, clears the in-memory user and the
	 * stored user record, then starts MainActivity.
	 */
	private void confirmLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要退出吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishAllActivities();
				Constants.userModel = null;
				db.deleteUserInfo();
				Intent intent = new Intent(WebViewActivity2.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
		// The close button only dismisses the dialog.
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
}
