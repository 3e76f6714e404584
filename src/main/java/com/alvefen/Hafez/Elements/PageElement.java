/*
 * PageElement is a base view that turns raw touches into overridable hooks and draws a fading
 * scroll bar. Gesture and scale detector callbacks go through _on wrapper methods to on hooks
 * whose defaults consume gestures but not scales. onTouchEvent also calls the onUp, onCancel and
 * Down hooks directly before the detectors see the event. The scroll bar fades in while touches
 * arrive and fades out once scrolltimeout has counted 25 DrawScroll frames with no touch.
 * GetScrollVal maps a drag position on the bar back to a scroll value.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.AbsoluteLayout;

import com.alvefen.Hafez.CustomResourceManager;
import com.alvefen.Hafez.GPainterManager;

public class PageElement extends AbsoluteLayout
{
	
	/**
	 * Frames since the last touch: onTouchEvent resets it to 0, each DrawScroll call adds one, and
	 * from 25 on the bar fades out.
	 */
	private long scrolltimeout=25;
	GestureDetector gestureDetector;
	ScaleGestureDetector scaleDetector;
	Paint ScroolPainter=new Paint();
	/**
	 * Current bar alpha, kept between 0 and 255 and eased toward its target each frame.
	 */
	float scrollaplpha=0;
	/**
	 * Fade direction: positive fades in, negative fades out, 0 holds.
	 */
	int scrolldir=0;
	boolean destroyed=false;
	
	
	/**
	 * Width reserved for the bar, 1.3 times the track image width.
	 */
	public float scrollDistnace;
	public PageElement(Context C) {
		super(C);
		setBackgroundColor(android.graphics.Color.TRANSPARENT);
		setWillNotDraw(false);
		
		// Each listener callback forwards to an _on method, which calls the matching overridable
		// hook.
		gestureDetector=new GestureDetector(new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				
				return _onSingleTapUp( e);
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				_onShowPress( e);
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
			{
				return _onScroll( e1,  e2,  distanceX, distanceY);
				
				
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				_onLongPress( e);
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
				
				return _onFling( e1,  e2,  velocityX,  velocityY);
			}
			
			@Override
			public boolean onDown(MotionEvent e) 
			{
				return _onDown( e);
			}
		});
		
		
		scaleDetector=new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
			
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				
				return _onScale(detector);
			}
			
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return _onScaleBegin(detector);
			}
			
			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				_onScaleEnd(detector);
				
			}
		});
		
		if(ScrollBg==null)
		{
			// Track and knob images used by GetScrollVal and DrawScroll.
			ScrollBg=GetFitImage("scrl.png");
			ScrollKnub=GetFitImage("scrlknub.png");
		}
		scrollDistnace=ScrollBg.getWidth()*1.3f;
		
		
	}
	
	
	
	
	/**
	 * Scale hooks default to not consuming; subclasses override onScale and onScaleBegin to take
	 * part.
	 */
	public boolean onScale(ScaleGestureDetector detector) {
		return false;
	}
	public boolean _onScale(ScaleGestureDetector detector) {
		
		return onScale(detector);
	}
	
	
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return false;
	}
	
	public boolean _onScaleBegin(ScaleGestureDetector detector) {
		return onScaleBegin(detector);
	}
	
	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}
	
	public void _onScaleEnd(ScaleGestureDetector detector) {
		onScaleEnd(detector);
	}
	
	
	/**
	 * onUp and Down are called from onTouchEvent, not by the detectors, and their return values
	 * are ignored.
	 */
	public boolean onUp(MotionEvent e) {
		return true;
	}
	
	public boolean Down(MotionEvent e) {
		return true;
	}
	
	
	public boolean _onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		
		
		return onFling( e1,  e2,  velocityX,  velocityY);
	}
	public boolean _onDown(MotionEvent e) 
	{
		return onDown( e);
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		
		return true;
	}
	
	
	public boolean onDown(MotionEvent e) 
	{
		return true;
	}
	
	
	public void onShowPress(MotionEvent e) {
		
	}
	
	public void _onShowPress(MotionEvent e) {
		onShowPress( e);
		
	}
	
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	
	public boolean _onSingleTapUp(MotionEvent e) {
		return onSingleTapUp( e);
	}
	
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{
		return true;
		
		
	}
	
	public void onCancel()
	{
		
	}
	
	public boolean _onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{
		return onScroll( e1,  e2,  distanceX, distanceY);
		
		
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		// Any touch resets the idle counter so the bar fades back in.
		scrolltimeout=0;
		try
		{
			if(ev.getAction()==MotionEvent.ACTION_CANCEL)
				onCancel();
			else if(ev.getAction()==MotionEvent.ACTION_UP)
				onUp(ev);
			
		   if(ev.getAction()==MotionEvent.ACTION_DOWN)
			   Down(ev);
			
		   boolean s=false;
		   // The scale detector is fed only multi-touch events; its result takes priority over the
		   // gesture detector, which still sees every event, so a second finger cancels its long
		   // press.
		   if(ev.getPointerCount()>1)
			     s=scaleDetector.onTouchEvent(ev);
		   
		   boolean g=gestureDetector.onTouchEvent(ev);
		   return s || g;   
		   
		   
		}
		catch(Exception e)
		{
			// Any exception from a hook or detector is swallowed and the event is reported as
			// unconsumed.
			e.getMessage();
			return false;
		}
		
		
	}
	
	public void onLongPress(MotionEvent e) {
		
	}
	
	public void _onLongPress(MotionEvent e) {
		onLongPress( e);
		
	}
	
	/**
	 * After this the gesture detector is null, so onTouchEvent throws inside its try block and
	 * every event returns false.
	 */
	protected void destroy()
	{
		destroyed=true;
		gestureDetector=null;
		scaleDetector=null;
	}
	
	public void DrawTitle(Canvas c)
	{
		
	}
	void TitleClicked(MotionEvent e1)
	{
		
	}
	void TitleReleased(MotionEvent e1)
	{
		
	}
	void TitleCancelled(MotionEvent e1)
	{
		
	}
	
	public int tag;
	
	
	protected Bitmap GetFitImage(String imagename)
	{
		return  CustomResourceManager.GetFitImage(getContext(), imagename);
	}
	protected float gv(float v)
	{
		return CustomResourceManager.GetFitf(getContext(), v);
		
	}
	protected int gvI(float v)
	{
		return CustomResourceManager.GetFiti(getContext(), v);
		
	}
	
	float getAffectiveHeight()
	{
		return getHeight();
	}
	
	Bitmap ScrollBg,ScrollKnub;
	/**
	 * Example: top 0, height 200, knob 40 gives a travel of 160; y 100 gives (100-20)/160 = 0.5,
	 * and with total 1000 the result is 0.5 × 840 = 420.
	 */
	public float GetScrollVal(float total,float y,float left,float top,float height) 
	{

		
		// Positions in the top half-knob map to 0; those in the bottom half-knob fall through and
		// return total.
		if(y<top+ScrollKnub.getHeight()/2)
			total=0;
		else if(y>top+height-ScrollKnub.getHeight()/2)
		{
			
		}
		else 
		{
			float prc=y-ScrollKnub.getHeight()/2-top;
			float tth=height-ScrollKnub.getHeight();
			prc/=tth;
			float rh=total-tth;
			float vh=prc*rh;
			if(vh>total)
				vh=total;
			return vh;
		
		}
		
		return total;
		
	}
	
	
	protected void DrawScroll(Canvas c,float totalVal,float curval,float left,float top,float height) 
	{
	
		// Each frame moves alpha a fifth of the remaining way, e.g. 0, 51, 91.8 on fade-in; a
		// fade-out snaps to 0 once below 1.
		if(scrolldir<0)
		{
			scrollaplpha-=scrollaplpha/5;
			if(scrollaplpha<1)
			{
				scrollaplpha=0;
				scrolldir=0;
			}
		}	
		else if(scrolldir>0)
		{
			scrollaplpha+=(255-scrollaplpha)/5;
			if(scrollaplpha>=255)
			{
				scrollaplpha=255;
				scrolldir=0;
			}
		}	
		// The direction is chosen after this frame's easing, so a touch changes the fade from the
		// next frame on.
		scrolltimeout++;
		if(scrolltimeout>=25)
			scrolldir=-1;
		else 
			scrolldir=1;
		
		if(scrollaplpha==0)
			return;
			
		ScroolPainter.setAlpha((int)scrollaplpha);
		// The knob travels over the track height minus the knob height; with no room, no bar is
		// drawn.
		float tth=height-ScrollKnub.getHeight();
		if(tth<=0)
			return;
		
		float rh=totalVal-height-top;
		if(rh<=0)
			return;
		
		GPainterManager.DrawRect(c, ScrollBg,
				gvI(10), gvI(10), 
				gvI(20), gvI(20), 
				(int)left,(int)top, ScrollBg.getWidth(), (int) height, ScroolPainter);
		
	
		// Knob offset is curval / rh × travel, clamped to the travel; e.g. curval 210, rh 840,
		// travel 160 gives 40.
		float vh=curval;
		float prc=vh/rh;
		prc*=tth;
		
			if(prc>tth)
				prc=tth;
	
		
		c.drawBitmap(ScrollKnub, left, (int)prc+top, ScroolPainter);
		
		
		
		
	}
	
	/**
	 * Drops the bitmaps, paint and detectors used by the drawing and touch code.
	 */
	public void Destroy()
	{
		ScrollBg=null;
		ScrollKnub=null;
		ScroolPainter=null;
		gestureDetector=null;
		scaleDetector=null;
	}

}
