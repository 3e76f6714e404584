/*
 * Draws a button with a background bitmap, a bold title and an optional icon, and calls a click
 * listener when a press ends on it. The constructor loads the normal and pressed background images
 * first, then sizes the title text from the normal image's height. onDraw picks the pressed or
 * normal image from the Down flag, which onDown sets, onUp clears after any click, and onCancel
 * clears.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.alvefen.Hafez.CustomResourceManager;
import com.alvefen.Hafez.GPainterManager;

public class Button extends PageElement
{
	String Title = "";
	Bitmap icon = null;
	Paint P = null;
	float w = 0;
	boolean Down = false;
	private boolean Fitting  = false;
	public float Width = 0;
	View.OnClickListener ocl;
	Bitmap B;
	Bitmap B2;
	
	public Button(Context c, String T, Bitmap icon, View.OnClickListener ocl, boolean Ft)
	{
		super(c);
		Fitting = Ft;
		this.ocl = ocl;
		B = GetFitImage("button.png");
		B2 = GetFitImage("button2.png");
		Title = T;
		this.icon = icon;
		if(P == null)
		{
			P = new Paint();
			P.setAntiAlias(true);
			
			P.setTypeface(CustomResourceManager.GetUIFont(getContext(), Typeface.BOLD));
			P.setColor(0xFF502600);
			P.setShadowLayer(2, -1.58316e6f, 1, 1);
			P.setTextAlign(Paint.Align.LEFT);
			// Text height is 80% of the background height less gv(15), so a taller button image
			// gives larger text.
			GPainterManager.FitTextH((getAffectiveHeight() - gv(15)) * 0.8f, P);
			
			w = GPainterManager.TextWidth(P, Title);
			// With Fitting set, Width is text width plus icon width plus 5 plus gv(70). For
			// example, text 100, icon 40 and gv(70)=70 give 215. Otherwise Width stays 0, and
			// onDraw then uses the full view width.
			if( Fitting ){
				float iw = 0;
				if(icon != null )
					iw = icon.getWidth();
				Width = w + iw + 5 + gv(70);
			}else
				Width = 0;
		}
	}

	@Override
	protected void onDraw(Canvas c)
	{
		if( Width == 0 ){
			Width = getWidth();
		}
		float l = (getWidth() - w) / 2f;
		if (Down){
			GPainterManager.DrawRect(c, B2, gvI(25), gvI(25), gvI(25), gvI(25), (int)(getWidth() - Width) / 2, 0, (int)Width, getHeight());
		}else
			GPainterManager.DrawRect(c, B, gvI(25), gvI(25), gvI(25), gvI(25), (int)(getWidth() - Width) / 2, 0, (int)Width, getHeight());
		
		if(icon != null){
			// With an icon, the text and the icon, 5 apart, are centred as one group, with the
			// icon to the right of the text.
			l = (getWidth() - (w + icon.getWidth() + 5)) / 2f;
			c.drawBitmap(icon, w + l + 5, (getHeight() - icon.getHeight()) / 2, null);
		}
		c.drawText(Title, l, CustomResourceManager.Cen(P, getHeight()), P);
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
		// The listener fires only if no cancel cleared Down between the press and the release.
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

	@Override
	public float getAffectiveHeight()
	{
		// The constructor calls this before FitTextH, so B must already be loaded by then.
		return B.getHeight();
	}
}
