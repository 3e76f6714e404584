/*
 * Checks the message flow against a local HTTP server, whose address reaches the app through the
 * messages.base system property. The launcher's check stores new messages and posts one
 * notification, and the inbox lists them newest first. Opening a message marks it seen, and the
 * next check reports it. The waits poll the database or the notification manager because the
 * checks run on a background thread.
 */
package com.alvefen.Hafez;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import messageserver.MessageServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestBase {
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
		// Clearing the property leaves later tests without a server address.
		System.clearProperty("messages.base");
	}

	private void serve(HttpServer s) {
		server = s;
		System.setProperty("messages.base", "http://127.0.0.1:" + s.getAddress().getPort());
	}

	/** Waits for the background check to store the given number of messages. */
	private static void waitForMessages(int n) throws Exception {
		// Polls up to 500 times at 20 ms, ten seconds in all, before the final check.
		for (int i = 0; i < 500 && db().getMessageCount() != n; i++)
			Thread.sleep(20);
		assertEquals(n, db().getMessageCount());
	}

	private static List<Notification> notifications() throws Exception {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().isEmpty(); i++)
			Thread.sleep(20);
		return shadowOf(nm).getAllNotifications();
	}

	private static int seen(int id) {
		return db().GetNum("select m_Seen from Messages where m_id=" + id);
	}

	@Test
	public void checkNotifiesOpensInboxShowsMessageAndReportsItSeen() throws Exception {
		File file = new File(app().getFilesDir(), "messages.txt");
		// Each line of the server's file holds an id, date, title and text, separated by tabs.
		Files.write(file.toPath(), "3\t1405/01/02\tخوش آمدید\tمتن پیام نخست\n5\t1405/01/09\tغزل تازه\tمتن پیام دوم\n".getBytes(StandardCharsets.UTF_8));
		serve(MessageServer.start(file, 0));
		start(AlvefenBooks.class, null);
		waitForMessages(2);
		Notification n = notifications().get(0);
		// One notification counts both messages in a single text.
		assertEquals("2 " + app().getString(R.string.NewMessage), shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// The notification's intent, started through the launcher, leads on to the inbox.
		Messages inbox = follow(start(AlvefenBooks.class, open), Messages.class);
		shot(inbox, "inbox");
		Messages.MessageNode newest = (Messages.MessageNode) field(inbox.Tr, "FirstNode");
		assertEquals(5, newest.id);
		assertFalse(newest.Seen);
		assertEquals(3, newest.NextBrother.id);
		// A tap on the first row opens id 5, whose title is held split into words. Opening it sets
		// m_Seen to 1.
		tap(inbox.Tr, 300, 30);
		MessagePage page = follow(inbox, MessagePage.class);
		shot(page, "message");
		assertEquals("غزل تازه", String.join(" ", page.Title));
		assertEquals("1405/01/09", page.Date);
		assertEquals("متن پیام دوم", page.messageDisplayer.SimpleText);
		assertEquals(1, seen(5));

		Files.write(file.toPath(), "6\t1405/02/01\tسوم\tمتن سوم\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
		// The next check, run through the alarm receiver, fetches the new message and moves id 5
		// from 1 to 2. The unopened id 3 stays at 0.
		new Alarm().onReceive(app(), new Intent(app(), Alarm.class));
		waitForMessages(3);
		Thread.sleep(200);
		assertEquals(2, seen(5));
		assertEquals(0, seen(3));

		// With the server gone, a check stores nothing and the count stays at 3.
		server.stop(0);
		server = null;
		new Alarm().onReceive(app(), new Intent(app(), Alarm.class));
		Thread.sleep(500);
		assertEquals(3, db().getMessageCount());
	}

	@Test
	public void aMessageThatIsGoneOpensAPageWithoutIt() throws Exception {
		// Id 9 is not stored, so the page opens with an empty date and no displayer.
		ActivityController<MessagePage> c = Robolectric.buildActivity(MessagePage.class,
				new Intent(app(), MessagePage.class).putExtra("Messageid", 9)).setup();
		frame(c.get());
		assertEquals("", c.get().Date);
		assertNull(c.get().messageDisplayer);
		c.pause().stop().destroy();
	}

	@Test
	public void emptyInboxSaysNoMessage() throws Exception {
		Messages inbox = start(Messages.class, null);
		assertNull(field(inbox.Tr, "FirstNode"));
		assertEquals(app().getString(R.string.NoMessage), inbox.Tr.EmptyMessage);
	}

	@Test
	public void repliesAreReadRecordByRecordWithEscapesAndIdZeroSkipped() throws Exception {
		// In the reply, a record with Id 0 is skipped, and Id may be a quoted string. The second
		// text holds escaped quotes, a backslash, a newline and a comma, all of which must come
		// back unescaped.
		final byte[] reply = ("[{\"Id\":0,\"Title\":\"x\",\"Text\":\"x\",\"PublishDate\":\"d\",\"ViewCount\":1},"
				+ "{\"Id\":\"7\",\"Title\":\"\",\"Text\":\"a \\\"b\\\" c\\\\d\\ne, f\",\"PublishDate\":\"\",\"ViewCount\":4}]")
				.getBytes(StandardCharsets.UTF_8);
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			ex.sendResponseHeaders(200, reply.length);
			OutputStream o = ex.getResponseBody();
			o.write(reply);
			o.close();
		});
		s.start();
		serve(s);
		new Alarm().onReceive(app(), new Intent(app(), Alarm.class));
		waitForMessages(1);
		Cursor c = db().getMessages(7);
		assertTrue(c.moveToFirst());
		// Column 4 holds the text, and with the title empty, column 1 holds it too. An empty date
		// is stored as -?-, and ViewCount lands in column 5.
		assertEquals("a \"b\" c\\d\ne, f", c.getString(4));
		assertEquals("a \"b\" c\\d\ne, f", c.getString(1));
		assertEquals("-?-", c.getString(3));
		assertEquals("4", c.getString(5));
		assertEquals("1 " + app().getString(R.string.NewMessage), shadowOf(notifications().get(0)).getContentText());

		// FindField reads a field's value from a start position, and LastPos keeps where the last
		// search ended, so searching from it finds the second Id. A field that is absent gives an
		// empty string.
		Method find = Messages.class.getDeclaredMethod("FindField", String.class, String.class, int.class);
		find.setAccessible(true);
		String two = "{\"Id\":1,\"Text\":\"one\"},{\"Id\":2,\"Text\":\"two\"}";
		assertEquals("one", find.invoke(null, two, "Text", 0));
		assertEquals("2", find.invoke(null, two, "Id", Messages.LastPos));
		assertEquals("", find.invoke(null, two, "Title", 0));
	}

	@Test
	public void seenIdsAreListedUntilReported() {
		// With no seen ids waiting to be reported, the list reads 0.
		assertEquals("0", db().GetLastMessageSeen());
		db().AddMessage("3", "a", "t", "d", "0");
		db().AddMessage("7", "b", "t", "d", "0");
		db().AddMessage("9", "c", "t", "d", "0");
		// Ids with m_Seen 1 are joined by commas, and passing that list back marks them reported,
		// which empties the list again. GetLastMessageID gives 9, the largest and last id added.
		db().SetMessageSeen(3);
		db().SetMessageSeen(9);
		assertEquals("3,9", db().GetLastMessageSeen());
		db().SetMessageSeen("3,9");
		assertEquals("0", db().GetLastMessageSeen());
		assertEquals("9", db().GetLastMessageID());
	}
}
