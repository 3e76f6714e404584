/*
 * Draws one bitmap at its top-left corner and reports that bitmap's pixel size as its approved
 * width and height.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ImageContainer extends PageElement
{
	Bitmap img;
	
	public ImageContainer(Context c, Bitmap B)
	{
		super(c);
		img = B;
	}

	@Override
	protected void onDraw(Canvas c)
	{
		c.drawBitmap(img, 0, 0, null);
	}
	
	public int getApprovedWidth(){
		return img.getWidth();
	}
	
	public int getApprovedHeight(){
		return img.getHeight();
	}
}
