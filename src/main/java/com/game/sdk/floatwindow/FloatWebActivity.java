/*
 * Shows one web page named by the title and url extras, with JavaScript on and link navigation
 * kept inside the WebView. Both the on-screen back button and the system back key step back
 * through the page history, and close the activity only when no history is left.
 */
package com.game.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.game.sdk.util.MResource;

/**
 * 浮标菜单、支付等打开的网页：标题、返回和网页
 */
public class FloatWebActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "sdk_float_web"));
		TextView title = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_charge_title"));
		title.setText(getIntent().getStringExtra("title"));
		findViewById(MResource.getIdByName(this, "id", "tv_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		webView = (WebView) findViewById(MResource.getIdByName(this, "id", "wv_content"));
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links in this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
