/*
 * Shows a fixed help screen: it hides the title bar, locks portrait orientation, then fills two
 * text views with HTML-formatted text and places a bundled picture between them. Nothing is read
 * from the database or the network.
 */
package com.briletia.jobalert;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class Help extends Activity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first; once content is set, Android throws instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		String txt1 = "<h1><u>Job Alert</u></h1>Job alter is simply an rss application to get the latest job post on web. It is fully configured with auto update and user alert. This app will help you to reach the latest job vacancy, publish date and job expire date. "
				+ "<h1><u>Auto Update</u></h1>System will check for recent job in every 2 minute. You just need to keep your internet connection alive."
				+ "<h1><u>Notification</u></h1>System will notify you if any new job found. No more wasting time to find latest jobs from the sea of web content. Sample notification screenshot given below.";
		String txt2 = "<br/></br><h1>Developer</h1>Developed by JOHN DOE<br/>developer@mail.example , +0000000000000 <br/><br/>";
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		TextView tv2 = (TextView) findViewById(R.id.textView2);
		ImageView iv = (ImageView) findViewById(R.id.imageView1);
		// Html.fromHtml turns the h1, u and br tags into styled text, since a TextView given the
		// raw string would show the tags literally.
		tv1.setText(Html.fromHtml(txt1));
		iv.setImageResource(R.drawable.help);
		tv2.setText(Html.fromHtml(txt2));

	}

}
