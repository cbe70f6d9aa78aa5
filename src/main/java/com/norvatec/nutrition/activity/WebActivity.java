package com.norvatec.nutrition.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norvatec.nutrition.R;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;

/**
 * Shows a web page (extra "url") in a WebView under the title it is given (extra "name").
 */
public class WebActivity extends BaseActivity {

	@InjectView(id = R.id.titlebarTitleTv)
	TextView titlebarTitleTv;

	@InjectView(id = R.id.titlebarBackbtnIv, click = "toBack")
	View titlebarBackbtnIv;

	@InjectView(id = R.id.webview)
	WebView webview;

	@InjectExtra(name = "name")
	String name;

	@InjectExtra(name = "url")
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commom_web);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		titlebarTitleTv.setText(name);
		// Links open in this view rather than in the browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}

	public void toBack(View v) {
		finish();
	}
}
