package com.alvefen.Hafez;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvefen.Hafez.Elements.BaseText;
import com.alvefen.Hafez.Elements.Popup;
import com.alvefen.Hafez.Elements.TextElements.TPageBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
	/**
	 * Every controller started in this test, so that closePages can take each one down.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void resetApp() throws Exception {
		// Clears the static DataManager so that no database handle from an earlier test is reused.
		Field f = DataManager.class.getDeclaredField("Dbm");
		f.setAccessible(true);
		f.set(null, null);
		Alarm.CA = null;
		AlvefenBooks.ProPagation = null;
		BaseText.Nightmode = false;
		// ClearFont does not use its context, so null is enough here.
		CustomResourceManager.ClearFont(null);
	}

	@After
	public void closePages() {
		for (ActivityController<?> c : started) {
			try {
				// A page that cannot pass through these steps must not stop the rest from being
				// closed.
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

	/** Runs a statement on the app's open database, to set up a case. */
	protected static void sql(String statement) throws Exception {
		((SQLiteDatabase) field(db(), "myDataBase")).execSQL(statement);
	}

	/** Puts a DataManager in place that keeps every cursor that getParags and getSections hand out. */
	protected static List<Cursor> keepCursors() throws Exception {
		final List<Cursor> kept = new ArrayList<Cursor>();
		Field f = DataManager.class.getDeclaredField("Dbm");
		f.setAccessible(true);
		// This subclass records every cursor it returns, so the test can inspect them afterwards.
		f.set(null, new DataManager(app()) {
			@Override
			public Cursor getParags(int id) {
				kept.add(super.getParags(id));
				return kept.get(kept.size() - 1);
			}

			@Override
			public Cursor getSections(int id) {
				kept.add(super.getSections(id));
				return kept.get(kept.size() - 1);
			}
		});
		return kept;
	}

	protected <T extends Activity> T start(Class<T> c, Intent i) {
		// setup takes the page through create, start and resume. idle then runs the work those
		// steps posted.
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		started.add(ac);
		idle();
		return ac.get();
	}

	/** Brings a page that is under others back to the front, as the system does on their finish. */
	protected void comeBack(Activity a) {
		for (ActivityController<?> c : started)
			if (c.get() == a)
				c.pause().stop().restart().start().resume();
		idle();
	}

	/** Starts the page that the given page asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails when the page asked for nothing, or for a page of another class.
		if (i == null || !i.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + i);
		return start(expected, i);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void touch(Activity a, int action, float x, float y) {
		touch(a.getWindow().getDecorView(), action, x, y);
	}

	protected static void tap(Activity a, float x, float y) {
		tap(a.getWindow().getDecorView(), x, y);
	}

	protected static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The event is given meta state 0 and is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap at a point of a view, in the view's own coordinates. */
	protected static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	protected static void tap(View v) {
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A drag from one point to another in five moves, each the given milliseconds apart. */
	protected static void gesture(java.util.function.Consumer<MotionEvent> target, float x1, float y1, float x2, float y2, long step) {
		long t = SystemClock.uptimeMillis();
		target.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 5; i++)
			target.accept(MotionEvent.obtain(t, t + i * step, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		target.accept(MotionEvent.obtain(t, t + 6 * step, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	/** A slow drag (no fling) on a view, in the view's coordinates. */
	protected static void drag(View v, float x1, float y1, float x2, float y2) {
		// With 400 ms between moves, the release comes at low speed.
		gesture(v::dispatchTouchEvent, x1, y1, x2, y2, 400);
	}

	/** Every view of a class under a root, in drawing order. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> List<T> all(View root, Class<T> c) {
		List<T> r = new ArrayList<T>();
		if (c.isInstance(root))
			r.add((T) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				r.addAll(all(((ViewGroup) root).getChildAt(i), c));
		return r;
	}

	/** The popup that a page shows last, or null. */
	protected static Popup popup() {
		idle();
		// The latest dialog may already be dismissed; only one still showing counts.
		if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())
			return null;
		List<Popup> p = all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Popup.class);
		return p.isEmpty() ? null : p.get(0);
	}

	/** Draws one frame of a view, as the screen would, without keeping it. */
	protected static Bitmap frame(View v) {
		idle();
		// The view must already be laid out, since createBitmap throws on a width or height of 0.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	protected static void frame(Activity a) {
		frame(a.getWindow().getDecorView());
	}

	/** The text that the page's message popup shows. */
	protected static String message() {
		Popup p = popup();
		if (p == null)
			throw new AssertionError("no message shows");
		return all(p.Container, com.alvefen.Hafez.Elements.TextDisplayer.class).get(0).SimpleText;
	}

	/** Draws a page of text until its lines, laid out on a background thread, are loaded. */
	protected static void waitLoaded(Activity a, BaseText t) throws Exception {
		Field f = TPageBase.class.getDeclaredField("Loaded");
		f.setAccessible(true);
		// Tries at most 100 rounds of 20 ms, about two seconds. The final frame is drawn whether
		// or not Loaded became true.
		for (int i = 0; i < 100 && !f.getBoolean(t.CurrentPage); i++) {
			frame(a);
			Thread.sleep(20);
		}
		frame(a);
	}

	/** The main page, drawn once so that its rows are laid out. */
	protected MainPage main() throws Exception {
		MainPage m = start(MainPage.class, null);
		shot(m, "main");
		return m;
	}

	/** A tap on a main-page row, after dragging the list up when the row is below the frame. */
	protected static void tapRow(MainPage m, int row) throws Exception {
		// The distance from one row to the next is the scaled row image height plus the gap.
		float h = CustomResourceManager.GetFitImage(app(), "kadr.png").getHeight() + m.kadrdistnace;
		float y = m.kadrtop + m.scrollY + row * h + h / 2;
		// A row within 150 pixels of the bottom is dragged up by y - 900, which brings it to about
		// 900. For example, y 1300 gives a drag from 1100 to 700, and y is then worked out again
		// from the new scrollY.
		if (y > m.getWindow().getDecorView().getHeight() - 150) {
			drag(m.getWindow().getDecorView(), 360, 1100, 360, 1100 - (y - 900));
			shot(m, "main");
			y = m.kadrtop + m.scrollY + row * h + h / 2;
		}
		tap(m, 360, y);
	}

	/**
	 * Where item k of a text's in-text menu ("Srch" for the search menu, "Note" for the selection
	 * menu) is drawn; the items run from the last at the left to the first.
	 */
	protected static float[] menuItem(BaseText t, String menu, int k) throws Exception {
		String[] items = (String[]) field(t, menu + "inmenueItems");
		android.graphics.Paint p = (android.graphics.Paint) field(t, menu + "inmenuText");
		float pad = (Float) field(t, "inmenupadding");
		float l = menu.equals("Srch") ? (Float) field(t, "SrchinmenueLeft")
				: (t.getPagewidth() - (Float) field(t, "Noteinmenuwidth")) / 2;
		float top = (Float) field(t, menu + "inmenueTop") + ((Bitmap) field(t, "inmenuBg")).getHeight() / 2f;
		// Items run right to left from the last one, so the widths of the items after k, each plus
		// padding, are added before the centre of item k.
		for (int i = items.length - 1; i > k; i--)
			l += pad + GPainterManager.TextWidth(p, items[i]);
		return new float[] { l + (pad + GPainterManager.TextWidth(p, items[k])) / 2, top };
	}

	protected static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		// Searches the class and then each superclass, so a private field declared in a base class
		// is found.
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	/** Draws the page's window as the screen shows it and writes it under target/shots. */
	protected static Bitmap shot(Activity a, String name) throws Exception {
		return shot(a.getWindow().getDecorView(), name);
	}

	protected static Bitmap shot(View v, String name) throws Exception {
		Bitmap b = frame(v);
		new File("target/shots").mkdirs();
		FileOutputStream o = new FileOutputStream("target/shots/" + name + ".png");
		// PNG is lossless, so the quality argument has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		return b;
	}
}
