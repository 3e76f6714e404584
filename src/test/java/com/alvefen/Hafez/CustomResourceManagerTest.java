/*
 * Checks the shared screen helpers. Design lengths scale by screen width over 800, asset bitmaps
 * load or come back null, and digits turn into Arabic-Indic ones. Random numbers reach both
 * bounds, and the reading font and size follow the stored settings. The first test expects a
 * screen 720 pixels wide.
 */
package com.alvefen.Hafez;

import android.graphics.Bitmap;
import android.graphics.Paint;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomResourceManagerTest extends AppTestBase {
	@Test
	public void designUnitsScaleByScreenWidthOver800() {
		int w = CustomResourceManager.Getw(app());
		// With W = 720 the scale is 720 / 800 = 0.9, so 800 design units give 720 pixels and 400
		// give 360, which is w / 2.
		assertEquals(720, w);
		assertEquals(w, CustomResourceManager.GetFitf(app(), 800), 0.01);
		assertEquals(w / 2, CustomResourceManager.GetFiti(app(), 400.0));
		Bitmap raw = CustomResourceManager.GetImage(app(), "kadr.png");
		Bitmap fit = CustomResourceManager.GetFitImage(app(), "kadr.png");
		// GetFitImage rounds each side times 0.9 to whole pixels, the same rounding done here in
		// float.
		assertEquals(Math.round(raw.getWidth() * w / 800f), fit.getWidth());
		// A missing asset makes open throw, which GetImage turns into null.
		assertNull(CustomResourceManager.GetImage(app(), "help_99.png"));
		// GetResizedImage keeps the aspect ratio, so halving the width halves the height, rounded.
		Bitmap half = CustomResourceManager.GetResizedImage(raw.getWidth() / 2f, raw);
		assertEquals(Math.round(raw.getHeight() / 2f), half.getHeight());
	}

	@Test
	public void digitsBecomeArabicIndic() {
		// Each ASCII digit moves onto U+0660 to U+0669 and every other character stays, so 1, 9
		// and 0 become U+0661, U+0669 and U+0660.
		assertEquals("\u0661\u0669\u0660 a", CustomResourceManager.farsinum("190 a"));
	}

	@Test
	public void randomCoversBothEnds() {
		boolean low = false, high = false;
		// Four hundred draws from three values make it near certain that both ends appear, which
		// shows the upper bound is included.
		for (int i = 0; i < 400; i++) {
			int r = CustomResourceManager.GetRandom(1, 3);
			assertTrue(r >= 1 && r <= 3);
			low |= r == 1;
			high |= r == 3;
		}
		assertTrue(low && high);
	}

	@Test
	public void readingFontFollowsSettingAfterClearFont() {
		Paint p = new Paint();
		p.setTextSize(40);
		p.setTypeface(CustomResourceManager.GetTextFont(app()));
		float regular = p.measureText("Hafez reads");
		// GetTextFont keeps its cached typeface, so changing the stored font type alone leaves the
		// measured width unchanged.
		db().setVal(DataManager.Setting_FontType, "1");
		p.setTypeface(CustomResourceManager.GetTextFont(app()));
		assertEquals(regular, p.measureText("Hafez reads"), 0.01);
		// Dropping the cache makes the next call load fonts/text1.ttf, whose width for this text
		// differs by more than half a pixel.
		CustomResourceManager.ClearFont(app());
		p.setTypeface(CustomResourceManager.GetTextFont(app()));
		assertNotEquals(regular, p.measureText("Hafez reads"), 0.5);
	}

	@Test
	public void sizeDefaultsToThreeQuartersOfSample() {
		// initialize measures the sample width; before it, SampleWidth holds -1.
		CustomResourceManager.initialize(app());
		assertTrue(CustomResourceManager.SampleWidth > 0);
		// No size stored reads as 0, which GetTextFontSize replaces with three quarters of
		// SampleWidth.
		assertEquals(CustomResourceManager.SampleWidth * .75f, CustomResourceManager.GetTextFontSize(app()), 0.01);
		db().setVal(DataManager.Setting_FontSize, "33.5");
		assertEquals(33.5f, CustomResourceManager.GetTextFontSize(app()), 0.01);
	}
}
