/*
 * Shows a scrollable about image below the title bar and turns two rectangles on it into tappable
 * links. Touch handling and drawing share two values: scrollY, the image's vertical offset, and
 * selectedLink, the index of the pressed link or -1. Down picks the link under the finger, and
 * DrawBg draws a rounded outline around it. Scroll and Cancel clear the selection. Up opens a link
 * only when the release lands on the same link as the press.
 */
package com.alvefen.Hafez;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

import com.alvefen.Hafez.Elements.Page;

public class About extends Page {
	Bitmap background;
	protected void DrawBg(Canvas c) {
		// The image is loaded on the first draw, so Scroll depends on at least one DrawBg having
		// run first.
		if(background==null)
			background = GetFitImage("about.png");
		
		DrawBasePage(c);
		DrawTitleBar(c,new String[]{gr(R.string.apptitle),gr(R.string.about)});
		c.save();
		// Clipping to the area below the title bar keeps the scrolled image from covering the
		// title.
		c.clipRect(GetBasePageKadrNoTitle(), Region.Op.REPLACE);
		c.drawBitmap(background,(getWidth()-background.getWidth())/2,scrollY,null);
		
		if(selectedLink!=-1){
			float l=(getWidth()-background.getWidth())/2;
			for(int i=0;i<Points.length;i++){
				int[] P=Points[i];
				if (selectedLink==i)
					c.drawRoundRect(new RectF(gv(P[0])+l, gv(P[1])+scrollY,gv(P[0]+P[2])+l,gv(P[1]+P[3])+scrollY), gv(5),gv(5), GetPaint(0));
			}
		}
		c.restore();
		super.DrawBg(c);
	}
	
	protected void SetupPaint(int i,Paint P){
		if(i==0){
			P.setStyle(Paint.Style.STROKE);
			P.setColor(0xff9c0400);
			P.setStrokeWidth(gv(2));
		}
		super.SetupPaint(i, P);
	}
	/**
	 * Always zero or negative, because Scroll clamps it to that range.
	 */
	float scrollY=0;
	/**
	 * Each row is {left, top, width, height} in unscaled units, which gv converts to screen
	 * pixels.
	 */
	int [][] Points=new int[][]{
			{255,1542,396,57},
			{96,1944,457,84},
	};
	int selectedLink=-1;
	public void Cancel(){
		selectedLink = -1;
		super.Cancel();
	}
	public boolean Scroll(float Prex, float Prey, float Curx, float Cury,
			float dx, float dy) {
		selectedLink = -1;
		scrollY-=dy;
		// The offset is kept between (visible height - image height) and 0. For example, an
		// 800-pixel area showing a 1200-pixel image allows -400..0. An image shorter than the area
		// stays pinned at 0.
		if(scrollY>0)
			scrollY=0;
		
		if(GetBasePageKadrNoTitle().height()>background.getHeight())
			scrollY=0;
		else if(scrollY<(GetBasePageKadrNoTitle().height()-background.getHeight()))
			scrollY=GetBasePageKadrNoTitle().height()-background.getHeight();
		
		
		return super.Scroll(Prex, Prey, Curx, Cury, dx, dy);
	}
	public boolean Down(float x, float y) {
		selectedLink = findlink(x, y);
		return super.Down(x, y);
	}
	// Returns the index of the link area under the point (with a touch margin), or -1
	private int findlink(float x, float y) {
		y-=scrollY;
		for(int i=0;i<Points.length;i++){
			int[] P=Points[i];
			if (x > gv(P[0]-20) && x < gv(P[0]+P[2]+40)){
				if(y > gv(P[1]-20) && y < gv(P[1]+P[3]+40)){
					return i;
				}
			}
		}
		return -1;
	}
	public boolean Up(float x, float y) {
		// If both press and release miss every link, this compares -1 with -1, and neither branch
		// below acts.
		if(findlink(x,y)==selectedLink){
			if(selectedLink==0){
				CustomResourceManager.OpenUrl("www.publisher.example",this);
			}else if(selectedLink==1){
				CustomResourceManager.OpenUrl("www.developer.example",this);
			}
		}
		selectedLink = -1;
		return super.Up(x, y);
	}
}
