/*
 * Wraps an SQLite database holding feed items and a settings row, along with the feed URLs, the
 * category names and a notification helper. The constructor opens the database, so each instance
 * holds a connection until dbClose, and every query method assumes myDatabase is open. insertRow
 * stores an item only when its link is new and counts each insert in totalNewItem, which notify
 * uses when it is given no message. Categories are matched by display name: getDbData maps an
 * index to a name and queries the rows stored under that name.
 */
package com.briletia.jobalert;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LocalFunction {

	public static String dbPath = "/data/data/com.briletia.jobalert/databases/feeds.db";
	/**
	 * Set once any insertRow succeeds and never cleared by this class.
	 */
	public boolean newItemAdded = false;
	/**
	 * Count of rows inserted by this instance; for example, three new links give the notify text
	 * "3 new job found. Dont wait !".
	 */
	int totalNewItem = 0;

	public SQLiteDatabase myDatabase;

	public LocalFunction() {
		dbConnect();
	}

	public void dbConnect() {
		try {
			// If opening fails, the error is only logged and myDatabase stays null, so later calls
			// on this instance throw NullPointerException.
			myDatabase = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);

		} catch (Exception e) {
			Log.d("myLog", "Database Open Problem");
			Log.d("myLog", e.toString());
		}
	}

	public void dbClose() {
		myDatabase.close();
	}

	private final String myBlog = "http://blog.example/";

	/**
	 * This array and category both hold 11 entries in the same order, so index i of one matches
	 * index i of the other.
	 */
	private String[] links = {
			"http://www.alljobsbd.com/category/accounting-finance/feed/",
			"http://www.alljobsbd.com/category/jobs-for-doctors-2/feed/",
			"http://www.alljobsbd.com/category/education-training/feed/",
			"http://www.alljobsbd.com/category/engineer-architects/feed/",
			"http://www.alljobsbd.com/category/garments-textile/feed/",
			"http://www.alljobsbd.com/category/government-job/feed/",
			"http://www.alljobsbd.com/category/it-telecommunication/feed/",
			"http://www.alljobsbd.com/category/marketing-sales/feed/",
			"http://www.alljobsbd.com/category/ngo-development/feed/",
			"http://www.alljobsbd.com/category/pharmaceuticals-professional/feed/",
			"http://www.alljobsbd.com/category/others/feed/" };

	private String[] category = { "Accounting / Finance", "Doctors Job",
			"Education / Training", "Engineer / Architects",
			"Garments / Textile", "Government Job", "IT / Telecommunication",
			"Marketing / Sales", "NGO / Development", "Pharmaceuticals",
			"Other Jobs" };

	/**
	 * Returns the array itself, so a caller that changes an element changes it for this instance.
	 */
	public String[] Links() {
		// returns category link array;
		return links;
	}

	public String[] category() {
		return category; // returns category name array;
	}

	public ArrayList<RssItem> getDbData(int cat) {

		// cat must be 0 to 10; any other value throws ArrayIndexOutOfBoundsException before the
		// query runs.
		String category = this.category[cat];
		ArrayList<RssItem> items = new ArrayList<RssItem>();
		Cursor cursor = null;
		String sql = "SELECT * FROM data WHERE category= '" + category
				+ "' order by time desc;";
		Log.d("myLog", sql);
		try {
			cursor = myDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return items;
		}

		// On an empty result, moveToFirst leaves the cursor past the last row, so the loop never
		// runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			String title = cursor.getString(cursor.getColumnIndex("title"));
			String description = cursor.getString(cursor
					.getColumnIndex("description"));
			String link = cursor.getString(cursor.getColumnIndex("link"));

			// The time column is not read, so every item carries 0 as its publish time; rows still
			// arrive newest first because of the ORDER BY.
			RssItem item = new RssItem(title, link, description, category, 0);

			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;

	}

	public int linkExists(String link) { // returns how many rows have this
											// link. if less than 1 then never
											// inserted before
		Cursor cursor = null;
		String sql = "Select * from data where link=?;";
		try {
			cursor = myDatabase.rawQuery(sql, new String[] { link });
		} catch (Exception e) {
			Log.d("myLog", "LINK EXITS Eroor");
			e.printStackTrace();
			// A failed query reports 0, which makes insertRow go ahead with the insert.
			return 0;
		}

		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public void insertRow(String TITLE, String DES, String LINK, String CAT,
			long pubTime) {

		if (linkExists(LINK) < 1) { // if not a old data
			// New rows are stored with recent set to 1; updateRecent later clears that flag on
			// every row except one link.
			String sql = "INSERT INTO data  (title,description,link,category,recent,time) VALUES (?,?,?,?,1, ?);";

			try {
				myDatabase.execSQL(sql, new Object[] { TITLE, DES, LINK, CAT,
						pubTime });
				// Reached only when execSQL did not throw, so the counter reflects rows actually
				// written.
				newItemAdded = true;
				totalNewItem++;
			} catch (SQLException e) {
				Log.d("myLog", "DB Update error");
			}

		}

	}

	public void updateRecent(String link) {
		String sql = "update data set recent = 0 where link != ?;";

		try {
			myDatabase.execSQL(sql, new Object[] { link });
		} catch (SQLException e) {
			Log.d("myLog", "recent update error");
		}

	}

	/**
	 * Gives only the day of the month, 1 to 31; for example, 5 on the fifth of any month.
	 */
	public int getDate() {
		return Calendar.getInstance().get(Calendar.DATE);
	}

	public void updateDate() {
		// There is no WHERE clause, so this writes every row of setting; updateUserCategory does
		// the same.
		String sql = "update setting set update_date = " + getDate() + ";";
		try {
			myDatabase.execSQL(sql);
		} catch (SQLException e) {
			Log.d("myLog", "update Date error");
		}
	}

	public int getUpdateDate() {
		Cursor cursor = null;
		String sql = "Select update_date from setting;";
		try {
			// Returns 0 when the query throws; otherwise the value comes from the first row.
			cursor = myDatabase.rawQuery(sql, null);
			cursor.moveToFirst();

		} catch (Exception e) {
			Log.d("myLog", "getUpdate Error");
			e.printStackTrace();
			return 0;
		}
		int updateDate = cursor.getInt(cursor.getColumnIndex("update_date"));
		cursor.close();
		return updateDate;
	}

	public void updateUserCategory(String userCategory) {
		String sql = "update setting set user_category = ? ;";
		try {
			myDatabase.execSQL(sql, new Object[] { userCategory });
		} catch (SQLException e) {
			Log.d("myLog", "update user category error");
		}

	}

	public String getUserCategory() {
		Cursor cursor = null;
		String sql = "Select user_category from setting;";
		try {
			cursor = myDatabase.rawQuery(sql, null);
			cursor.moveToFirst();

		} catch (Exception e) {
			Log.d("myLog", "getUpdate Error");
			e.printStackTrace();
			return null;
		}
		String userCategory = cursor.getString(cursor.getColumnIndex("user_category"));
		cursor.close();
		return userCategory;
	}

	public ArrayList<RssItem> getRecentList() {

		Cursor cursor = null;

		ArrayList<RssItem> items = new ArrayList<RssItem>();
		// Unlike getDbData, this spans all categories and reads each row's stored category, capped
		// at the 30 newest by time.
		String sql = "Select * from data order by time desc limit 30";

		try {
			cursor = myDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return items;
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			String title = cursor.getString(cursor.getColumnIndex("title"));
			String description = cursor.getString(cursor
					.getColumnIndex("description"));
			String link = cursor.getString(cursor.getColumnIndex("link"));
			String category = cursor.getString(cursor
					.getColumnIndex("category"));

			RssItem item = new RssItem(title, link, description, category, 0);

			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;

	}

	/**
	 * Expects text such as "05.Mar.2014" and returns the milliseconds for midnight of that day in
	 * the default time zone. The month name is read in English, whatever the device's locale. Text
	 * that does not parse gives 0, which readFeed treats as a missing date.
	 */
	@SuppressLint("SimpleDateFormat")
	public long getMillTime(String date) {

		SimpleDateFormat f = new SimpleDateFormat("dd.MMM.yyyy", Locale.ENGLISH);
		Date d = null;
		try {
			d = f.parse(date);
		} catch (ParseException e) {
			Log.d("myLog", "getMillTime parse error");
			e.printStackTrace();
			return 0;
		}
		return d.getTime();
	}

	private NotificationManager notificationManager;
	private Notification myNotification;
	/**
	 * A fixed id means each notify call replaces the previous alert instead of adding another.
	 */
	private static final int MY_NOTIFICATION_ID = 902991;

	public void notify(Context context, String message) {

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotification = new Notification(R.drawable.icon_notify, "Notification!",
				System.currentTimeMillis());
		String notificationTitle = "Job Alert !";
		if (message == null) {
			message = totalNewItem + " new job found. Dont wait !";
		}
		Intent myIntent = new Intent(context, MainActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				myIntent, 0);

		// Adds the default sound and removes the alert once the user taps it.
		myNotification.defaults |= Notification.DEFAULT_SOUND;
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		myNotification.setLatestEventInfo(context, notificationTitle, message,
				pendingIntent);
		myNotification.tickerText = "Job Alert !" + "\n" + message;
		notificationManager.notify(MY_NOTIFICATION_ID, myNotification);

	}

}
