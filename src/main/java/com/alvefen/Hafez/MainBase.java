/*
 * Draws a scrollable vertical menu of framed icons with titles below a logo area, and turns taps
 * into a numbered action. On each frame DrawBg paints the page frame and background, asks DrawLogo
 * for the y where the list may start, moves the list by any remaining fling speed, and draws only
 * the rows that overlap the clipped window between kadrtop and kadrbottom. Down marks the row
 * under the finger, and SingleTapUp fires DoAction only when the tap ends on that same row.
 * Scroll, Fling and Cancel clear the mark. Here DrawLogo, LogoTouched and DoAction return the
 * input, false and nothing, and a subclass overrides them.
 */
package com.alvefen.Hafez;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Bundle;

import com.alvefen.Hafez.Elements.Page;

import java.util.Vector;

public class MainBase extends Page {

	
	
	private float horoffset = 0;
	 private int starticon = 0;
	 private float vertspeed=0;
	 private float hordistance=0;
	 Paint titlePaint;

	private Bitmap Bg;

	private Paint GrayPainter;
	private Rect pageRect;
	private Bitmap Kadr;
	
	float texth;
	private float logotop;
	float kadrdistnace , kadrbottom;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		Kadr = GetFitImage("mainkadr.png");
		Bg = GetFitImage("mainbg.png");
		kadr = GetFitImage("kadr.png");
		
		
		selectedKadr = GetFitImage("Skadr.png");
		
		// Missing icon files are skipped, so Icons can hold fewer than 15 entries. DrawBg indexes
		// Titles with the same i, so Titles needs at least Icons.size() entries.
		for ( int i = 1 ; i <= 15 ; i++ ) {
			Bitmap b = 	GetFitImage("I"+i+".png");
		
			if ( b != null ) {
				b = CustomResourceManager.GetResizedImage(gv(80), b);
				Icons.add(b);
			}
		
		}
		titlePaint = new Paint();
		titlePaint.setTextAlign(Paint.Align.RIGHT);
		titlePaint.setAntiAlias(true);
		texth = gv(60);
		titlePaint.setTypeface(Typeface.createFromAsset(getAssets(), "nassim-bold.otf"));
		GPainterManager.FitTextH(texth, titlePaint);
		titlePaint.setColor(0XFF000830);
		
		// The copy keeps the font, alignment and text size, so selected and normal titles differ
		// only in colour.
		selectedTitlePaint = new Paint(titlePaint);
		selectedTitlePaint.setColor(Color.WHITE);
		
		Titles = new String[] {	"فهرست کتابها" , "جستجو","درباره",
								"تنظیمات","یادداشت","آخرین دسترسی","پیامهای دریافتی","علاقمندیها"};
		
		 pageRect = GetBasePageKadrFull();
				
		
			
		
		
		GrayPainter = new Paint();
		 ColorMatrix matrix = new ColorMatrix();
		  matrix.setSaturation(0);
		  kadrdistnace =  gv(10);
		  ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		  GrayPainter.setColorFilter(filter);
	}
	
	private Vector<Bitmap> Icons = new Vector<Bitmap>();
	
	private Bitmap	kadr;
	public String[] Titles;
	Paint selectedTitlePaint;
	private Bitmap  selectedKadr;
	private float iconTop = 0;
	
	
	@Override
	protected void DrawBg(Canvas canvas) {
		
		
		DrawBasePage(canvas);
		GPainterManager.DrawRect(canvas, Kadr, gvI(20),gvI(20), gvI(20), gvI(20), pageRect.left, pageRect.top, pageRect.width(), pageRect.height());
		
		
		float kw =  gv(20);
		
		
		
		// REPLACE discards any earlier clip, and no save comes before it, so the background stays
		// inside the frame's inner border of kw until the list clip further down replaces it.
		canvas.clipRect(pageRect.left + kw, pageRect.top+kw, pageRect.right-kw, pageRect.bottom - kw, Region.Op.REPLACE);
		
		
		
		
		// This uses integer division before the multiply: a height of 1003 gives 1003 / 5 * 2 =
		// 400, so the background centre sits near two fifths of the page height.
		DrawCenter(canvas, Bg, pageRect.left + pageRect.width() / 2, pageRect.top + pageRect.height() / 5 * 2);
		
		
		// logotop keeps the logo centre so that Down can pass it to LogoTouched.
		float lc = pageRect.top + pageRect.height() /  4f;
		logotop = lc;
	
		// the logo returns the y where the icon list may start
		lc = DrawLogo( canvas ,  pageRect, lc );
		
		iconTop = pageRect.top + pageRect.height() /  1.2f;
		
		if ( iconTop - gv(335) < lc )
		 iconTop = lc  + gv(335);

		
		
		// This runs the fling momentum. Each frame moves by -vertspeed, then divides it by 1.7. A
		// speed of 10 moves 9 frames, from 10 down to about 0.14, and reaches zero when it falls
		// below 0.1.
		if ( vertspeed != 0 )
		{
			
			// This call clamps against the kadrtop and kadrbottom of the previous frame, because
			// they are updated only below.
			addoffset(-vertspeed);
			vertspeed /= 1.7f;
			if ( Math.abs( vertspeed) < 0.1 )
				vertspeed = 0;
		}
		
		kadrbottom = getHeight() - gv(60);
		
		kadrtop = lc +  gv(20);
		
		
		canvas.save();
		// save lets the restore below bring back the background clip after the list is drawn.
		canvas.clipRect(gv(90), kadrtop, getWidth() - gv(90), kadrbottom, Region.Op.REPLACE );
		
		
		
		
		
		 // Row i starts at kadrtop + scrollY + i * (frame height + kadrdistnace). With a frame
		 // height of 100, a gap of 10 and scrollY of -50, row 2 starts at kadrtop + 170.
		 float y = kadrtop + scrollY;
		 float ll =( getWidth() - kadr.getWidth() ) / 2;
		for ( int i = 0 ; i <  Icons.size() ; i++ )
		{
			// Rows that lie fully above or below the window are skipped, but y still advances.
			if  ( y + kadr.getHeight() > kadrtop   && y < kadrbottom)
			{	
				canvas.drawBitmap(selected==i? selectedKadr:kadr, ll, y, null);
				// Each icon is centred gv(75) in from the frame's right edge. The right-aligned
				// title ends gv(145) in from that edge.
				canvas.drawBitmap(Icons.elementAt(i), ll + kadr.getWidth() - gv(75) - Icons.elementAt(i).getWidth() / 2  , y + kadr.getHeight() / 2 - Icons.elementAt(i).getHeight() / 2 , null);
				canvas.drawText(Titles[i], ll + kadr.getWidth() - gv(145) , y + CustomResourceManager.Cen(titlePaint, kadr.getHeight() ), selected==i?selectedTitlePaint:titlePaint);
			}
			
			y+=kadr.getHeight();
			y+=kadrdistnace;
			
		}
		
		canvas.restore();
		
		
		
		
		
		
	}

	
	protected float DrawLogo(Canvas canvas, Rect pageRect, float lc) {
		return lc;
	}


	/**
	 * The result is sized to the mask. base is drawn centred at (cx, cy) in the mask's
	 * coordinates. Drawing the mask with DST_IN then keeps base pixels only where the mask is
	 * opaque, scaled by the mask's alpha.
	 */
	public Bitmap GetMasked(Bitmap base , Bitmap mask , float cx , float cy)
	{
		
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		tempCanvas.drawBitmap(base  , cx - base.getWidth()/2 , cy - base.getHeight()/2 , null);
		tempCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		
		return result;
		
	}
	
	public Bitmap GetMaskedScaled(Bitmap base , Bitmap mask , float cx , float cy , float scl )
	{
		
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// base is scaled by scl about (cx, cy). With scl 0.5 and a base 200 wide, it spans cx - 50
		// to cx + 50.
		tempCanvas.drawBitmap(base  , new Rect( 0,0, base.getWidth(), base.getHeight())  , new RectF( cx - (scl * base.getWidth() )/2 , cy - (scl * base.getHeight())/2 , (scl * base.getWidth() )/2 + cx , (scl * base.getHeight())/2 + cy ) , null);
		tempCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		
		
		
		return result;
		
	}

	
	
	@Override
	public boolean Scroll(float Prex, float Prey, float Curx, float Cury,
			float dx, float dy) {
		
		Upped = false;
		// Clearing the selection keeps a drag that began on a row from firing that row's action at
		// tap-up.
		selected = -1;
		addoffset(-dy);
		
		
		return true;
	}


	@Override
	public boolean Fling(float Prex, float Prey, float Curx, float Cury,
			float dx, float dy) {
		
		
		selected = -1;
		
		// The speed is not applied here. DrawBg consumes and decays it over the next frames.
		vertspeed = -dy / 25.0f;
		
		return super.Fling(Prex, Prey, Curx, Cury, dx, dy);
	}
	
	
	  float scrollY = 0;   
	// moves the icon list and keeps it inside the visible frame
	private void addoffset(float a)
	{
		 scrollY += a;
		
		 // This upper bound keeps the first row from moving below kadrtop.
		 if ( scrollY > 0 )
			 scrollY = 0;
		
		 // The list height is summed only once and then reused. With 11 icons, frames 100 high and
		 // a gap of 10, it is 1210.
		 if ( iconsHeight == 0 )
		 {
			 for ( int i = 0 ; i <  Icons.size() ; i++ )
				{
					iconsHeight += kadr.getHeight();
					iconsHeight+=kadrdistnace;
				}
		 }
		 
		 float h = kadrbottom - kadrtop;
		 // This lower bound stops the list once its end reaches the window bottom. With a window
		 // height h of 800 and a list height of 1210, scrollY cannot go below -410.
		 if ( scrollY  <  h- iconsHeight )
			 scrollY = h - iconsHeight;
		 
		 
		// A list shorter than the window is pinned at the top.
		if ( iconsHeight <    h )
			 scrollY = 0;
	}



	float kadrtop;
	float iconsHeight =0 ;
	
	
	int selected = -1;
	
	protected boolean LogoTouched(float x, float y, float logtop, Rect pageRect) {
		return false;
	}
	
	
	boolean Upped = true;
	@Override
	public boolean Down(float x, float y) {
		Upped = false;
		
		if (  LogoTouched( x,  y,  logotop,  pageRect) )
		{
			// A touch on the logo acts as row 0 and returns without the row hit test or
			// super.Down.
			DoAction(0);
			return true;
		}
		else
		{
			
			
	
			
			float yp = kadrtop + scrollY;
			float ll =( getWidth() - kadr.getWidth() ) / 2;
			if ( x >  ll  && x < ll + kadr.getWidth()  )
			  for ( int i = 0 ; i <  Icons.size() ; i++ )
				{
					// Each row's hit band includes the gap below it, so a touch in a gap selects
					// the row above.
					if  ( y > yp   && y < yp + kadr.getHeight() + kadrdistnace )
					{
						selected = i;
						break;
					}
					
					yp+=kadr.getHeight();
					yp+=kadrdistnace;
					
				}
			
		}
		return super.Down(x, y);
	}

	@Override
	public boolean SingleTapUp(float x, float y) {
		
		float yp = kadrtop + scrollY;
		float ll =( getWidth() - kadr.getWidth() ) / 2;
		if ( x >  ll && x < ll + kadr.getWidth()  )
		for ( int i = 0 ; i <  Icons.size() ; i++ )
		{
			if  ( y > yp   && y < yp + kadr.getHeight() + kadrdistnace  )
			{
				// The action fires only when Down marked this same row. A tap that ends on another
				// row clears the mark and does nothing.
				if ( selected == i )
				   {
					
					DoAction(i);
				   }
					selected = -1;
				
				break;
			}
			yp+=kadr.getHeight();
			yp+=kadrdistnace;
			
		}
		selected = -1;
		return super.SingleTapUp(x, y);
	}

	
	@Override
	public void Cancel() {
		selected = -1;
	}
	
	@Override
	public boolean Up(float x, float y) {
		Upped = true;
		
		
		return super.Up(x, y);
	}

	protected  void DoAction(int i)
	{
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Captioner = null;
		if(Icons != null){
			Icons.clear();
			Icons = null;
		}
	
		Kadr = null;
		Bg = null;
		pageRect = null;
		GrayPainter = null;

	}

	private Paint Captioner = new Paint();

	

}
