/*
 * Tests of the feed sync: each test writes RSS files into a temporary folder, serves them over
 * HTTP from a local FeedServer on a free port, runs Service_class or SyncWebData, then checks the
 * stored rows, the setting date, the notification and the job lists. The JVM proxy properties
 * route the app's plain HTTP requests to that server, so feed addresses need no change. Work
 * posted back to the main thread appears only after the main looper is idled.
 */
package com.briletia.jobalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.FeedServer;

/**
 * The sync reads the feeds that FeedServer serves in place of the job site.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private Application app = RuntimeEnvironment.getApplication();
	private Path feeds;
	private HttpServer server;

	@Before
	public void serveFeeds() throws Exception {
		// Same fresh copy as in ScreensTest, so rows and a stored update date never carry over
		// between tests.
		new File(LocalFunction.dbPath).delete();
		new dbCopy(app).createDataBase();
		feeds = Files.createTempDirectory("feeds");
		server = FeedServer.start(0, feeds);
		// With http.proxyHost and http.proxyPort set, java.net HTTP connections send each request
		// to the local server with the whole URL in the request line, whatever host it names; stop
		// clears both so later tests connect directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// doInBackground runs at once on the calling thread; onPostExecute waits for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stop() {
		// stop(0) closes the server at once, without waiting for exchanges in progress.
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void feed(String name, String... items) throws Exception {
		// Builds an RSS 2.0 channel from the given item bodies and saves it as NAME.xml, the file
		// the server returns for /category/NAME/feed/.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\"><channel><title>Site</title><link>http://site/</link>"
				+ "<description>Site description</description>");
		for (String item : items) {
			xml.append("<item>").append(item).append("</item>");
		}
		Files.write(feeds.resolve(name + ".xml"), xml.append("</channel></rss>").toString()
				.getBytes("UTF-8"));
	}

	private static String item(String slug, String pubDate) {
		// Each item carries a title, link, pubDate and a description of the form "About slug. Job
		// expires soon".
		return "<title>Job " + slug + "</title><link>http://x/" + slug + "</link><pubDate>"
				+ pubDate + "</pubDate><description>About " + slug
				+ ". Job expires soon</description>";
	}

	private void startService() {
		// startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, which runs the sync;
		// idling the main looper then delivers whatever the sync posted to it.
		Robolectric.buildService(Service_class.class).create()
				.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private int listed(int category) {
		return ((ListView) ScreensTest.openList(category).findViewById(R.id.listView1)).getAdapter().getCount();
	}

	private static String query(String sql) {
		Cursor cursor = new LocalFunction().myDatabase.rawQuery(sql, null);
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				rows.append(i > 0 ? "|" : rows.length() > 0 ? "\n" : "").append(cursor.getString(i));
			}
		}
		cursor.close();
		return rows.toString();
	}

	@Test
	public void serviceStoresEachNewJobOnceUnderItsCategoryAndNotifiesTheCount() throws Exception {
		// This row exists before the sync: it keeps recent 0 while the six fetched rows get 1, and
		// the notification counts only those six.
		new LocalFunction().insertRow("Job stored", "d", "http://x/stored", "Other Jobs", 1);
		feed("it-telecommunication", item("a", "Tue, 21 Jan 2014 10:00:00 +0000"),
				item("b", "Mon, 20 Jan 2014 10:00:00 +0000"),
				item("c", "Sun, 19 Jan 2014 10:00:00 +0000"));
		feed("government-job", item("d", "Sat, 18 Jan 2014 10:00:00 +0000"),
				item("e", "Fri, 17 Jan 2014 10:00:00 +0000"),
				item("f", "Tue, 31 Dec 2013 10:00:00 +0000"));

		startService();
		// Feeds are stored under display categories: it-telecommunication as "IT /
		// Telecommunication", government-job as "Government Job".
		assertEquals("http://x/a|IT / Telecommunication|1\nhttp://x/b|IT / Telecommunication|1\n"
				+ "http://x/c|IT / Telecommunication|1\nhttp://x/d|Government Job|1\n"
				+ "http://x/e|Government Job|1\nhttp://x/f|Government Job|1\n"
				+ "http://x/stored|Other Jobs|0",
				query("select link, category, recent from data order by link"));
		// The stored description gains "<br/><br/>" before "Job expires soon".
		assertEquals("About a. <br/><br/>Job expires soon",
				query("select description from data where link='http://x/a'"));
		assertEquals("" + new LocalFunction().getDate(), query("select update_date from setting"));
		assertEquals(1, notifications().size());
		Notification notice = notifications().get(0);
		assertEquals("Job Alert !", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("6 new job found. Dont wait !",
				notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Category 6 lists the three IT jobs, and the recent list shows all seven rows, including
		// the row stored earlier.
		assertEquals(3, listed(6));
		assertEquals(7, listed(777));

		// Notifications are cleared first so the second run's notifications are seen alone; a
		// repeated sync adds no rows and posts nothing, because every link is already stored.
		app.getSystemService(NotificationManager.class).cancelAll();
		startService();
		assertEquals("7", query("select count(*) from data"));
		assertEquals(0, notifications().size());
	}

	@Test
	public void itemsOutsideTheMonthRuleOrLackingAFieldAreLeftOutAndFewItemsKeepTheDate()
			throws Exception {
		// Only jan and late are expected to be stored: the Sept and Nov dates fall outside the
		// months the sync accepts, and bare has no description.
		feed("others", item("jan", "Tue, 21 Jan 2014 10:00:00 +0000"),
				item("sept", "Sun, 21 Sept 2014 10:00:00 +0000"),
				item("nov", "Thu, 21 Nov 2013 10:00:00 +0000"),
				"<title>Job bare</title><link>http://x/bare</link>"
						+ "<pubDate>Mon, 20 Jan 2014 10:00:00 +0000</pubDate>",
				item("late", "Mon, 20 Jan 2014 10:00:00 +0000"));

		// English month names in the feed are read the same on a French device.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			startService();
		} finally {
			// Restored in finally, so a failing sync cannot leave the French locale as the default
			// for later tests.
			Locale.setDefault(locale);
		}
		assertEquals("http://x/jan\nhttp://x/late", query("select link from data order by link"));
		// With only two items stored, the setting date is expected to stay 0.
		assertEquals("0", query("select update_date from setting"));
		assertEquals("2 new job found. Dont wait !", notifications().get(0).extras
				.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void syncOnAScreenFillsItsListWithTheRecentJobs() throws Exception {
		feed("marketing-sales", item("m1", "Tue, 21 Jan 2014 10:00:00 +0000"),
				item("m2", "Wed, 22 Jan 2014 10:00:00 +0000"));
		UpdateList screen = ScreensTest.openList(0);
		// Category 0 starts empty, so the connection message shows before the sync.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.connection).getVisibility());

		// Given the open UpdateList instead of the service, the sync is expected to refresh that
		// screen, hiding the message once the looper runs the posted update.
		new SyncWebData(screen).Load();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, screen.findViewById(R.id.connection).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		// m2 is dated a day after m1, so it is listed first, and the tap at position 1 opens m1's
		// link.
		assertEquals("Job m2", ((RssItem) list.getAdapter().getItem(0)).getTitle());

		shadowOf(list).performItemClick(1);
		assertEquals("http://x/m1", shadowOf(app).getNextStartedActivity().getStringExtra("link"));
	}
}
