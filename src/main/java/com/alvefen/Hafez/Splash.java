/*
 * A splash screen that stretches a cover image over the page and centres a logo on it. Each frame
 * it also draws a title bitmap whose shader overlay slides diagonally across it. The splash moves
 * to MainPage after more than 100 drawn frames or on the first touch, whichever comes first.
 * Nexted makes sure the page switch and finish happen once.
 */
package com.alvefen.Hafez;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;

import com.alvefen.Hafez.Elements.Page;

public class Splash extends Page {
	Bitmap Nlogo, Logtitle, Shader, Bg;
	int mode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bg = GetFitImage("covers.jpg");
		Nlogo = GetFitImage("AlvefenLogo.png");
		Shader = GetFitImage("Shader.png");
		Logtitle = GetFitImage("nafistitle.png");

		// Replaces the field's initial 5 with a scaled starting offset.
		shaderpos = gv(7);

	}

	int tick = 0;
	float shaderpos = 5;
	boolean Nexted = false;

	@Override
	protected void DrawBg(Canvas c) {
		tick++;
		c.drawBitmap(Bg, new Rect(0, 0, Bg.getWidth(), Bg.getHeight()), new Rect(0, 0, PageWidthI(), PageHeightI()), null);
		

		// This is the ratio of cover height to page height. The logo's vertical centre is gv(175)
		// divided by it.
		float vas = Bg.getHeight() / PageHeight();

		float l = PageWidth() / 2;
		l -= Nlogo.getWidth() / 2;
		float t = gv(175) / vas;
		t -= Nlogo.getHeight() / 2;
		c.drawBitmap(Nlogo, l, t, null);
		// The shader moves by 1/70 of the logo width per frame. The same value is used for x and
		// y, so it sweeps diagonally.
		shaderpos += Nlogo.getWidth() / 70f;
		c.drawBitmap(GetBgMasked(Shader, Logtitle, shaderpos, shaderpos), l, t, null);
		// tick rises once per draw, so the switch comes on the 101st frame.
		if (tick > 100) {
			NextPage();
		}
	}

	/**
	 * Returns a mask-sized bitmap. B is centred at (cx, cy) and kept only where the mask is opaque
	 * (DST_IN).
	 */
	public Bitmap GetMasked(Bitmap B, Bitmap mask, float cx, float cy) {
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		tempCanvas.drawBitmap(B, cx - B.getWidth() / 2, cy - B.getHeight() / 2, null);
		tempCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		return result;
	}

	/**
	 * Like GetMasked, but the mask is multiplied over B instead of clipping it.
	 */
	public Bitmap GetBgMasked(Bitmap B, Bitmap mask, float cx, float cy) {
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tempCanvas.drawBitmap(B, cx - B.getWidth() / 2, cy - B.getHeight() / 2, null);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		tempCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		return result;
	}

	private void NextPage() {
		// This call runs on every invocation, including repeats after Nexted is set.
		GetDb().isFavorites(0);
		if (!Nexted) {
			Nexted = true;
			SetPage(MainPage.class);
			finish();

		}
	}

	@Override
	public boolean Down(float x, float y) {
		NextPage();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bg = null;
		Nlogo = null;
		Shader = null;
		Logtitle = null;
	}

}
