/*
 * Downloads eleven RSS feeds in turn on a background thread, parses each with a pull parser into
 * RssItem objects, and stores each item that is complete and recent enough through LocalFunction.
 * Load drives the flow: onPreExecute shows a progress dialog when the context is not the service,
 * and doInBackground calls fetchData, which pairs each category with its link and passes the
 * stream to readFeed. onPostExecute then refreshes the update date, the on-screen recent list and
 * the notification. The items list, currentMonth, index and newItemUpdated live on the instance,
 * so they carry over from feed to feed within one run.
 */
package com.briletia.jobalert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SyncWebData {

	static final String ACTION = "NotifyServiceAction";
	static final int RQS_STOP_SERVICE = 1;
	static final String STOP_SERVICE = "";

	private String finalUrl;
	
	/**
	 * Collects every item built in this run; its size decides itemNotFound and whether the update
	 * date is saved.
	 */
	ArrayList<RssItem>items =new ArrayList<RssItem>();
	int i=1;
	public boolean parsingCompleted = false;
	public boolean itemNotFound =false;

	private XmlPullParserFactory xmlFactoryObject;
	LocalFunction func;
	public boolean newItemUpdated=false;
	/**
	 * Month index (0 = JAN) of the first pubDate parsed; it stays -1 until then, and later dates
	 * are judged against it.
	 */
	int currentMonth =-1;
	String category =null;
	/**
	 * Position in the category and link arrays; fetchData advances it from its current value up to
	 * 11.
	 */
	int index=0;
	ProgressDialog pd ; 
	TextView connectionView;
	boolean activityContext;
	ListView list;
	String allCategory[];
	String allLinks[];
	Context context;
	
	public SyncWebData(Context context1){
		this.context=context1;
		initiate();
	}
	
	/**
	 * Closes any previous LocalFunction before replacing it, then loads the parallel category and
	 * link arrays that fetchData reads by the same index.
	 */
	public void initiate(){
		 if(func!=null){
				func.dbClose();
			}
		func= new LocalFunction();
		allCategory= func.category();
		allLinks=func.Links();
	}
	public void Load(){

		AsyncTask<Void, Void, Void> mytask = new AsyncTask<Void, Void, Void>() {


			@Override
			protected void onPreExecute() {
				
				// Any context whose class is not named Service_class (case ignored) counts as an
				// activity; onPostExecute later casts it to Activity.
				if(context.getClass().getSimpleName().compareToIgnoreCase("Service_class")!=0){
					activityContext= true;
				}
				if(activityContext){
				pd =new ProgressDialog(context);
				pd.setTitle("Updating Jobs...");
				pd.setMessage("Please Wait for 30 second \nNO more Waiting ! System will auto update in every 2 minute");	
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
				}
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				fetchData();
				return null;

			}


			@Override
			protected void onPostExecute(Void result) {
				if(pd!=null){
					pd.dismiss();	
				}
				parsingCompleted = true;
				// Taken from LocalFunction after all feeds are parsed; a positive count triggers
				// the notification below.
				int totalNewItem= func.totalNewItem;

				// The stored update date moves only when more than five items were collected: six
				// items update it, five do not.
				if(items.size()>5){
				func.updateDate();
				}
				if(activityContext){
					// Views are looked up through the activity's decor view because this class
					// holds only a Context.
					View v = ((Activity) context).getWindow().getDecorView();
					
				ListView list = (ListView) v.findViewById(R.id.listView1);
				TextView connectionView =(TextView)v.findViewById(R.id.connection);
				// A missing connection view is ignored, so hiding the message never stops the list
				// from being filled.
				try{
				connectionView.setVisibility(View.GONE);
				}catch(Exception e){}

				// The list shows LocalFunction's recent list rather than items, and a click opens
				// the chosen entry's link in WebActivity.
				final ArrayList<RssItem> recentItems = func.getRecentList();
				list.setAdapter(new ItemAdapter(context, R.layout.update_item, recentItems));

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("link", recentItems.get(position).getLink());
						context.startActivity(intent);
					}        	  
    		
    	});
	
			}
				Log.d("myLog", "total new item:"+totalNewItem);
				if(totalNewItem>0){		
					func.notify(context,null);
				}
			}

		};
		mytask.execute();
	}


	public void fetchData() {

		// Reads 11 feeds, so both arrays from initiate need at least 11 entries; each pass sets
		// category, which readFeed stamps on its items.
		while(index < 11) {	
			category=allCategory[index];
			finalUrl=allLinks[index];
			URL url;

			// A failure on one feed is logged and the loop moves on to the next index.
			try {
				url = new URL(finalUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Timeouts are in milliseconds: 10 s for reads, 15 s to connect.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				conn.connect();

				InputStream stream = conn.getInputStream();
				xmlFactoryObject = XmlPullParserFactory.newInstance();
				XmlPullParser myparser = xmlFactoryObject.newPullParser();
				myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				// A null encoding lets the parser detect the encoding from the stream.
				myparser.setInput(stream, null);
				readFeed(myparser);

				stream.close();
				Log.d("myLog", "Connection Closed");

			} catch (Exception e) {
				Log.d("myLog", "Feed error: " + finalUrl + " " + e);
			}
			finally{
				// Checked after every feed, so the flag is set when no feed so far has produced an
				// item.
				if(items.size()<1){
					itemNotFound=true;
				}
			}

			index++;
		}

	}

	/**
	 * Builds items from END_TAG events, using the last TEXT seen. Fields fill in across tags until
	 * all are set, then the item is emitted; the fields are reset then and at each item's start.
	 */
	public void readFeed( XmlPullParser myParser) throws XmlPullParserException, IOException {
		try {
			int event = myParser.getEventType();
			// Local to each call, so the first description in every feed is taken as the site's
			// and skipped.
			boolean Site_Desc =false;
			String title = null;
			String link =null;
			String description =null;
			long pubTime=0;
			boolean pubMonth=false;
			// Holds the most recent TEXT event; each END_TAG reads it as that element's content.
			String text=null;

			while (event != XmlPullParser.END_DOCUMENT)  {

				// Null for TEXT events, but the name is only read in the tag cases.
				String name = myParser.getName();	
				switch (event){
				case XmlPullParser.START_TAG:
					// A new item starts with none of the fields that an incomplete one left.
					if(name.equals("item")){
						title = null;
						link =null;
						description =null;
						pubMonth=false;
						pubTime=0;
					}
					break;
				case XmlPullParser.TEXT:
					text = myParser.getText();
					break;

				case XmlPullParser.END_TAG:
					if(name.equals("title")){
						title = text;
					}
					else if(name.equals("link")){
						link = text;
					}
					else if(name.equals("description")){
						if(!Site_Desc){
							Site_Desc=true;
						}else{
							// Inserts two HTML line breaks before each "Job expires" so the expiry
							// shows on its own line.
							text=text.replace("Job expires", "<br/><br/>Job expires");
							description = text;
						}
					}

					else if(name.equals("pubDate")){
						// Expects a weekday token, which is skipped, then day, month abbreviation
						// and year, joined as day.Mon.year for getMillTime; a date that does not
						// fit this shape throws and ends parsing of the feed through the catch
						// below.
						Scanner scan = new Scanner(text);
						scan.next();
						int day=scan.nextInt();
						String st =scan.next();
						int year =scan.nextInt();

						pubTime= func.getMillTime(day+"."+st+"."+year);

						// The first pubDate of the run fixes currentMonth, e.g. "Mar" sets it to
						// 2.
						if(currentMonth <0){
							currentMonth= monthToInt(st);
						}
						// Items outside the current or previous month keep pubMonth false and so
						// are never emitted.
						if(validPubDate(monthToInt(st))){
							pubMonth = true;	

						}					

					}
					//If all Contents are found

					if(title !=null && link !=null && 
							description !=null && pubTime!=0 
							&& pubMonth){
						// The item is kept in memory and inserted into the database under the
						// current feed's category.
						RssItem item = new RssItem(title,link,description, category,pubTime);
						items.add(item);
						func.insertRow(title, description, link,category,pubTime);
						// Only the first item for which insertRow reports a new row updates the
						// recent marker, once per instance.
						if(func.newItemAdded && !newItemUpdated){
							func.updateRecent(link);
							newItemUpdated=true;
							Log.d("myLog", "Old recent updated");
						}
						title = null;
						link =null;
						description =null;
						pubMonth=false;
						pubTime=0;
											}
					break;
				}

				event = myParser.next();

			}

		} catch (Exception e) {

			// Any error ends this feed's parse without rethrowing, so fetchData still closes the
			// stream and moves on to the next index.
			e.printStackTrace();
			Log.d("myLog", "Parsing error");
		}
	}
	
	/**
	 * Returns 0 to 11 for JAN to DEC regardless of case, e.g. "mar" gives 2; a name not in the
	 * table gives 12.
	 */
	public int monthToInt(String pub){
		String month[]={"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};
		int pubInt=0;
		while(pubInt<12 && !month[pubInt].equalsIgnoreCase(pub) ){
			pubInt++;
		}
		return pubInt;

	}
	/**
	 * True for the current month or the one before, with a year wrap: currentMonth 0 (JAN) accepts
	 * 0 and 11, while currentMonth 5 accepts 5 and 4 but not 3.
	 */
	public boolean validPubDate(int pubMonth){
		return (pubMonth ==currentMonth ||
				pubMonth == currentMonth-1 || 
				pubMonth==-1 || (pubMonth ==11 && currentMonth ==0));//if current month is january and pubdate is december
	}

}
