/*
 * Checks start-up. The launcher counts the run and opens the splash page, and the splash hands
 * over to the main page just once, on a touch or after enough frames. A database that cannot be
 * opened still answers reads with empty values.
 */
package com.alvefen.Hafez;

import android.view.MotionEvent;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {
	@Test
	public void launchCountsAndOpensSplashThenMainPageOnce() throws Exception {
		int before = db().getVali(DataManager.Setting_Execount);
		AlvefenBooks launcher = start(AlvefenBooks.class, null);
		assertEquals(before + 1, db().getVali(DataManager.Setting_Execount));
		Splash splash = follow(launcher, Splash.class);
		// A touch on the splash starts the main page; a second touch starts nothing more.
		touch(splash, MotionEvent.ACTION_DOWN, 360, 900);
		follow(splash, MainPage.class);
		touch(splash, MotionEvent.ACTION_DOWN, 360, 900);
		assertNull(shadowOf(splash).getNextStartedActivity());

		Splash waiting = start(Splash.class, null);
		// A hundred frames without a touch start nothing; the frame after them starts the main
		// page.
		for (int i = 0; i < 100; i++)
			frame(waiting);
		assertNull(shadowOf(waiting).getNextStartedActivity());
		frame(waiting);
		follow(waiting, MainPage.class);
	}

	@Test
	public void aDatabaseThatCannotBeWrittenGivesEmptyValuesAndDoesNotHang() throws Exception {
		File path = app().getDatabasePath("Db3");
		path.delete();
		// A directory where the database file belongs keeps it from opening. The read runs on a
		// daemon thread, so a hang fails after ten seconds instead of blocking the run.
		assertTrue(path.mkdirs());
		final String[] value = { null };
		Thread reader = new Thread(() -> value[0] = db().getVal(DataManager.Setting_Execount));
		reader.setDaemon(true);
		reader.start();
		reader.join(10000);
		assertFalse(reader.isAlive());
		assertEquals("", value[0]);
	}
}
