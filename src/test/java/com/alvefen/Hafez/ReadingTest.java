/*
 * Drives the reader's screens through Robolectric as a user would: the chapter index, the poem
 * page, search and its results, and the reader's bottom bar, long-press menu and title crumbs.
 * Tests either start at the main page or open an activity directly with intent extras. They move
 * between screens with follow and comeBack, then check view fields and what the database holds.
 * Settings 15 and 16 at 1 keep the help overlays of the index and the reader from catching the
 * taps.
 */
package com.alvefen.Hafez;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alvefen.Hafez.Elements.BaseText;
import com.alvefen.Hafez.Elements.Button;
import com.alvefen.Hafez.Elements.TextBox;
import com.alvefen.Hafez.Elements.Node;
import com.alvefen.Hafez.Elements.Popup;
import com.alvefen.Hafez.Elements.Radio;
import com.alvefen.Hafez.Elements.TextElements.LineBase;
import com.alvefen.Hafez.Elements.TextElements.WordBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReadingTest extends AppTestBase {
	/**
	 * Opens a section at its first word and returns only after the displayer has laid out the
	 * page.
	 */
	private TextPage poem(int section) throws Exception {
		Intent i = new Intent(app(), TextPage.class);
		i.putExtra("FirstPagenum", section);
		i.putExtra("startword", 0);
		TextPage t = start(TextPage.class, i);
		waitLoaded(t, t.textDisplayer);
		return t;
	}

	@Test
	public void indexListsChaptersOpensSectionsFindsAndOpensThePoem() throws Exception {
		// Records each cursor opened from here on. Opening the index, filtering it and loading a
		// poem must open exactly three cursors and close every one.
		List<Cursor> cursors = keepCursors();
		db().setVal(15, "1");
		MainPage m = main();
		tapRow(m, 0);
		booktree index = follow(m, booktree.class);
		shot(index, "index");
		// The stock database has two chapters. A tap at y 30 hits the first row and opens the
		// first chapter.
		assertEquals(2, index.Tr.RootNodes);
		tap(index.Tr, 300, 30);
		Node chapter1 = (Node) field(index.Tr, "FirstNode");
		assertTrue(chapter1.Open);
		EditText box = all(index.ContentLayout, EditText.class).get(0);
		// A filter holding an Arabic-Indic digit, followed by Done, opens the second chapter and
		// leaves its third section untrimmed.
		box.setText("رباعی ٣");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(chapter1.NextBrother.Open);
		assertFalse(chapter1.NextBrother.FirstChild.NextBrother.NextBrother.Trimmed);
		// The row at y 140 opens the reader at section 1 with SearchEin set.
		tap(index.Tr, 300, 140);
		TextPage t = follow(index, TextPage.class);
		assertEquals(1, t.textDisplayer.CurrentPage.Pagenum);
		assertTrue(t.textDisplayer.CurrentPage.SearchEin);
		waitLoaded(t, t.textDisplayer);
		assertEquals(3, cursors.size());
		for (Cursor c : cursors)
			assertTrue(c.isClosed());
	}

	@Test
	public void closingAChapterDropsTheRowsOfAllItsSectionsAndAnEmptyOneCloses() throws Exception {
		db().setVal(15, "1");
		sql("insert into Chaps values (3, 'قطعات', 1)");
		booktree index = start(booktree.class, null);
		Node chapter = (Node) field(index.Tr, "FirstNode");
		tap(index.Tr, 300, 30);
		// A frame after opening the chapter gives its section rows a Buffer. Closing the chapter
		// must set every one of them back to null.
		frame(index);
		assertNotNull(chapter.FirstChild.NextBrother.Buffer);
		tap(index.Tr, 300, 30);
		for (Node n = chapter.FirstChild; n != null; n = n.NextBrother)
			assertNull(n.Buffer);
		frame(index);
		Node empty = chapter.NextBrother.NextBrother;
		// Taps 20 pixels below where the empty chapter was last drawn. A second tap closes it
		// again and leaves nothing selected.
		tap(index.Tr, 300, empty.LastYstart + 20);
		assertTrue(empty.Open);
		tap(index.Tr, 300, empty.LastYstart + 20);
		assertFalse(empty.Open);
		assertNull(field(index.Tr, "Selected"));
	}

	/** A horizontal drag on the text, then frames until the page turn ends. */
	private int swipe(TextPage t, float dx) throws Exception {
		// Centres the drag at x 360, so dx 400 runs from 160 to 560. The 30 frames let the page
		// turn finish before the page number is read.
		drag(t.textDisplayer, 360 - dx / 2, 700, 360 + dx / 2, 700);
		for (int i = 0; i < 30; i++)
			frame(t);
		waitLoaded(t, t.textDisplayer);
		return t.textDisplayer.CurrentPage.Pagenum;
	}

	@Test
	public void poemShowsCoupletsSwipesBothWaysAndBackSavesThePosition() throws Exception {
		db().setVal(16, "1");
		TextPage t = poem(2);
		shot(t, "poem");
		int lines = 0;
		// Counts lines by walking back from the last one through Pre: two per couplet for at least
		// six couplets.
		for (com.alvefen.Hafez.Elements.TextElements.LineBase l = t.textDisplayer.CurrentPage.GetLastLine(); l != null; l = l.Pre)
			lines++;
		assertTrue(lines >= 2 * 6);
		// A drag to the right goes to the next section and a drag to the left goes back, so 2 goes
		// to 3, then 2, then 1.
		assertEquals(3, swipe(t, 400));
		assertEquals(2, swipe(t, -400));
		assertEquals(1, swipe(t, -400));
		t.onBackPressed();
		// Back stores the section times 1000000 plus the first word shown, so section 1 at word 0
		// gives 1000000.
		assertEquals(1000000L, db().getVall(DataManager.Setting_LastAccessPage));
		// Resetting to offset 0 reloads section 1's text with a carriage return appended.
		t.textDisplayer.CurrentPage.ResetPage(0);
		assertEquals(t.textDisplayer.GetPageText(1) + "\r", field(t.textDisplayer.CurrentPage, "PageText"));
	}

	@Test
	public void aOneWordSecondHalfLineEndsItsLine() throws Exception {
		db().setVal(16, "1");
		// Section 5's first paragraph becomes three words, a carriage return and one word.
		sql("update Parags set txt = 'گل باغ ماه' || char(13) || 'شب' where secid = 5 and paganum = 1");
		LineBase second = poem(5).textDisplayer.CurrentPage.FindLineAbsoulte(0).Next;
		// The lone word forms a line of LineType 1, and the line after it holds a single empty
		// word.
		assertEquals(1, second.LineType);
		assertEquals(1, second.GetWords().size());
		assertEquals("شب", second.GetWords().get(0).OrgW);
		assertEquals(1, second.Next.GetWords().size());
		assertEquals("", second.Next.GetWords().get(0).OrgW);
	}


	@Test
	public void faalButtonOpensARandomSectionThatExists() throws Exception {
		MainPage m = main();
		tapRow(m, 1);
		assertEquals(app().getString(R.string.faalmessage), message());
		tap(all(popup().Container, Button.class).get(0));
		Intent i = org.robolectric.Shadows.shadowOf(m).getNextStartedActivity();
		int section = i.getIntExtra("FirstPagenum", 0);
		// The random section must lie in 1 to 495 and have a paragraph.
		assertTrue(section >= 1 && section <= 495);
		assertTrue(db().getParags(section).moveToFirst());
	}

	@Test
	public void lastAccessSaysNotAvailableThenOpensTheSectionLeft() throws Exception {
		MainPage m = main();
		// With nothing stored yet, row 4 only shows a message. Once back has been pressed in a
		// reader, row 4 opens that section.
		tapRow(m, 4);
		assertEquals(app().getString(R.string.notavailabelastaccess), message());
		m.closedialog();
		TextPage t = poem(7);
		t.onBackPressed();
		tapRow(m, 4);
		assertEquals(7, follow(m, TextPage.class).textDisplayer.CurrentPage.Pagenum);
	}

	/** Runs a search from the search page and waits for its message or its result page. */
	private void search(Search s, String word, boolean similar) throws Exception {
		s.tb.settext(word);
		// Radio 1 picks similar search. With false, no radio is touched.
		if (similar)
			tap(all(s.GetScrollContainer(), Radio.class).get(1));
		tap(all(s.GetScrollContainer(), Button.class).get(0));
		// Polls for up to 100 times 20 ms, about two seconds, while insearch holds, idling the
		// main looper so the message or activity start gets posted.
		for (int i = 0; i < 100 && s.insearch; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@Test
	public void searchPageMessagesResultsAndTheWordFoundInThePoem() throws Exception {
		db().setVal(16, "1");
		MainPage m = main();
		tapRow(m, 2);
		Search s = follow(m, Search.class);
		shot(s, "search");
		search(s, "", false);
		assertEquals(app().getString(R.string.emptytextsearch), message());
		s.closedialog();
		search(s, "ناپیدا", false);
		assertEquals(app().getString(R.string.nosearchresult), message());
		s.closedialog();
		search(s, "ساقی", false);
		Sresult r = follow(s, Sresult.class);
		shot(r, "results");
		Sresult.BookNode first = (Sresult.BookNode) field(r.resultTree, "FirstNode");
		// A result label is a leading space, the chapter, " > " and the section title. More than
		// ten sections hold the word.
		assertEquals(" غزلیات > " + db().GetSecTitle(first.id), first.Lines);
		assertTrue(r.resultTree.RootNodes > 10);
		tap(r.resultTree, 300, 30);
		TextPage t = follow(r, TextPage.class);
		waitLoaded(t, t.textDisplayer);
		shot(t, "found");
		// The reader marks the first match as Found. Srch item 0 moves the mark to another matched
		// word, and item 1 clears it.
		WordBase found = t.textDisplayer.CurrentPage.Found;
		assertEquals("ساقی", found.OrgW);
		float[] next = menuItem(t.textDisplayer, "Srch", 0);
		tap(t.textDisplayer, next[0], next[1]);
		assertNotSame(found, t.textDisplayer.CurrentPage.Found);
		assertTrue(t.textDisplayer.CurrentPage.Found.Matched);
		shot(t, "found");
		float[] clear = menuItem(t.textDisplayer, "Srch", 1);
		tap(t.textDisplayer, clear[0], clear[1]);
		assertNull(t.textDisplayer.CurrentPage.Found);
	}

	@Test
	public void aSearchStillRunningWhenThePageGoesOpensNothing() throws Exception {
		ActivityController<Search> c = Robolectric.buildActivity(Search.class).setup();
		Search s = c.get();
		frame(s);
		// Clearing the shared cursor first lets the loop below see when the background search
		// stores its result.
		Sresult.cr = null;
		s.tb.settext("ساقی");
		Button b = all(s.GetScrollContainer(), Button.class).get(0);
		touch(b, MotionEvent.ACTION_DOWN, 10, 10);
		touch(b, MotionEvent.ACTION_UP, 10, 10);
		// The page is destroyed while the search runs. The cursor arriving within 250 times 20 ms
		// shows the search finished, yet no activity may start.
		c.pause().stop().destroy();
		for (int i = 0; i < 250 && Sresult.cr == null; i++)
			Thread.sleep(20);
		assertNotNull(Sresult.cr);
		idle();
		assertNull(org.robolectric.Shadows.shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void similarSearchFindsPartsOfWordsThatWholeWordSearchDoesNot() throws Exception {
		MainPage m = main();
		tapRow(m, 2);
		Search s = follow(m, Search.class);
		shot(s, "search");
		search(s, "ساق", false);
		assertEquals(app().getString(R.string.nosearchresult), message());
		s.closedialog();
		search(s, "ساق", true);
		// The stem is not a whole word, but a similar search opens the results with Ein 0.
		assertEquals(0, follow(s, Sresult.class).getIntent().getIntExtra("Ein", -1));
	}

	/** Opens the reader's bottom bar with a tap on the text and taps its icon i. */
	private static void barIcon(TextPage t, int i) throws Exception {
		BaseText d = t.textDisplayer;
		// Below 100 the bar is not fully out, so a tap on the text opens it first.
		if ((Float) field(d, "smenPercent") < 100) {
			tap(d, 360, 700);
			shot(t, "bar");
		}
		Bitmap[] icons = (Bitmap[]) field(d, "Icons");
		// Icon i's centre is iconl, plus i steps of icon 0's width and the gap, plus half of icon
		// i. With iconl 20, width 64 and gap 16, icon 2 sits at 20 + 160 + 32 = 212. The y is half
		// the Layer's height above the bottom.
		float x = (Float) field(d, "iconl") + i * (icons[0].getWidth() + (Float) field(d, "icondistnace")) + icons[i].getWidth() / 2f;
		tap(d, x, d.getHeight() - ((Bitmap) field(d, "Layer")).getHeight() / 2f);
		shot(t, "bar");
	}

	@Test
	public void autoScrollMovesTheTextAndStopsAtItsEnd() throws Exception {
		TextPage t = poem(8);
		// Icon 0 starts auto scroll. Drawing pages, for at most 2000 frames, moves the text until
		// scrolling stops at the end, past word 0.
		barIcon(t, 0);
		assertTrue(t.textDisplayer.Autoscroll);
		for (int i = 0; i < 2000 && t.textDisplayer.Autoscroll; i++)
			t.textDisplayer.CurrentPage.DrawPage(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
		assertFalse(t.textDisplayer.Autoscroll);
		assertTrue(t.textDisplayer.CurrentPage.PageStartngWord() > 0);
	}

	@Test
	public void fullScreenOpensAtTheSamePlaceAndRotatesAsSet() throws Exception {
		// With this setting at 1, full screen asks for sensor rotation.
		db().setVal(DataManager.Setting_Sazegaricharkhesh, "1");
		TextPage t = poem(8);
		// Shifts the page by 300 so the position carried to full screen is past word 0.
		t.textDisplayer.CurrentPage.AddOffset(300);
		barIcon(t, 1);
		FullScreen f = follow(t, FullScreen.class);
		waitLoaded(f, f.textDisplayer);
		shot(f, "fullscreen");
		assertEquals(8, f.textDisplayer.CurrentPage.Pagenum);
		assertEquals(t.textDisplayer.GetcurPos(), f.textDisplayer.GetcurPos());
		assertTrue(f.textDisplayer.GetcurPos() > 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, f.getRequestedOrientation());
	}

	@Test
	public void nightModeSwitchesTextAndPageColours() throws Exception {
		TextPage t = poem(3);
		// Icon 2 toggles night mode: white text, then black after a second tap.
		barIcon(t, 2);
		shot(t, "night");
		assertEquals(Color.WHITE, t.textDisplayer.P.getColor());
		assertTrue(t.textDisplayer.isnightmode());
		barIcon(t, 2);
		assertEquals(Color.BLACK, t.textDisplayer.P.getColor());
	}

	/** Runs the reader's search-in-this-text popup. */
	private static void searchInText(TextPage t, String word) throws Exception {
		barIcon(t, 3);
		Popup p = popup();
		shot(p, "searchintext");
		all(p, TextBox.class).get(0).settext(word);
		tap(all(p, Button.class).get(0));
	}

	@Test
	public void searchInThisTextFindsTheWordOrSaysNotFound() throws Exception {
		TextPage t = poem(8);
		// A word missing from the section gives the no-result message. A word in it becomes the
		// page's Found word.
		searchInText(t, "ناپیدا");
		assertEquals(app().getString(R.string.nosearchresult), message());
		t.closedialog();
		searchInText(t, "نرگس");
		assertEquals("نرگس", t.textDisplayer.CurrentPage.Found.OrgW);
	}

	@Test
	public void settingsOpenAndThePoemTakesThemOnReturn() throws Exception {
		TextPage t = poem(3);
		barIcon(t, 4);
		follow(t, Setting.class);
		// The setting changes while the settings page is in front, and the reader must pick it up
		// when it comes back.
		db().setVal(DataManager.Setting_FontColor, "1");
		comeBack(t);
		assertEquals(0xff004202, t.textDisplayer.P.getColor());
	}

	@Test
	public void favouriteButtonAddsAndRemovesTheSection() throws Exception {
		TextPage t = poem(4);
		barIcon(t, 5);
		// Icon 5 adds the section to the favourites, and a second tap removes it.
		assertTrue(db().isFavorites(4));
		barIcon(t, 5);
		assertFalse(db().isFavorites(4));
	}

	@Test
	public void footnoteWordShowsItsText() throws Exception {
		db().setVal(16, "1");
		TextPage t = poem(1);
		LineBase line = t.textDisplayer.CurrentPage.GetLastLine();
		WordBase note = null;
		// Walks back from the last line to the nearest line holding a footnote marker, keeping
		// that line for the tap.
		while (note == null) {
			for (WordBase w : line.GetWords())
				if (w.OrgW.startsWith("{|"))
					note = w;
			line = note == null ? line.Pre : line;
		}
		tap(t.textDisplayer, note.lastDrawnx - note.w / 2, line.RelativeY() + line.lineheight / 2);
		shot(popup(), "footnote");
		// The popup must show what getsubtitle(1, 1) returns.
		assertEquals(db().getsubtitle(1, 1), message());
	}

	/** A finger that is held while a second one joins it, for longer than a long press. */
	private static void pinch(BaseText d, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[1].id = 1;
		at[0].x = at[1].x = x;
		at[0].y = y;
		// The second pointer is 200 pixels below the first. The pointer actions carry index 1
		// shifted into the action.
		at[1].y = y + 200;
		d.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// One second passes with both fingers down, longer than a long press, and the test then
		// expects no selection.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		d.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(now, now + 1150, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A long press in the middle of word i of a line, as it is drawn, and a frame that lays out its menu; returns the selected text. */
	private static String longPress(BaseText d, LineBase l, int i) {
		WordBase w = l.GetWords().get(i);
		// lastDrawnx is taken as the word's left edge on LineType 1 lines and as its right edge
		// otherwise, so either way x lands mid-word.
		float x = l.LineType == 1 ? w.lastDrawnx + w.w / 2 : w.lastDrawnx - w.w / 2;
		long now = SystemClock.uptimeMillis();
		// Calls onLongPress directly, so no timer has to fire.
		d.onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, l.RelativeY() + l.lineheight / 2, 0));
		assertTrue(d.SelectNote);
		frame(d);
		return d.CurrentPage.GetSelText();
	}

	@Test
	public void longPressSelectsAndTheMenuSelectsAllCancelsSharesAndAddsToNotes() throws Exception {
		db().setVal(16, "1");
		TextPage t = poem(12);
		BaseText d = t.textDisplayer;
		LineBase first = d.CurrentPage.FindLineAbsoulte(0), second = first.Next;
		WordBase rose = first.GetWords().get(1);
		pinch(d, rose.lastDrawnx - rose.w / 2, first.RelativeY() + first.lineheight / 2);
		assertFalse(d.SelectNote);
		assertEquals("گل", longPress(d, first, 1));
		// Note menu: item 0 selects all, 1 cancels, 2 shares the text through a chooser, and 3
		// opens Notes with it.
		float[] share = menuItem(d, "Note", 2);
		tap(d, share[0], share[1]);
		Intent chooser = org.robolectric.Shadows.shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("گل", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("شب", longPress(d, second, 1));
		shot(t, "selected");
		WordBase del = second.GetWords().get(0);
		float y = second.RelativeY() + second.lineheight / 2;
		// Dragging the selection start to 3 pixels past word 0's far edge widens the selection to
		// both words.
		drag(d, d.CurrentPage.StartSelect.x, y, del.lastDrawnx + del.w + 3, y);
		assertEquals("دل شب", d.CurrentPage.GetSelText());
		float[] all = menuItem(d, "Note", 0);
		tap(d, all[0], all[1]);
		assertTrue(d.CurrentPage.GetSelText().startsWith("باغ گل قدح جهان نور باد"));
		float[] cancel = menuItem(d, "Note", 1);
		tap(d, cancel[0], cancel[1]);
		assertFalse(d.SelectNote);
		assertEquals("شب", longPress(d, second, 1));
		float[] note = menuItem(d, "Note", 3);
		tap(d, note[0], note[1]);
		assertEquals("شب", follow(t, Notes.class).getIntent().getStringExtra("ntext"));
	}

	/** Taps crumb i of the poem's title bar. */
	private static void crumb(TextPage t, int i) throws Exception {
		float titR = (Float) field(t, "titR");
		String[] titles = t.textDisplayer.GetTitles(t.textDisplayer.CurrentPage.Pagenum);
		float x = titR - 1;
		// Moves x left a pixel at a time until GetNav, given the distance from titR, names crumb
		// i, then taps 10 pixels further in at y 40.
		while (t.GetNav(titR - x, titles, t.textDisplayer.CurrentPage.TitlOffset) != i)
			x--;
		tap(t.textDisplayer, x - 10, 40);
	}

	@Test
	public void crumbsReturnToTheIndexAndToTheMainPage() throws Exception {
		db().setVal(15, "1");
		db().setVal(16, "1");
		MainPage m = main();
		tapRow(m, 0);
		booktree index = follow(m, booktree.class);
		tap(index.Tr, 300, 30);
		tap(index.Tr, 300, 140);
		TextPage t = follow(index, TextPage.class);
		waitLoaded(t, t.textDisplayer);
		// Crumb 1 closes only the reader and returns to the index. Crumb 0 closes both and returns
		// to the main page, after which ProPagation is null.
		crumb(t, 1);
		assertTrue(t.isFinishing());
		comeBack(index);
		assertFalse(index.isFinishing());
		tap(index.Tr, 300, 230);
		t = follow(index, TextPage.class);
		waitLoaded(t, t.textDisplayer);
		crumb(t, 0);
		assertTrue(t.isFinishing());
		comeBack(index);
		assertTrue(index.isFinishing());
		comeBack(m);
		assertFalse(m.isFinishing());
		assertNull(AlvefenBooks.ProPagation);
	}

	@Test
	public void helpShowsOnFirstVisitsUntilConfirmed() throws Exception {
		booktree index = start(booktree.class, null);
		// The overlay shows until its button is pressed, which sets 15 for the index and 16 for
		// the reader. Later starts build no overlay.
		assertEquals(View.VISIBLE, index.HelpFullLayout.getVisibility());
		tap(all(index.HelpFullLayout, Button.class).get(0));
		assertEquals(View.GONE, index.HelpFullLayout.getVisibility());
		assertEquals(1, db().getVali(15));
		assertNull(start(booktree.class, null).HelpFullLayout);
		TextPage t = poem(1);
		shot(t, "help");
		tap(all(t.HelpFullLayout, Button.class).get(0));
		assertEquals(1, db().getVali(16));
		assertNull(poem(1).HelpFullLayout);
	}

	@Test
	public void longCrumbsScrollWithinTheTitleBar() throws Exception {
		String words = "ساقی باده جام نسیم گلشن لاله";
		// Sets the shared cursor in place of the search page, so the results open without
		// searching.
		Sresult.cr = db().Search(words, false);
		Sresult e = start(Sresult.class, new Intent(app(), Sresult.class).putExtra("SearchWord", words).putExtra("Ein", 0));
		frame(e);
		float width = ((Bitmap) field(e, "TitleBuff")).getWidth(), titR = (Float) field(e, "titR");
		// The largest offset is the fitted 63, minus titR, plus the crumb buffer's width. It must
		// be above 0 for this many words.
		float leftEndShown = CustomResourceManager.GetFitf(app(), 63) - titR + width;
		assertTrue(leftEndShown > 0);
		// A drag to the right stops at that largest offset, and a longer drag back to the left
		// stops at 0.
		drag(e.getWindow().getDecorView(), 200, 70, 600, 70);
		assertEquals(leftEndShown, e.TitleBufferoffset, 0.01);
		shot(e, "crumbs-scrolled");
		drag(e.getWindow().getDecorView(), 600, 70, 100, 70);
		assertEquals(0, e.TitleBufferoffset, 0.01);
	}
}
