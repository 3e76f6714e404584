/*
 * Draws one of two bitmaps at the top-left corner, using the second while a press is in progress,
 * and calls the click listener on release. onDown sets the pressed flag, and onUp fires the
 * listener only while that flag is still set. onCancel clears the flag, so a cancelled gesture
 * never clicks.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class IconButton extends PageElement
{
	boolean Down = false;
	Bitmap I1, I2;
	View.OnClickListener ocl;
	public IconButton(Context c, Bitmap B1, Bitmap B2, View.OnClickListener ocl)
	{
		super(c);
		this.ocl = ocl;
		I1 = B1;
		I2 = B2;
	}

	@Override
	protected void onDraw(Canvas c)
	{
		if(Down)
			c.drawBitmap(I2, 0, 0, null);
		else
			c.drawBitmap(I1, 0, 0, null);
	}
	
	public void ChangeIcons(Bitmap icon1, Bitmap icon2){
		I1 = icon1;
		I2 = icon2;
	}
	
	@Override
	public boolean onDown(MotionEvent me)
	{
		Down = true;
		return super.onDown(me);
	}

	@Override
	public boolean onUp(MotionEvent me)
	{
		if (Down)
			if (ocl != null)
				ocl.onClick(this);
		Down = false;
		return super.onUp(me);
	}
	
	@Override
	public void onCancel(){
		Down = false;
		super.onCancel();
	}
}
