/*
 * Shows the stored job list for one category, or the recent list, chosen by the "category" extra
 * of the starting intent. onCreate loads the list from LocalFunction, and setList either binds it
 * to the ListView, with clicks opening the job link in WebActivity, or shows an error message.
 * Network state is checked only to log the stored and current update dates.
 */
package com.briletia.jobalert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateList extends Activity {
	private XmlPullParserFactory xmlFactoryObject;
	private String finalUrl ="http://www.alljobsbd.com/2014/01/21/feed/";

	ArrayList<RssItem>items =new ArrayList<RssItem>();

	ArrayList<RssItem> webItems =new ArrayList<RssItem>();
	ArrayList<RssItem> dbItems =new ArrayList<RssItem>();

	ProgressDialog	pd ;
	public boolean parsingCompleted = false;
	public boolean itemNotFound = false;
	TextView connectionView;
	int currentMonth=-1;
	ListView list;

	LocalFunction func;
	Button back_button ;
	Button category_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//Hide top bar
		setContentView(R.layout.activity_update_list);

		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		func=  new LocalFunction();
		list = (ListView) findViewById(R.id.listView1);
		back_button = (Button)findViewById(R.id.back);
		category_name = (Button)findViewById(R.id.category_name);

		// 777 selects the recent list; any other value indexes func.category() and getDbData, so
		// it must be a valid category index, and getExtras() must be non-null.
		int cat = getIntent().getExtras().getInt("category");
		if(cat ==777)
			category_name.setText("Recent Job");
		else
			category_name.setText(func.category()[cat]);
		// Constructing SyncWebData runs only initiate, which replaces its LocalFunction and reads
		// the category and link arrays; Load is not called here.
		new SyncWebData(UpdateList.this);

		ConnectivityManager conMgr= (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		boolean connected= false;

		if(info !=null && info.isConnected()){
			connected= true;
		}

		// connected is true only when info is non-null, so isAvailable is reached only after the
		// null check.
		if(connected && info.isAvailable()){
			int  lastUpdate= func.getUpdateDate();
			int today = func.getDate();
			Log.d("myLog", "Today:"+today+" Last Update:"+lastUpdate);

		}

		if(cat==777){
			items=func.getRecentList();	
		}
		else{
			items=func.getDbData(cat);
		}

		setList();
	}



	public void setList(){
		// An empty list leaves the adapter unset and shows the combined no-job or no-internet
		// message instead.
		if(items.size()>0){

			list.setAdapter(new ItemAdapter(this, R.layout.update_item, items));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					Intent intent = new Intent(UpdateList.this, WebActivity.class);
					// Reads items at click time, so it follows whichever list onCreate assigned.
					intent.putExtra("link", items.get(position).getLink());
					startActivity(intent);
				}        	  

			});
		}

		else{

			setErrorField("NO JOB FOUND !\n\nOR\n\nINTERNET UNAVAILABLE");

		}
	}

	public void setErrorField(String st) {
		connectionView =(TextView)findViewById(R.id.connection);
		connectionView.setText(st);
		connectionView.setVisibility(View.VISIBLE);

	}






	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a showing dialog so it does not outlive the activity's window.
		if(pd!=null){
			if (pd.isShowing()) {
				pd.cancel();
			}
		}
	}

	/**
	 * Finishes the activity, returning to the screen that started it.
	 */
	public void Back(View v){

		UpdateList.this.finish();

	}
}
