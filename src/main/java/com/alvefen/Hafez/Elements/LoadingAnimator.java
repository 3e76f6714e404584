/*
 * Cycles through twelve images, loading/1.png to loading/12.png, drawing one centred frame per
 * onDraw call.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.alvefen.Hafez.CustomResourceManager;

public class LoadingAnimator extends PageElement
{
	int tick = 1;
	Bitmap[] Frames = new Bitmap[12];
	
	public LoadingAnimator(Context c)
	{
		super(c);
		for(int i = 1; i <= Frames.length; i++)
		{
			Frames[i - 1] = CustomResourceManager.GetImage(c, "loading/" + i + ".png");
		}
	}

	@Override
	protected void onDraw(Canvas c)
	{
		c.drawBitmap(Frames[tick - 1], (getWidth() - Frames[tick - 1].getWidth()) / 2, (getHeight() - Frames[tick - 1].getHeight()) / 2, null);
		// tick is 1-based and wraps from 12 back to 1. The frame advances only when the view is
		// redrawn.
		tick++;
		if(tick > Frames.length)
			tick = 1;
	}
}
