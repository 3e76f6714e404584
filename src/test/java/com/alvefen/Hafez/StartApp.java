package com.alvefen.Hafez;

import android.view.MotionEvent;

import org.junit.Test;

/**
 * The README's start command (mvn -B test -Pstart): runs the app in Robolectric from its launcher,
 * follows each page it opens to the main page the way a user does, and writes a screenshot of each
 * page under target/shots. It is not part of the test suite.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		AlvefenBooks launcher = start(AlvefenBooks.class, null);
		Splash splash = follow(launcher, Splash.class);
		shot(splash, "start-1-splash");
		touch(splash, MotionEvent.ACTION_DOWN, 360, 900);
		MainPage main = follow(splash, MainPage.class);
		shot(main, "start-2-main");
		System.out.println("Started: AlvefenBooks > Splash > MainPage; screenshots in target/shots");
	}
}
