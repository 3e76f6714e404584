/*
 * Popup is a full-screen modal overlay that dims the screen and draws a centred box, either an
 * image frame with a right-aligned title or a plain rounded rectangle. An optional close button
 * and a Container child for the caller's content are placed inside the box. A press that starts
 * outside the box closes a plain popup through the owning Page when the touch lifts. A Timer
 * redraws the view every 30 ms until Close is called.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.alvefen.Hafez.CustomResourceManager;
import com.alvefen.Hafez.GPainterManager;

import java.util.Timer;
import java.util.TimerTask;

public class Popup extends PageElement
{
	/**
	 * Loaded only for framed popups; a null Bg makes onDraw use the rounded rectangle instead.
	 */
	Bitmap Bg=null;
	Bitmap closeIcon=null;
	public boolean Cancelable=false;
	Page Manager;
	/**
	 * outclick is set when a press starts outside the box and cleared on cancel.
	 */
	boolean simpleBg=false,outclick=false;
	Paint titlePaint;
	String Title;
	int totalw,totalh,boxl,boxt;
	public AbsoluteLayout Container;
	Timer timer;
	
	public Popup(Context c,int w,int h,String Title,boolean hasclose,boolean SimpleBg,boolean BlackSimple,final Page Owner)
	{
		super(c);
		Manager=Owner;
		
		this.Title=Title;
		
		titlePaint=new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setTypeface(CustomResourceManager.GetUIFont(c,Typeface.BOLD));
		titlePaint.setColor(0xFF191919);
		titlePaint.setTextAlign(Paint.Align.RIGHT);
		GPainterManager.FitTextH(gv(45), titlePaint);
		
		
		
		if(!SimpleBg)
		{
			Bg=CustomResourceManager.GetFitImage(getContext(), "message.png");
			closeIcon=CustomResourceManager.GetFitImage(getContext(), "messclose.png");
		}
		
		
		
		
		simpleBg=SimpleBg;
		
		// The box adds 50 horizontal and 140 vertical scaled units of frame around the w by h
		// content area.
		totalw=gv(50)+w;
		totalh=gv(140)+h;
		
		
		
		// The popup covers the whole screen so it can dim behind the box and catch outside taps.
		setLayoutParams(new AbsoluteLayout.LayoutParams(CustomResourceManager.Getw(c), 
				CustomResourceManager.Geth(c),0, 0));
		
		
		setWillNotDraw(false);
		
		// Centres the box; e.g. a 1080-wide screen with totalw 800 gives boxl 140.
		boxl=(CustomResourceManager.Getw(c)-totalw)/2;
		boxt=(CustomResourceManager.Geth(c)-totalh)/2;
		
		// The close button is added only to framed popups, because closeIcon is loaded only for
		// them.
		if(hasclose && !SimpleBg)
		{
			IconButton ib=new IconButton(c, closeIcon, closeIcon,new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					Owner.closedialog();
					
				}
			});
			
			addView(ib, new AbsoluteLayout.LayoutParams(closeIcon.getWidth(), 
					closeIcon.getHeight(), boxl+gv(30), boxt+gv(25)));
		}
		
		Container=new AbsoluteLayout(c);
		Container.setBackgroundColor(Color.TRANSPARENT);
		ContainerWidth=w;
		ContainerHeight=h;
		// The content area sits 26 in and 100 down, in scaled units, to clear the frame and the
		// title.
		ContainerLeft=boxl+gv(26); ContainerTop=boxt+gv(100);
		addView(Container, new AbsoluteLayout.LayoutParams(ContainerWidth, ContainerHeight, 
				ContainerLeft,ContainerTop));
		
		WhiteBox=new Paint();
		WhiteBox.setStyle(Paint.Style.FILL);
		WhiteBox.setColor(Color.WHITE);
		
		BorderBox=new Paint();
		BorderBox.setAntiAlias(true);
		BorderBox.setStyle(Paint.Style.STROKE);
		BorderBox.setColor(Color.GRAY);
		
		
		// BlackSimple changes only the fill; the border stays gray.
		if(BlackSimple)
			WhiteBox.setColor(Color.BLACK);
		
		WhiteBox.setAntiAlias(true);
		
		
		AutoTimer();
	}
	int ContainerWidth,ContainerHeight,ContainerLeft,ContainerTop;
	/**
	 * int overload of the scaling helper, so box and layout values stay integers.
	 */
	public int gv(int v)
	{
		return CustomResourceManager.GetFiti(getContext(),v);
	}

	
	Paint WhiteBox,BorderBox;
	
	@Override
	protected void onDraw(Canvas c)
	{
		
		c.drawColor(0x55000000);
		if(Bg!=null)
		{
			GPainterManager.DrawRectSequencial(c, Bg, gv(50), gv(50), 
					gv(100), gv(50), 
					boxl,boxt, totalw, totalh);
			
			
			// The title is right-aligned at 45 units in from the box's right edge and centred in a
			// 75-unit band.
			c.drawText(Title, boxl+totalw-gv(45), 
					boxt+gv(25)+CustomResourceManager.Cen(titlePaint, gv(75)), titlePaint);
			
		}
		else 
		{
			c.drawRoundRect(new RectF(boxl,boxt,totalw+boxl,totalh+boxt), gv(5), gv(5),WhiteBox);
			c.drawRoundRect(new RectF(boxl,boxt,totalw+boxl,totalh+boxt), gv(5), gv(5),BorderBox);
		}
			
		
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		
		if(e.getX()<boxl || e.getX()>boxl+totalw || e.getY()<boxt || e.getY()>boxt+totalh)
			 outclick=true;
		
		return true;
	}
	@Override
	public void onCancel()
	{
		outclick=false;
		super.onCancel();
	}
	
	@Override
	public boolean onUp(MotionEvent e) 
	{
		
		// Outside presses close only plain popups; framed ones rely on the close button.
		if(outclick && simpleBg)
			Manager.closedialog();
			
		return super.onUp(e);
	}
	
	/**
	 * The timer thread calls postInvalidate every 30 ms, first after 30 ms, until Close cancels
	 * it.
	 */
	void AutoTimer()
	{
		
		timer=new Timer();
        
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() 
            {
            	postInvalidate();        
            }

        },30,30);
	}
	
	/**
	 * Stops the redraw timer; a second call does nothing because the timer is nulled.
	 */
	public void Close()
	{
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
		}
	}
}
