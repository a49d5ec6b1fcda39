/*
 * Robolectric tests that start each activity and check what it shows and which screen or extra it
 * starts next. Before each test the database file is deleted and copied again from assets, so rows
 * inserted by one test never reach another. The static helpers click, row and openList are also
 * used by SyncTest: click presses a view by its visible text, row builds a list row straight from
 * the adapter, and openList starts UpdateList for a category number.
 */
package com.briletia.jobalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Each screen as Robolectric starts it, with the bundled database at dbPath.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabase() throws Exception {
		// delete returns false without throwing when no file is there; without this step
		// createDataBase would keep the previous test's file.
		new File(LocalFunction.dbPath).delete();
		new dbCopy(app).createDataBase();
	}

	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text,
				View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches text case-insensitively by containment, so the first match in
		// tree order is clicked; get(0) throws IndexOutOfBoundsException when no view matches.
		found.get(0).performClick();
	}

	static View row(ListView list, int position) {
		// Asks the adapter for a row with no view to reuse, so the check does not depend on what
		// the ListView has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private Intent nextActivity() {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started activity, and null once none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	static UpdateList openList(int category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateList.class)
				.putExtra("category", category);
		// setup runs create, start, postCreate, resume and visible, so the views and list adapter
		// are in place when the activity is returned.
		return Robolectric.buildActivity(UpdateList.class, intent).setup().get();
	}

	@Test
	public void launchCopiesDatabaseOnceStartsServiceAndAlarmAndOpensMenu() {
		// Deleting again puts this launch in the first-run case, even though @Before has already
		// copied the file.
		new File(LocalFunction.dbPath).delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(new File(LocalFunction.dbPath).exists());
		assertEquals(Service_class.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 120000 ms is the two-minute repeat interval.
		assertEquals(120000, alarm.getIntervalMs());
		assertEquals(Service_class.class.getName(), shadowOf(alarm.operation)
				.getSavedIntent().getComponent().getClassName());

		// A row added after the first launch survives a second launch, which shows the copy is
		// skipped when the file already exists.
		new LocalFunction().insertRow("Kept", "d", "http://x/kept", "Other Jobs", 1);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, new LocalFunction().linkExists("http://x/kept"));

		click(main, "Job Categories");
		assertEquals(Menu.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void menuListsCategoriesAndEachRowAndButtonOpensItsScreen() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.menu_list);
		String[] names = new LocalFunction().category();
		// Eleven rows are expected; the loop checks them against LocalFunction.category in order.
		assertEquals(11, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			TextView name = (TextView) row(list, i).findViewById(R.id.single_textView);
			assertEquals(names[i], name.getText().toString());
		}

		// The tapped row's position, 4, is passed on unchanged as the category extra.
		shadowOf(list).performItemClick(4);
		Intent intent = nextActivity();
		assertEquals(UpdateList.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("category", -1));

		click(menu, "Recent");
		// 777 is the category the Recent button sends; UpdateList titles that list "Recent Job".
		assertEquals(777, nextActivity().getIntExtra("category", -1));
		click(menu, "Help");
		assertEquals(Help.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void jobListShowsCategoryNewestFirstAndOpensTheTappedJob() {
		LocalFunction func = new LocalFunction();
		// The dates 1000, 2000 and 3000 set the order: category 1 (Doctors Job) lists New before
		// Old, and Other belongs to another category, so it is left out.
		func.insertRow("Old", "<b>old</b> job", "http://x/old", "Doctors Job", 1000);
		func.insertRow("New", "<b>new</b> job", "http://x/new", "Doctors Job", 2000);
		func.insertRow("Other", "elsewhere", "http://x/other", "Other Jobs", 3000);

		UpdateList screen = openList(1);
		assertEquals("Doctors Job",
				((Button) screen.findViewById(R.id.category_name)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("New", ((TextView) first.findViewById(R.id.itemTitle)).getText().toString());
		// The description is shown as rendered HTML, so the bold tags are dropped and the expected
		// text also goes through Html.fromHtml.
		assertEquals(Html.fromHtml("<b>new</b> job").toString(),
				((TextView) first.findViewById(R.id.itemDescription)).getText().toString());

		// Position 1 is Old, the older of the two rows, so its link goes into the extra.
		shadowOf(list).performItemClick(1);
		Intent intent = nextActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://x/old", intent.getStringExtra("link"));

		click(screen, "Back");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void recentListHoldsTheNewest30OfAllAndAnEmptyCategoryShowsTheError() {
		LocalFunction func = new LocalFunction();
		// 31 rows alternate between two categories with dates 1 to 31; the recent list is expected
		// to hold the 30 newest across all categories, Job 31 down to Job 2, dropping Job 1.
		for (int i = 1; i <= 31; i++) {
			func.insertRow("Job " + i, "d", "http://x/" + i, i % 2 == 0 ? "Doctors Job"
					: "Other Jobs", i);
		}
		UpdateList recent = openList(777);
		assertEquals("Recent Job",
				((Button) recent.findViewById(R.id.category_name)).getText().toString());
		ListView list = (ListView) recent.findViewById(R.id.listView1);
		assertEquals(30, list.getAdapter().getCount());
		assertEquals("Job 31", ((RssItem) list.getAdapter().getItem(0)).getTitle());
		assertEquals("Job 2", ((RssItem) list.getAdapter().getItem(29)).getTitle());

		// Category 0 is expected to have no rows in the freshly copied database, so its screen
		// shows the connection view with the no-job text.
		TextView error = (TextView) openList(0).findViewById(R.id.connection);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertTrue(error.getText().toString().startsWith("NO JOB FOUND !"));
	}

	@Test
	public void webActivityLoadsItsLink() {
		Intent intent = new Intent(app, WebActivity.class).putExtra("link", "http://x/job");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The shadow WebView records the last URL it was asked to load without fetching it.
		assertEquals("http://x/job",
				shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void helpShowsItsTextAndImage() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		assertTrue(((TextView) help.findViewById(R.id.textView1)).getText().toString()
				.contains("Auto Update"));
		assertTrue(((TextView) help.findViewById(R.id.textView2)).getText().toString()
				.contains("Developer"));
		ImageView image = (ImageView) help.findViewById(R.id.imageView1);
		// getCreatedFromResId gives the drawable resource the image was built from.
		assertEquals(R.drawable.help, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
