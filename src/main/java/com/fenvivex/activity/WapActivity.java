/*
 * Shows a web page in a WebView, taking a title, a URL or a network request that returns a URL
 * from the launch bundle. Links on the app's own host that carry a pet or user id open native
 * detail screens instead of loading. Other links are loaded by the activity itself, with the
 * stored token as an extra header on the own host. Off-host pages show a close button in the title
 * bar. Back walks the WebView history before finishing.
 */
package com.fenvivex.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.database.Properties;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.request.NetworkRequest;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.response.UrlResponse;
import com.fenvivex.util.QrUtils;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;

import java.util.HashMap;
import java.util.Map;

public class WapActivity extends BaseActivity {

	@TypeMarker
	public final static String TITLE_KEY = "title";
	@TypeMarker
	public final static String URL_KEY = "url";
	@TypeMarker
	public final static String URL_REQUEST_KEY = "request";

	@TypeMarker
	private String title = "浏览网页";
	@TypeMarker
	WebView webView;
	@TypeMarker
	private NetworkRequest request;
	String url;
	@ViewMapIgnore
	private View closeWidget;
	/**
	 * Domain of the configured host, compared case-insensitively with each URL's domain.
	 */
	private String defaultHostName = "";

	/**
	 * Reused for every load; the token entry is put or removed each time, so it never carries over
	 * to another host.
	 */
	private Map<String, String> extraHeaders = new HashMap<String, String>();
	
	/**
	 * The close widget is created once at title slot 0, then only shown or hidden.
	 */
	private void showOrHideCloseWidget(boolean show) {
		if (show) {
			if (closeWidget == null) {
				closeWidget = addTitleTextFunction("关闭", 0, new OnTitleWidgetClickCallback() {
					@Override
					public void onClick(View v, int index) {
						finish();
					};
				}, true);
			} else {
				showTitleFunction(true, 0);
			}
		} else {
			if (closeWidget != null) {
				showTitleFunction(false, 0);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void init() {
		// Computed first because the close-button choice for the launch URL depends on it.
		defaultHostName = QrUtils.getDomain(Properties.getHost());
		CommonIntent.Bindle bindle = this.getBindle();
		if (bindle != null) {
			final String title = (String) bindle.get(TITLE_KEY);
			if (!TextUtils2.isBlank(title)) {
				this.title = title;
			}

			final String url = (String) bindle.get(URL_KEY);
			if (!TextUtils2.isBlank(url)) {
				this.url = url;
				showOrHideCloseWidget(!QrUtils.getDomain(this.url).equalsIgnoreCase(defaultHostName));
			}

			request = (NetworkRequest) bindle.get(URL_REQUEST_KEY);
		}
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView loading by itself; the page is loaded through
				// loadUrl so the header rule applies.
				if (!jump2Activity(url)) {
					loadUrl(view, url);
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				changeTitle(title);
			};
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 0 resets and shows the bar; at 100 it is only filled, not made visible.
				if (newProgress == 0) {
					titleProgressBar.setVisibility(View.VISIBLE);
					titleProgressBar.reset();
				} else if (newProgress >= 100) {
					titleProgressBar.setProgress(100);
				} else {
					titleProgressBar.setVisibility(View.VISIBLE);
					titleProgressBar.setProgress(newProgress);
				}
			}
		});

	}
	
	// Loads the URL, sending the stored login token as an extra header when one exists and the URL is on the app's own host.
	final void loadUrl(WebView view, String url){
		String token = Properties.getToken();
		if (!TextUtils2.isBlank(token) && QrUtils.getDomain(url).equalsIgnoreCase(defaultHostName)) {
			extraHeaders.put("Fenvivex-Ring", token);
		} else {
			extraHeaders.remove("Fenvivex-Ring");
		}
		view.loadUrl(url, extraHeaders);

	}

	// Opens the matching native screen for pet or user links on the app's own host.
	final boolean jump2Activity(String url) {
		// Records the latest URL even when a native screen is opened; own-host links hide the
		// close button, others show it.
		this.url = url;
		if (QrUtils.getDomain(url).equalsIgnoreCase(defaultHostName)) {
			showOrHideCloseWidget(false);
			long petId = QrUtils.parsePetId(url);
			// Pet ids are checked before user ids, and either must be positive to open a native
			// screen.
			if (petId > 0) {
				AppHelper.showPetFileDetailActivity(this, petId, false);
				return true;
			} else {
				long userId = QrUtils.parseUserId(url);
				if (userId > 0) {
					AppHelper.showUserFileDetailActivity(this, userId);
					return true;
				}
			}
		} else {
			showOrHideCloseWidget(true);
		}
		return false;
	}

	@Override
	protected void onLoadViewFinish() {
		if (!TextUtils2.isBlank(url)) {
			// A launch URL that maps to a native screen finishes this activity, leaving only that
			// screen.
			if (jump2Activity(url)) {
				finish();
			} else {
				loadUrl(webView, url);
			}
		} else if (request != null) {
			this.sendNetworkRequestOnHorizontalProgress(request, UrlResponse.class, null, new AbstractTaskCallback<UrlResponse>() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostResultFromCache(NetworkResult networkResult, UrlResponse result) {

				}

				@Override
				public void onPostResultFormServer(NetworkResult networkResult, UrlResponse result) {
					if (networkResult != null && networkResult.isSuccess()) {
						url = result.url();
						if (jump2Activity(result.url())) {
							finish();
						} else {
							loadUrl(webView, result.url());
						}
					}
				}

				@Override
				public void onProgressUpdate(ProgressStep step) {
				}

				@Override
				public void onCancelTask() {
				}
			});
		}
	}

	@Override
	protected void onWidgetClick(View v) {

	}

	@Override
	protected void onBack() {
		// History is walked before the activity is closed.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected String getTitleText() {
		return this.title;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.wap_view_activity;
	}

}
