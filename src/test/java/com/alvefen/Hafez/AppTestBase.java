package com.alvefen.Hafez;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvefen.Hafez.Elements.BaseText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts pages the way the app does and resets the app's static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void resetApp() throws Exception {
		Field f = DataManager.class.getDeclaredField("Dbm");
		f.setAccessible(true);
		f.set(null, null);
		Alarm.CA = null;
		AlvefenBooks.ProPagation = null;
		BaseText.Nightmode = false;
		CustomResourceManager.ClearFont(null);
	}

	@After
	public void closePages() {
		for (ActivityController<?> c : started) {
			try {
				c.pause().stop().destroy();
			} catch (Throwable e) {
			}
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static DataManager db() {
		return DataManager.GetData(app());
	}

	protected <T extends Activity> T start(Class<T> c, Intent i) {
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		started.add(ac);
		idle();
		return ac.get();
	}

	/** Starts the page that the given page asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + i);
		return start(expected, i);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void touch(Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		a.onTouchEvent(e);
		e.recycle();
	}

	protected static void tap(Activity a, float x, float y) {
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Draws the page's window as the screen shows it and writes it under target/shots. */
	protected static Bitmap shot(Activity a, String name) throws Exception {
		idle();
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target/shots").mkdirs();
		FileOutputStream o = new FileOutputStream("target/shots/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		return b;
	}
}
