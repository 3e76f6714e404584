/*
 * Base for labelled input fields. It draws a right-aligned italic title above a field box (el, et,
 * ew, eh), computed from the given width and a fixed scaled height. All drawing runs in a custom
 * background Drawable, which paints the title and then calls ExtraPaint, so subclasses such as
 * ComboControl can draw their field into the same box.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.alvefen.Hafez.CustomResourceManager;
import com.alvefen.Hafez.GPainterManager;

public class InputControl extends PageElement
{
	protected String Tit;
	Paint P;
	int Tith;
	float TotalHeight;
	float ew =0, el = 0, et = 0, eh = 0;

	public InputControl(Context C, float W, String Title)
	{
		super(C);
		Tit = Title;
		P = new Paint();
		P.setTypeface(CustomResourceManager.GetUIFont(C, Typeface.ITALIC));
		P.setTextAlign(Paint.Align.RIGHT);
		P.setColor(0x99ADA27A);
		Tith = gv(40);
		GPainterManager.FitTextH(Tith, P);
		P.setAntiAlias(true);
		TotalHeight = CustomResourceManager.GetFiti(getContext(), 155.0);
		setLayoutParams(new LinearLayout.LayoutParams((int) W, (int) TotalHeight));
		
		ew = W;
		el = 0;
		// At scale 1, the title height is 40, so et = 40 + 10 = 50, and eh = 155 - 40 - 155/4 =
		// 76.25.
		et = Tith + CustomResourceManager.GetFiti(getContext(), 10.0);
		eh = TotalHeight - Tith - (TotalHeight / 4f);
		
		
		setBackgroundDrawable(new Drawable()
		{
			@Override
			public void setAlpha(int arg0)
			{
				
			}

			@Override
			public void setColorFilter(ColorFilter arg0)
			{
				
			}

			@Override
			public int getOpacity()
			{
				return 255;
			}

			@Override
			public void draw(Canvas c)
			{
				// The title is right-aligned 10 in from the field's right edge, with its band
				// ending 5 above the line et - Tith.
				c.drawText(Tit, el + ew - 10, et - Tith - 5 + CustomResourceManager.Cen(P, Tith), P);
				ExtraPaint(c);
			}
		});
	}
	
	protected final int gv(int o){
		return CustomResourceManager.GetFiti(getContext(), o);
	}
	
	/**
	 * Empty by default, so subclasses override it to draw inside the field box after the title.
	 */
	protected void ExtraPaint(Canvas c){
		
	}
	
	@Override
	float getAffectiveHeight(){
		return TotalHeight;
	}
	
	@Override
	public void Destroy(){
		P = null;
		Tit = null;
		super.Destroy();
	}
}
