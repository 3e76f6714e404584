/*
 * Checks the rules the reader depends on: whole-word and similar search, any-of-words page search,
 * the stored last position, the favourite toggle and footnote markers, each against the database
 * that db() gives.
 */
package com.alvefen.Hafez;

import android.database.Cursor;
import android.graphics.Paint;

import com.alvefen.Hafez.Elements.TextElements.WordBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReadingRulesTest extends AppTestBase {
	/**
	 * Takes column 0 of each row in cursor order, so two searches can be compared as lists.
	 */
	private static List<Integer> sections(Cursor c) {
		List<Integer> r = new ArrayList<Integer>();
		while (c.moveToNext())
			r.add(c.getInt(0));
		return r;
	}

	@Test
	public void searchWholeWordAndSimilar() {
		List<Integer> whole = sections(db().Search("ساقی", true));
		assertTrue(whole.size() > 10 && whole.size() < 400);
		// Each section found must hold the word as its own token, after splitting on spaces and
		// carriage returns.
		for (int s : whole) {
			Cursor p = db().getParags(s);
			boolean has = false;
			while (p.moveToNext())
				for (String w : p.getString(0).split("[ \r]"))
					has |= w.equals("ساقی");
			assertTrue("section " + s, has);
		}
		// A final Arabic yeh matches the Persian one, the bare stem matches only as a similar
		// search, and an added word that is found nowhere changes nothing.
		assertEquals(whole, sections(db().Search("ساقي", true)));
		assertTrue(sections(db().Search("ساق", true)).isEmpty());
		assertEquals(whole, sections(db().Search("ساق", false)));
		assertEquals(whole, sections(db().Search("ساقی ناپیدا", false)));
	}

	@Test
	public void pageSearchWithAnyOfTheWordsKeepsToPagesThatHoldOne() throws Exception {
		sql("create table Pages (txt text, pagenum integer, bookid integer)");
		// Page 4 has book id 0 and page 2 holds neither word, so only pages 1 and 3 come back.
		sql("insert into Pages values (' گل و باغ ', 1, 1), (' شب ', 2, 1), (' ماه ', 3, 1), (' گل ', 4, 0)");
		Cursor c = db().Search("گل ماه", 2);
		List<Integer> pages = new ArrayList<Integer>();
		while (c.moveToNext())
			pages.add(c.getInt(1));
		assertEquals(java.util.Arrays.asList(1, 3), pages);
	}

	@Test
	public void lastAccessNumberHoldsSectionAndFirstWord() throws Exception {
		db().setVal(16, "1");
		// 8000025 is section 8 times 1000000 plus word 25. Setting 16 at 1 keeps the reader's help
		// from showing.
		db().setVal(DataManager.Setting_LastAccessPage, "8000025");
		MainPage m = main();
		tapRow(m, 4);
		TextPage t = follow(m, TextPage.class);
		assertEquals(25, t.getIntent().getIntExtra("startword", 0));
		waitLoaded(t, t.textDisplayer);
		int first = t.textDisplayer.GetcurPos();
		assertTrue(first >= 25 && first < 40);
		t.onBackPressed();
		assertEquals(8000000L + first, db().getVall(DataManager.Setting_LastAccessPage));
	}

	@Test
	public void favouriteToggleStoresBookAndChapterOfTheSection() {
		// True means the section was added. The row names the section's book and chapter, and a
		// second toggle removes it.
		assertTrue(db().ToggleFave(500));
		Cursor f = db().getFavorites();
		assertTrue(f.moveToFirst());
		assertEquals("دیوان حافظ", f.getString(0));
		assertEquals("رباعیات", f.getString(1));
		assertEquals(500, f.getInt(3));
		assertFalse(db().ToggleFave(500));
		assertFalse(db().getFavorites().moveToFirst());
	}

	@Test
	public void footnoteMarkerGivesNumberAndId() throws Exception {
		Paint p = new Paint();
		// {|n=m|} gives SubNum n and Subid m. A non-numeric n or a plain word gives 0, and a
		// marker without =m gives id 0.
		assertEquals(2, field(new WordBase("{|2=9|}", p, 0), "SubNum"));
		assertEquals(9, field(new WordBase("{|2=9|}", p, 0), "Subid"));
		assertEquals(0, field(new WordBase("{|a=9|}", p, 0), "SubNum"));
		assertEquals(3, field(new WordBase("{|3|}", p, 0), "SubNum"));
		assertEquals(0, field(new WordBase("{|3|}", p, 0), "Subid"));
		assertEquals(0, field(new WordBase("ساقی", p, 0), "SubNum"));
	}
}
