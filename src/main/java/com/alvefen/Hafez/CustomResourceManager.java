package com.alvefen.Hafez;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import java.io.InputStream;
import java.util.Random;

/**
 * Screen sizes, the scale from the 800-pixel-wide design to this screen, assets and fonts shared by
 * every page.
 */
public class CustomResourceManager {
	/**
	 * The cached screen size in pixels; a value of 0 or below has it measured again.
	 */
	public static int W = -1, H = -1;
	/**
	 * The reference text size in pixels that text sizes are scaled from.
	 */
	public static float SampleWidth = -1;
	/**
	 * Kept until ClearFont, so a changed font setting takes effect only on the next GetTextFont
	 * after ClearFont.
	 */
	private static Typeface TextFont = null;
	private static final Random random = new Random();

	public static void initialize(Context c) {
		Getw(c);
		Geth(c);
		GPainterManager.CalcSampleW(c);
		// CalcSampleW runs before this copy, so SampleWidth takes the value it has just worked
		// out.
		SampleWidth = GPainterManager.SampleTextSaize;
	}

	public static int Getw(Context c) {
		if (W <= 0)
			W = c.getResources().getDisplayMetrics().widthPixels;
		return W;
	}

	public static int Geth(Context c) {
		if (H <= 0)
			H = c.getResources().getDisplayMetrics().heightPixels;
		return H;
	}

	/**
	 * A length in the 800-pixel-wide design, scaled to this screen's width.
	 */
	public static float GetFitf(Context c, double v) {
		// For example, on a 720-pixel-wide screen a design length of 400 becomes 400 * 720 / 800 =
		// 360.
		return (float) (v * Getw(c) / 800.0);
	}

	public static int GetFiti(Context c, double v) {
		return (int) GetFitf(c, v);
	}

	public static double GetFit(Context c, double v) {
		return GetFitf(c, v);
	}

	/**
	 * The bitmap of an asset file, or null when there is none.
	 */
	public static Bitmap GetImage(Context c, String name) {
		try {
			InputStream in = c.getAssets().open(name);
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap GetFitImage(Context c, String name) {
		Bitmap b = GetImage(c, name);
		if (b == null)
			return null;
		// Both sides are kept at 1 or more, because createScaledBitmap rejects a zero size. On a
		// 720-wide screen a 100-pixel asset becomes 90 pixels.
		int w = Math.max(1, Math.round(GetFitf(c, b.getWidth())));
		int h = Math.max(1, Math.round(GetFitf(c, b.getHeight())));
		return Bitmap.createScaledBitmap(b, w, h, true);
	}

	public static Bitmap GetResizedImage(float width, Bitmap b) {
		// Keeps the aspect ratio: a 200x100 bitmap resized to width 50 gets height 25.
		int h = Math.max(1, Math.round(b.getHeight() * width / b.getWidth()));
		return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(width)), h, true);
	}

	/**
	 * The baseline offset that centres the paint's text in a band of height h.
	 */
	public static float Cen(Paint p, float h) {
		Paint.FontMetrics fm = p.getFontMetrics();
		// fm.top is negative and fm.bottom positive, both measured from the baseline. Subtracting
		// their midpoint puts the middle of the glyph box at h/2.
		return h / 2 - (fm.bottom + fm.top) / 2;
	}

	public static float getTextWidth(Paint p, String s) {
		return p.measureText(s);
	}

	public static int getMDpi(Context c) {
		return c.getResources().getDisplayMetrics().densityDpi;
	}

	public static Typeface GetUIFont(Context c, int style) {
		return Typeface.create(Typeface.DEFAULT, style);
	}

	/**
	 * The reading typeface chosen in the settings, an index into R.array.fonts whose file is
	 * fonts/text{index}.ttf; it is kept until ClearFont.
	 */
	public static Typeface GetTextFont(Context c) {
		if (TextFont == null) {
			int i = DataManager.GetData(c).getVali(DataManager.Setting_FontType);
			// An index outside the fonts list falls back to 0, so the file name is always built
			// from a listed index.
			if (i < 0 || i >= c.getResources().getStringArray(R.array.fonts).length)
				i = 0;
			TextFont = Typeface.createFromAsset(c.getAssets(), "fonts/text" + i + ".ttf");
		}
		return TextFont;
	}

	public static void ClearFont(Context c) {
		TextFont = null;
	}

	/**
	 * The stored reading size in pixels; none stored means the middle size, 0.75 of SampleWidth.
	 */
	public static float GetTextFontSize(Context c) {
		float f = DataManager.GetData(c).getValf(DataManager.Setting_FontSize);
		// A stored 0 means no size was chosen, so the middle size is used.
		if (f == 0)
			f = SampleWidth * .75f;
		return f;
	}

	public static String farsinum(String s) {
		StringBuilder b = new StringBuilder(s);
		for (int i = 0; i < b.length(); i++)
			if (b.charAt(i) >= '0' && b.charAt(i) <= '9')
				b.setCharAt(i, (char) (b.charAt(i) - '0' + '\u0660'));
		return b.toString();
	}

	public static void OpenUrl(String url, Context c) {
		// A bare host gets an http scheme so that Uri.parse yields a scheme that ACTION_VIEW can
		// resolve.
		if (!url.contains("://"))
			url = "http://" + url;
		Intent I = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		c.startActivity(I);
	}

	/**
	 * A random whole number from 'from' to 'to', both included.
	 */
	public static int GetRandom(int from, int to) {
		// 'to' must not be below 'from', or nextInt gets a bound of 0 or less and throws.
		// GetRandom(1, 3) calls nextInt(3), which gives 0 to 2, so the result is 1 to 3.
		return from + random.nextInt(to - from + 1);
	}
}
