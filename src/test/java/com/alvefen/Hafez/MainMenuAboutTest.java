/*
 * Drives the main page, its side menu and the about page through touches and keys, and checks
 * where they scroll and which pages they start. Scroll positions are read from the pages' fields
 * and compared with lengths rebuilt from the same fitted row image and gaps. Started pages are
 * read from the shadow's next started intent, and each read takes that intent off the queue.
 */
package com.alvefen.Hafez;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvefen.Hafez.Elements.Page;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuAboutTest extends AppTestBase {
	/** A fast drag that ends in a fling, through the page's own touch handling. */
	private static void fling(Activity a, float x1, float y1, float x2, float y2) {
		gesture(a::onTouchEvent, x1, y1, x2, y2, 8);
	}

	/**
	 * One row is the fitted frame image, without the gap below it.
	 */
	private static float rowHeight() {
		return CustomResourceManager.GetFitImage(app(), "kadr.png").getHeight();
	}

	@Test
	public void mainPageRowsScrollFlingTapAndDoubleBack() throws Exception {
		MainPage m = main();
		assertEquals(11, m.Titles.length);
		// Two long drags push the list past its end. The scroll stops where the last row meets the
		// frame bottom: the frame height minus eleven rows and their gaps, a negative value.
		float frame = m.kadrbottom - m.kadrtop;
		float list = 11 * (rowHeight() + m.kadrdistnace);
		drag(m.getWindow().getDecorView(), 360, 1150, 360, 200);
		drag(m.getWindow().getDecorView(), 360, 1150, 360, 200);
		assertEquals(frame - list, m.scrollY, 0.5);
		shot(m, "main-scrolled");
		// Dragging down past the top clamps the scroll at 0.
		drag(m.getWindow().getDecorView(), 360, 600, 360, 1200);
		assertEquals(0, m.scrollY, 0.01);

		// After a fling the list keeps moving on each drawn frame, so the second frame has
		// scrolled further up than the first.
		fling(m, 360, 1100, 360, 1000);
		shot(m, "main");
		float after1 = m.scrollY;
		shot(m, "main");
		assertTrue(m.scrollY < after1 && after1 < 0);
		// Forty frames let the fling run out, after which a frame leaves the scroll as it is; the
		// fling itself opens no page.
		for (int i = 0; i < 40; i++)
			frame(m);
		float still = m.scrollY;
		shot(m, "main");
		assertEquals(still, m.scrollY, 0.001);
		assertNull(shadowOf(m).getNextStartedActivity());

		drag(m.getWindow().getDecorView(), 360, 600, 360, 1200);
		// A touch that moves 200 pixels between down and up counts as a drag, not as a tap on the
		// first row.
		float y = m.kadrtop + rowHeight() / 2;
		touch(m, MotionEvent.ACTION_DOWN, 360, y);
		touch(m, MotionEvent.ACTION_MOVE, 360, y + 200);
		touch(m, MotionEvent.ACTION_UP, 360, y + 200);
		assertNull(shadowOf(m).getNextStartedActivity());
		tapRow(m, 0);
		assertEquals(booktree.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		// The first back only shows a toast; the second finishes the page.
		m.onBackPressed();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}

	@Test
	public void rowHitIncludesTheGapBelowIt() throws Exception {
		MainPage m = main();
		// The middle of the gap below row 2 lies three rows, two gaps and half a gap below
		// kadrtop, and it still counts as row 2, which opens Search.
		float gapOfRow2 = m.kadrtop + 3 * rowHeight() + 2 * m.kadrdistnace + m.kadrdistnace / 2;
		tap(m, 360, gapOfRow2);
		assertEquals(Search.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		MainPage other = main();
		// A tap 40 pixels from the left edge, at the height of the first row, opens nothing.
		tap(other, 40, m.kadrtop + rowHeight() / 2);
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void shareOffersThePackageWithTheBookAddress() throws Exception {
		MainPage m = main();
		// Row 8 shares the app: a chooser wraps a send intent that carries a stream and text with
		// the book id.
		tapRow(m, 8);
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith(app().getString(R.string.app_name)));
		assertTrue(text.contains("BookID=" + app().getString(R.string.BookID)));
	}

	@Test
	public void rateOpensTheStoreOrAsksToInstallIt() throws Exception {
		MainPage m = main();
		// Row 9 sends an edit intent to the store app for this package. Once Robolectric checks
		// that activities resolve, nothing answers the intent and the page shows a message
		// instead.
		tapRow(m, 9);
		Intent rate = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, rate.getAction());
		assertEquals("com.farsitel.bazaar", rate.getPackage());
		assertEquals(Uri.parse("bazaar://details?id=com.alvefen.Hafez"), rate.getData());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapRow(m, 9);
		assertEquals("جهت ثبت امتیاز ابتدا بازار را نصب کنید.", message());
	}

	@Test
	public void aboutScrollsInItsFrameAndOpensEachLink() throws Exception {
		MainPage m = main();
		tapRow(m, 10);
		About a = follow(m, About.class);
		shot(a, "about");
		View page = a.getWindow().getDecorView();
		// Three long drags reach the end of the about image. Its frame is the window height less
		// the fitted 41 and 138 design-unit bands, so the scroll ends at the frame minus the image
		// height.
		for (int i = 0; i < 3; i++)
			drag(page, 360, 1200, 360, 200);
		float frame = a.getWindow().getDecorView().getHeight() - CustomResourceManager.GetFiti(app(), 41) - CustomResourceManager.GetFiti(app(), 138);
		assertEquals(frame - a.background.getHeight(), a.scrollY, 1);
		shot(a, "about-end");
		String[] urls = { "http://www.publisher.example", "http://www.developer.example" };
		for (int i = 0; i < 2; i++) {
			// Each entry of Points holds a link's x, y, width and height in design units; its
			// centre is fitted to the screen and shifted by the scroll.
			int[] p = a.Points[i];
			tap(a, CustomResourceManager.GetFitf(app(), p[0] + p[2] / 2f), CustomResourceManager.GetFitf(app(), p[1] + p[3] / 2f) + a.scrollY);
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse(urls[i]), view.getData());
		}
		// A drag that starts on the first link scrolls instead of opening it.
		float y = CustomResourceManager.GetFitf(app(), a.Points[0][1] + 20) + a.scrollY;
		drag(page, 400, y, 400, y - 60);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Thirty frames give the side menu's slide time to end, which the later checks on MenuePercent
	 * and MenueDir rely on.
	 */
	private static void drawUntilStill(Page p) throws Exception {
		for (int i = 0; i < 30; i++)
			frame(p);
	}

	@Test
	public void sideMenuOpensFromButtonAndKeyOpensPagesAndCloses() throws Exception {
		db().setVal(15, "1");
		booktree b = start(booktree.class, null);
		shot(b, "index");
		// The button at 675, 70 starts the menu sliding; after the frames it is fully open at 100
		// percent.
		tap(b, 675, 70);
		drawUntilStill(b);
		assertEquals(100f, field(b, "MenuePercent"));
		View menu = (View) field(b, "menuLayout");
		float top = (Float) field(b, "MenueStartY"), h = (Float) field(b, "MenueitemHeight");
		// On booktree, the first item opens no new page, because that item is booktree itself, and
		// the menu closes with MenueDir back at 0.
		tap(menu, 100, top + h / 2);
		assertNull(shadowOf(b).getNextStartedActivity());
		drawUntilStill(b);
		assertEquals(0, field(b, "MenueDir"));

		Class<?>[] pages = { booktree.class, Search.class, Messages.class, Setting.class, Notes.class, Favorites.class, About.class };
		MainPage m = main();
		menu = (View) field(m, "menuLayout");
		// The menu key only starts the slide, and a tap on the menu before the frames open it
		// starts nothing.
		m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shot(m, "menu-sliding");
		tap(menu, 100, top + h / 2);
		assertNull(shadowOf(m).getNextStartedActivity());
		// Items run down from MenueStartY, each h tall, and open the seven pages in order. Coming
		// back each time leaves the menu closed.
		for (int i = 0; i < 7; i++) {
			drawUntilStill(m);
			m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			drawUntilStill(m);
			if (i == 0)
				shot(m, "menu-open");
			tap(menu, 100, top + i * h + h / 2);
			assertEquals(pages[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
			comeBack(m);
			drawUntilStill(m);
			assertEquals(0, field(m, "MenueDir"));
		}

		// The menu also closes on a tap on the dark layer beside it and on a fling to the right.
		m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		drawUntilStill(m);
		tap((View) field(m, "DarkLayer"), 50, 600);
		drawUntilStill(m);
		assertEquals(0, field(m, "MenueDir"));
		m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		drawUntilStill(m);
		fling(m, 100, 600, 500, 600);
		drawUntilStill(m);
		assertEquals(0, field(m, "MenueDir"));

		// After a tap on row 4 the menu key leaves the menu closed.
		tapRow(m, 4);
		m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(0, field(m, "MenueDir"));
	}
}
