package com.sybetro.loan.cash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sybetro.loan.cash.api.Api;
import com.sybetro.loan.cash.web.WebAppInterface;

import java.net.URISyntaxException;

public class LoanWebViewClient extends WebViewClient {
	ProgressBar progressBar;
	public DedupList<String> history;

	public LoanWebViewClient(ProgressBar progressBar) {
		this.progressBar = progressBar;
		history = new DedupList<String>();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true keeps the WebView from loading the link; the store activity is started
		// from WebAppInterface's current activity and skipRefresh is set to 1 afterwards.
		if (url.startsWith("market://")) {
			view.stopLoading();
			Activity activity = WebAppInterface.getCurrentActivity();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			MainActivity.skipRefresh = 1;
			return true;
		} else if (url.startsWith("intent://")) {
			try {
				Context context = view.getContext();
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				if (intent != null) {
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					view.stopLoading();

					if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
						context.startActivity(intent);
					} else {
						String fallbackUrl = intent.getStringExtra("browser_fallback_url");
						view.loadUrl(fallbackUrl);
					}
					return true;
				}
			} catch (URISyntaxException e) {
			}
			return true;
		}
		// Server addresses are stored as they are and any other address as the bare server root;
		// because DedupList skips a repeat of the last entry, a run of outside pages leaves a
		// single root entry.
		if (url.startsWith("http://server.example")) {
			history.add(url);
		} else {
			history.add("http://server.example");
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	// 当加载页面结束时设置进度条不可见，并保存 Cookie
	@Override
	public void onPageFinished(WebView view, String url) {
		// 页面加载完成
		super.onPageFinished(view, url);
		progressBar.setVisibility(View.GONE);
		CookieManager cm = CookieManager.getInstance();
		String cookieStr = cm.getCookie(url);
		if (cookieStr != null) {
			Api.cookie = cookieStr;
		}
	}

	// 页面开始加载时设置进度条可见
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// 页面开始加载
		super.onPageStarted(view, url, favicon);
		progressBar.setVisibility(View.VISIBLE);
	}
}
