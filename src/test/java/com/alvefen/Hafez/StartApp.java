package com.alvefen.Hafez;

import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import messageserver.MessageServer;

/**
 * The README's start command (mvn -B test -Pstart): starts the message server stand-in on
 * target/messages.txt (written with one message when missing), runs the app in Robolectric from its
 * launcher, follows each page it opens to the main page the way a user does, and writes a
 * screenshot of each page under target/shots. It is not part of the test suite.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		File messages = new File("target/messages.txt");
		if (!messages.exists())
			Files.write(messages.toPath(), "1\t1405/01/01\tخوش آمدید\tبه دیوان حافظ خوش آمدید.\n".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system pick a free port. The app reads the chosen one from
		// messages.base.
		HttpServer server = MessageServer.start(messages, 0);
		System.setProperty("messages.base", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			AlvefenBooks launcher = start(AlvefenBooks.class, null);
			Splash splash = follow(launcher, Splash.class);
			shot(splash, "start-1-splash");
			// A touch on the splash moves on to the main page.
			touch(splash, MotionEvent.ACTION_DOWN, 360, 900);
			MainPage main = follow(splash, MainPage.class);
			shot(main, "start-2-main");
			drag(main.getWindow().getDecorView(), 360, 1150, 360, 500);
			shot(main, "start-3-main-rows-below");
			// Gives background work a second before the message count is read.
			Thread.sleep(1000);
			System.out.println("Started: AlvefenBooks > Splash > MainPage; " + db().getMessageCount()
					+ " message(s) held; screenshots in target/shots");
		} finally {
			// The server is stopped even when a step fails.
			server.stop(0);
		}
	}
}
