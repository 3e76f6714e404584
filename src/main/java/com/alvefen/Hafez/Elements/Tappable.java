/*
 * Tappable is a check row that draws a state image at the right edge and wrapped, right-aligned
 * text beside it. onDown marks the row as pressed and turns the text orange, and onUp flips
 * Checked and calls Dochange, which notifies the Event. A cancel clears the pressed state without
 * toggling.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.alvefen.Hafez.GPainterManager;

public class Tappable  extends PageElement
{

	/**
	 * Split once in the constructor to the given width minus margins, leaving room for the image
	 * plus 5 units.
	 */
	String [] textLines=null;
	float lineHeight;
	Paint textPaint;
	
	public boolean Checked=false;
	boolean Downed=false;
	public interface Event
	{
		public void  onchange(boolean ch);
	}
	

	Bitmap image1,image2;
	Event event;
	
	public void Uncheck()
	{
		Checked=false;
		
	}
	protected void Dochange()
	{
		if(event!=null)
			event.onchange(Checked);
			
		
	}
	
	public Tappable(Context context,Event E,float wid,String T,String State1,String State2)
	{
		super(context);
		image1=GetFitImage(State1);
		image2=GetFitImage(State2);
		
		
		event=E;
		
		textPaint=new Paint();
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setAntiAlias(true);
		
		textPaint.setColor(0xFF502600);
		// Text line height is three quarters of the image height.
		lineHeight=image1.getHeight()*0.75f;
		GPainterManager.FitTextH(lineHeight, textPaint);
		textLines=GPainterManager.SplitText(wid-gv(20f), textPaint, T,image1.getWidth()+gv(5f));
		
		
		
	}
	
	
	@Override
	protected void onDraw(Canvas c)
	{
		// Both state images are placed using image1's size, vertically centred in the first line
		// band.
		if(Checked)
			c.drawBitmap(
					image2,
					(getWidth()-gv(5f)-image1.getWidth()),
					gv(20f)+(lineHeight+gv(15f)-image1.getHeight())/2 ,null);
		else 
			c.drawBitmap(
					image1,(getWidth()-gv(5f)-image1.getWidth()), 
					gv(20f)+(lineHeight+gv(15f)-image1.getHeight())/2 , null);
		
		if(Downed)
			textPaint.setColor(0xFFD6841C);
		else 
			textPaint.setColor(0xFF502600);

		GPainterManager.DrawTextRightJust(c, gv(10f), 
				gv(10f), getWidth()-gv(20f)
				, getHeight(),
				textLines, textPaint, image1.getWidth()+
				gv(5f), 
				gv(15f));
		
		
			
	}
	
	
	@Override
	public boolean onDown(MotionEvent e) 
	{
		Downed=true;
		return super.onDown(e);
	}
	@Override
	public boolean onUp(MotionEvent e) 
	{
		// Only a press that set Downed toggles the state, so an up event without a prior down
		// changes nothing.
		if(Downed)
		{
			Checked=!Checked;
			
			Dochange();
		}
		
		Downed=false;
		return super.onUp(e);
	}
	
	@Override
	public void onCancel()
	{
		Downed=false;
		super.onCancel();
	}
	
	@Override
	public float getAffectiveHeight()
	{
		// Each line takes its height plus 15, plus 20 overall; e.g. 2 lines of 30 unscaled give 2
		// × 45 + 20 = 110.
		return textLines.length*(lineHeight + gv(15f))+gv(20f);
		
	}
	@Override
	public void Destroy()
	{
		event=null;
		textPaint=null;
		image1=null;
		image2=null;
		textLines=null;
		
		
		super.Destroy();
	}

}
