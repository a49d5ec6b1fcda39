package com.briletia.jobalert;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows the page of the job whose address comes in the "link" extra.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android throws once window
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		WebView web = (WebView) findViewById(R.id.webView1);
		// A missing "link" extra reaches loadUrl as null.
		web.loadUrl(getIntent().getStringExtra("link"));
	}

}
