/*
 * Static helpers for drawing on an Android Canvas: nine-slice bitmap frames, word wrapping and
 * truncation measured with a Paint, font-size fitting, aligned multi-line text, a bitmap cache
 * keyed by name and fit mode, and alert dialogs. Text is usually handled in two steps: SplitText
 * turns a string into lines, then a DrawText* method draws them, using FontHeight as the line
 * height and centering the block vertically in a box. The Fit* and ShrinkToFitFont methods change
 * the text size of the Paint they are given. TextWidth and TextHeight reuse one static Rect, and
 * CalcSampleW fills the Sample* fields once.
 */
package com.alvefen.Hafez;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.view.View.OnClickListener;

import java.util.Vector;

public class GPainterManager {
	/**
	 * Bitmap cache, searched from the start by title and fitted flag. Entries are only ever
	 * appended here, so one title can hold two entries, one per mode.
	 */
	static public Vector<Gel> Elements=new Vector<Gel>(); 
	/**
	 * Scratch bounds reused by TextWidth and TextHeight. It is created on first use and
	 * overwritten by every measurement.
	 */
	static Rect Rct=null; 
	/**
	 * -1 marks "not computed yet"; CalcSampleW tests this to run only once.
	 */
	public static float SampleTextSaize      =-1; 
	public static float SampleTextHeight	 =-1;
	
	/**
	 * Nine-slice draw: the four corners are copied at their source size, and the centre and four
	 * edge strips are stretched to fill the target. Example: a 30x30 Bg with all corners 10, drawn
	 * at w=100, h=50, maps source centre (10,10,20,20) to (x+10,y+10,x+90,y+40). A null Bg draws
	 * nothing.
	 */
	public static void DrawRect(Canvas c,Bitmap Bg,int leftcornerwidth,int rightcornerwidth,int topcornerheight,int botomcornerheight,int x,int y,int w,int h){

		if(Bg!=null){
	
			c.drawBitmap(Bg, new Rect(0, 0, leftcornerwidth,topcornerheight),			new Rect(x, y, x+leftcornerwidth, y+topcornerheight),							null);
			c.drawBitmap(Bg, new Rect(Bg.getWidth()-rightcornerwidth, 0, Bg.getWidth(),topcornerheight),			new Rect(x+w-rightcornerwidth, y, x+w, y+topcornerheight),						null);
			c.drawBitmap(Bg, new Rect(0,Bg.getHeight() -botomcornerheight, leftcornerwidth, Bg.getHeight()),	new Rect(x, y+h-botomcornerheight, x+leftcornerwidth, y+h),											null);
			c.drawBitmap(Bg, new Rect(Bg.getWidth()-rightcornerwidth, Bg.getHeight()-botomcornerheight, Bg.getWidth(), Bg.getHeight()),					new Rect(x+w-rightcornerwidth, y+h-botomcornerheight, 								x+w, 	y+h	),null);
			
			c.drawBitmap(Bg, new Rect(leftcornerwidth, topcornerheight, Bg.getWidth()-rightcornerwidth, Bg.getHeight()-botomcornerheight),			new Rect(x+leftcornerwidth, y+topcornerheight, x+w-rightcornerwidth, y+h-botomcornerheight), 		null);
			
			c.drawBitmap(Bg, new Rect(leftcornerwidth, 0, Bg.getWidth()-rightcornerwidth, topcornerheight),	new Rect(x+leftcornerwidth, y, x+w-rightcornerwidth, y+topcornerheight), 											null);					
			c.drawBitmap(Bg, new Rect(leftcornerwidth, Bg.getHeight()-botomcornerheight, Bg.getWidth()-rightcornerwidth, Bg.getHeight()),					new Rect(x+leftcornerwidth, y+h-botomcornerheight, x+w-rightcornerwidth, y+	h),null);
			
		 	c.drawBitmap(Bg, new Rect(0,topcornerheight, leftcornerwidth, Bg.getHeight()-botomcornerheight),											new Rect(x, y+topcornerheight, x+leftcornerwidth, y+h-botomcornerheight),null);
			c.drawBitmap(Bg, new Rect(Bg.getWidth()-rightcornerwidth,topcornerheight, Bg.getWidth(), Bg.getHeight()-botomcornerheight),							new Rect(x+w-rightcornerwidth, y+topcornerheight, x+w, y+h-botomcornerheight),						null);					
		}
	}

	/**
	 * Same nine-slice layout as the overload without a Paint, but P is applied to every piece.
	 */
	public static void DrawRect(Canvas c,Bitmap Bg,int leftcornerwidth,int rightcornerwidth,int topcornerheight,int botomcornerheight,int x,int y,int w,int h,Paint P){

		if(Bg!=null){

			c.drawBitmap(Bg, new Rect(0, 0, leftcornerwidth,topcornerheight),			new Rect(x, y, x+leftcornerwidth, y+topcornerheight),							P);
			c.drawBitmap(Bg, new Rect(Bg.getWidth()-rightcornerwidth, 0, Bg.getWidth(),topcornerheight),			new Rect(x+w-rightcornerwidth, y, x+w, y+topcornerheight),						P);
			c.drawBitmap(Bg, new Rect(0,Bg.getHeight() -botomcornerheight, leftcornerwidth, Bg.getHeight()),	new Rect(x, y+h-botomcornerheight, x+leftcornerwidth, y+h),											P);
			c.drawBitmap(Bg, new Rect(Bg.getWidth()-rightcornerwidth, Bg.getHeight()-botomcornerheight, Bg.getWidth(), Bg.getHeight()),					new Rect(x+w-rightcornerwidth, y+h-botomcornerheight, 								x+w, 	y+h	),P);

			c.drawBitmap(Bg, new Rect(leftcornerwidth, topcornerheight, Bg.getWidth()-rightcornerwidth, Bg.getHeight()-botomcornerheight),			new Rect(x+leftcornerwidth, y+topcornerheight, x+w-rightcornerwidth, y+h-botomcornerheight), 		P);

			c.drawBitmap(Bg, new Rect(leftcornerwidth, 0, Bg.getWidth()-rightcornerwidth, topcornerheight),	new Rect(x+leftcornerwidth, y, x+w-rightcornerwidth, y+topcornerheight), 											P);					
			c.drawBitmap(Bg, new Rect(leftcornerwidth, Bg.getHeight()-botomcornerheight, Bg.getWidth()-rightcornerwidth, Bg.getHeight()),					new Rect(x+leftcornerwidth, y+h-botomcornerheight, x+w-rightcornerwidth, y+	h),P);

			c.drawBitmap(Bg, new Rect(0,topcornerheight, leftcornerwidth, Bg.getHeight()-botomcornerheight),											new Rect(x, y+topcornerheight, x+leftcornerwidth, y+h-botomcornerheight),P);
			c.drawBitmap(Bg, new Rect(Bg.getWidth()-rightcornerwidth,topcornerheight, Bg.getWidth(), Bg.getHeight()-botomcornerheight),							new Rect(x+w-rightcornerwidth, y+topcornerheight, x+w, y+h-botomcornerheight),						P);					
		}
	}
	
	/**
	 * Corners and centre are drawn as in DrawRect, but the four edge strips are repeated at source
	 * size instead of stretched.
	 */
	public static void DrawRectSequencial(Canvas c,Bitmap Bg,int leftcornerwidth,int rightcornerwidth,int topcornerheight,int botomcornerheight,int x,int y,int w,int h){
		
		if(Bg!=null){
		
			c.drawBitmap(Bg, new Rect(0, 0, leftcornerwidth,topcornerheight),			new Rect(x, y, x+leftcornerwidth, y+topcornerheight),							null);
			c.drawBitmap(Bg, new Rect(Bg.getWidth()-rightcornerwidth, 0, Bg.getWidth(),topcornerheight),			new Rect(x+w-rightcornerwidth, y, x+w, y+topcornerheight),						null);
			c.drawBitmap(Bg, new Rect(0,Bg.getHeight() -botomcornerheight, leftcornerwidth, Bg.getHeight()),	new Rect(x, y+h-botomcornerheight, x+leftcornerwidth, y+h),											null);
			c.drawBitmap(Bg, new Rect(Bg.getWidth()-rightcornerwidth, Bg.getHeight()-botomcornerheight, Bg.getWidth(), Bg.getHeight()),		   new Rect(x+w-rightcornerwidth, y+h-botomcornerheight, 	   x+w, 	y+h	),null);
			
			c.drawBitmap(Bg, new Rect(leftcornerwidth, topcornerheight, Bg.getWidth()-rightcornerwidth, Bg.getHeight()-botomcornerheight),new Rect(x+leftcornerwidth, y+topcornerheight, x+w-rightcornerwidth, y+h-botomcornerheight), null);
			int Wm;//middle width;
			int Hm;//middle height;
			int p;
			
			// edges are tiled with the source edge strips instead of stretched
			c.save();
			// REPLACE sets the clip to exactly this edge strip, ignoring any clip the caller had,
			// so the last tile is cut at the strip's end. Example: Bg 30 wide with corners 10
			// gives Wm=10; w=95 spans x+10..x+85, tiles start at x+10..x+80, and the last one is
			// cut at x+85. save/restore brings back the caller's clip afterwards.
			c.clipRect(x+leftcornerwidth, y, x+w-rightcornerwidth, y+topcornerheight, Region.Op.REPLACE);
			Wm=Bg.getWidth()-leftcornerwidth-rightcornerwidth;
			for(p=x+leftcornerwidth;p<x+w-rightcornerwidth;p+=Wm)
			c.drawBitmap(Bg, new Rect(leftcornerwidth, 0, Bg.getWidth()-rightcornerwidth, topcornerheight),	new Rect(p, y, p+Wm, y+topcornerheight), 											null);					
			
			// The bottom edge reuses Wm, because it comes from the same source columns as the top
			// edge.
			c.clipRect(x+leftcornerwidth, y+h-botomcornerheight, x+w-rightcornerwidth, y+h, Region.Op.REPLACE);
			for(p=x+leftcornerwidth;p<x+w-rightcornerwidth;p+=Wm)
				c.drawBitmap(Bg, new Rect(leftcornerwidth, Bg.getHeight()-botomcornerheight, Bg.getWidth()-rightcornerwidth, Bg.getHeight()),					new Rect(p, y+h-botomcornerheight, p+Wm, y+h),null);
		
			
			
			c.clipRect(x, y+topcornerheight, x+leftcornerwidth, y+h-botomcornerheight, Region.Op.REPLACE);
			// Hm is the source height between the top and bottom corners; the left and right edges
			// are tiled by it.
			Hm=Bg.getHeight()-topcornerheight-botomcornerheight;
			for(p=y+topcornerheight;p<y+h-botomcornerheight;p+=Hm)
				c.drawBitmap(Bg, new Rect(0,topcornerheight, leftcornerwidth, Bg.getHeight()-botomcornerheight),											new Rect(x, p, x+leftcornerwidth, p+Hm),null);
			
			c.clipRect(x+w-rightcornerwidth, y+topcornerheight, x+w, y+h-botomcornerheight, Region.Op.REPLACE);
			for(p=y+topcornerheight;p<y+h-botomcornerheight;p+=Hm)
				c.drawBitmap(Bg, new Rect(Bg.getWidth()-rightcornerwidth,topcornerheight, Bg.getWidth(), Bg.getHeight()-botomcornerheight),							new Rect(x+w-rightcornerwidth, p, x+w, p+Hm),null);
			c.restore();
		}
	} 
	
	 
		
	/**
	 * Splits text into word tokens. Spaces only end a word; a period stays on the word it ends; a
	 * newline is kept on the end of its word, and SplitText uses that as a forced line break.
	 * Example: "Hi. a\nb" gives "Hi.", "a\n", "b". Repeated spaces give no empty tokens, but a
	 * newline right after another newline gives a token of just "\n".
	 */
	private static String[] Split(String S) {

		Vector<String> R;
		R = new Vector<String>();
		String CW = "";
		for (int i = 0; i < S.length(); i++) {
			char c = S.charAt(i);
			if (c == ' ' || c == '\n' || c == '.') {
				if (c == '\n'){R.add(CW + "\n");CW = "";}
				else {
					if (c != ' ')
						CW = CW + c;
					if (!CW.trim().equals("")) {
						R.add(CW);
						CW = "";
					}
				}
			} else
				CW = CW + c;
		}
		// Adds the last word when the text does not end with a separator.
		if (!CW.trim().equals(""))
			R.add(CW);

		String[] Res;
		Res = new String[R.size()];
		for (int i = 0; i < R.size(); i++)

			Res[i] = R.elementAt(i);

		return Res;
	}
	
	
	/**
	 * Lowers the text size one unit at a time until inTitle fits width; it never raises it. If the
	 * size would go below 1, it is set to 0.5 and the loop stops, so text that can never fit still
	 * ends the loop.
	 */
	static void ShrinkToFitFont(Paint TitTextName,int width,String inTitle){
		float w=TextWidth(TitTextName,inTitle);
		float sz=TitTextName.getTextSize();
		while(w>width){
			sz-=1;
			if(sz<1){
				TitTextName.setTextSize(0.5f);
				break;
			}
			else
				TitTextName.setTextSize(sz);
			w=TextWidth(TitTextName,inTitle);
		}
	}
	
	
	
	/**
	 * Draws one line word by word from right edge r going left, each word at r with the caller's
	 * right alignment, so words run right to left. A token that is exactly "(" or ")" is swapped
	 * for the other. Any word containing WordToHighlight gets the Highlight rectangle drawn under
	 * its text first. Both branches step left by the same space width spc, so Entered and the word
	 * count do not change the spacing.
	 */
	private static void DrawLineJustify(Canvas c,String S1, Paint P, float tw,float y, float lh, float r, String WordToHighlight, Paint Highlight, boolean Entered) {
		S1 = S1.trim();
		String Words[] = S1.split(" ");
		int wc = Words.length;
		// Space width is found as width("A A") minus twice width("A"). Example: "A" measures 10
		// and "A A" measures 24, so spc = 4.
		float spc = (TextWidth(P, "A A") - 2 * TextWidth(P, "A"));
		if (wc == 1 || Entered){
			for(String S:Words){	
				if(S.equals(")"))
					S="(";
				else
				 if(S.equals("("))
					S=")";
				if(WordToHighlight!=null && !WordToHighlight.equals("") && S.contains(WordToHighlight)){
					c.drawRect(r-TextWidth(P, S), y, r, y+lh, Highlight);
				}
				// The baseline is the line top y plus CustomResourceManager.Cen(P, lh).
				c.drawText(S, r, CustomResourceManager.Cen(P, lh) + y, P);
				r -= TextWidth(P, S) + spc;
			}
		}
		else{
				float us = spc;
				for(String S:Words){	
					if(S.equals(")"))
						S="(";
					else
					 if(S.equals("("))
						S=")";
					if(WordToHighlight!=null && !WordToHighlight.equals("") && S.contains(WordToHighlight)){
						c.drawRect(r-TextWidth(P, S), y, r, y+lh, Highlight);
					}
					c.drawText(S, r, CustomResourceManager.Cen(P, lh) + y, P);
					r -= TextWidth(P, S) + us;
				}
			}
	}
	/**
	 * Builds a single line of the words that fit in w, keeping room for "...". At the first word
	 * that does not fit, "..." is appended and the line returned, so each word, the last included,
	 * must leave room for a space and the ellipsis. The result starts with a space, because each
	 * word is added as " " + W. Example: w=100, "..." width 12, Spc 4, three words of width 30:
	 * the first two fit (tw becomes 68), and the third fails 68+30+12=110, giving " w1 w2...".
	 */
	public static String SplitTextTrimmed(float w, Paint P, String S) {
		String Cl = "";
		String[] Ws = Split(S);
		float tw = 0;
		float Spc = (TextWidth(P, "A A") - 2 * TextWidth(P, "A"));
		
		float tp = TextWidth(P, "...");
		for(String W:Ws) {
				if (W.equals(""))
					continue;
		
				float ww = TextWidth(P, W.trim());
				W=W.trim();
				if (tw + ww + tp > w) {
					Cl+="...";
					return Cl;
				
				 
				}
				// The tighter check also counts the space that would follow the word.
				if (tw + ww + Spc + tp > w) {// jam shod
					Cl+="...";
					return Cl;
				}
				 
				Cl = Cl + " " + W;
				tw = tw + ww + Spc;
			}
		
		return Cl;
	}
	
	/**
	 * Returns the cached fitted bitmap for S. On a miss it builds a Gel in fitted mode, caches it
	 * and returns its bitmap. Whatever bitmap the loader gives, null included, is cached and
	 * returned on later hits.
	 */
	public static Bitmap GetFitImage(String S,Context c){
		int i;
		for(i=0;i<Elements.size();i++)
			if(Elements.elementAt(i).title.equals(S)  && Elements.elementAt(i).fitted )
				return Elements.elementAt(i).Pix;
		
		
		Gel G=new Gel(c,S,true);
		Elements.add(G);
		return G.Pix;
	}
	/**
	 * Same lookup as GetFitImage, but for the unfitted entry of the title.
	 */
	public static Bitmap GetImage(String S,Context c){
		int i;
		for(i=0;i<Elements.size();i++)
			if( Elements.elementAt(i).title.equals(S) && !Elements.elementAt(i).fitted)
				return Elements.elementAt(i).Pix;
		
		
		Gel G=new Gel(c,S,false);
		Elements.add(G);
		return G.Pix;
	}
		
	/**
	 * Height of the ink bounds of T, which depends on its glyphs; unlike FontHeight, it is not the
	 * font's line height.
	 */
	public static float TextHeight(Paint P,String T){
		if(Rct==null)
			Rct=new Rect();
		P.getTextBounds(T, 0, T.length(), Rct);
		return Rct.height();
	}
	
	/**
	 * Width of the ink bounds of T; returns 0 when P or T is null.
	 */
	public static float TextWidth(Paint P,String T){
		if(Rct==null)
			Rct=new Rect();
		float res=0;
		if(P!=null&&T!=null){
		P.getTextBounds(T, 0, T.length(), Rct);
		res=Rct.width();
		}
		return res;
	}
	
	/**
	 * Only shrinks, one unit at a time: first until the width is no more than w, then until the
	 * bounds height is no more than h. Blank text leaves P unchanged.
	 */
	public static void FitTextMax(float w,float h,Paint P,String T){
		if(!T.trim().equals("")){
		while (TextWidth(P, T) > w  )
			P.setTextSize(P.getTextSize() - 1);
		while (TextHeight(P, T) > h)
			P.setTextSize(P.getTextSize() - 1);
		}
	}
	
	/**
	 * Grows the size from 2 in steps of 2 until the width reaches w, then backs off by 1 until it
	 * fits. Example: widths 98 at size 20, 103 at 21 and 108 at 22 with w=100 give growth to 22,
	 * then back to 20. A negative w is made positive first, and blank text leaves P unchanged.
	 */
	public static void FitText(float w,float h,Paint P,String T){
		w=Math.abs(w);
		if(!T.trim().equals("")){
		P.setTextSize(2);
		while (TextWidth(P, T) < w  )
			P.setTextSize(P.getTextSize() + 2);
		while (TextWidth(P, T) > w  )
			P.setTextSize(P.getTextSize() - 1);
		
		
		// The height check uses FontHeight, the full ascent plus descent, so the result does not
		// depend on which glyphs T contains.
		while (FontHeight(P) > h)
			P.setTextSize(P.getTextSize() - 1); 
		
	 
		}
	}
	
	
	
	/**
	 * Ascent is negative in Android font metrics, hence abs. This sum is the line height every
	 * DrawText* method steps by.
	 */
	public static float FontHeight(Paint P){
		return (Math.abs(P.getFontMetrics().ascent) + P.getFontMetrics().descent );
	}
	
	/**
	 * Grows the size by 2.5 until FontHeight reaches h, then shrinks by 0.5 until it is no more
	 * than h, leaving the result at most half a unit below the best size. A negative h is treated
	 * as 10.
	 */
	public static void FitTextH(float h,Paint P){
		if(h<0)h=10;
		P.setTextSize(2);
		
        while(FontHeight(P) < h)
                P.setTextSize(P.getTextSize() + 2.5f);
        while( FontHeight(P) >h )
                P.setTextSize(P.getTextSize()-.5f  );
        
        
	}
	
	/**
	 * Runs once: later calls see SampleTextSaize > -1 and do nothing. It fits the title string in
	 * the bold UI font to the Getw by Geth box and stores that size.
	 */
	public  static  void CalcSampleW(Context c){
		if(SampleTextSaize > -1 )
		{} 
		else{
			Paint P=new Paint();
			P.setTypeface(CustomResourceManager.GetUIFont(c, Typeface.BOLD));
			P.setTextSize(1);
			String ST=c.getResources().getString(R.string. title);
			FitText(CustomResourceManager.Getw(c),CustomResourceManager.Geth(c), P, ST );
			
			SampleTextSaize=P.getTextSize();
			// The stored height is bottom minus top, the font's extreme extent, which is at least
			// as large as FontHeight.
			SampleTextHeight=P.getFontMetrics().bottom - P.getFontMetrics().top ;
		}
	}
	
	 /**
	  * One-button message. The optional listener cl is called with a null View when OK is pressed.
	  */
	 public static void ShowMessage( String Mess,String Title,Context con, final OnClickListener cl){
	    	 
		 AlertDialog alertDialog = new AlertDialog.Builder(
                 con).create();
     

     // Setting Dialog Title
     alertDialog.setTitle(Title);

     // Setting Dialog Message
     alertDialog.setMessage( Mess);


     // Setting "OK" Button
     alertDialog.setButton(con.getString(R.string.ok), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog,int which) {
            	 if(cl!=null)
            		 cl.onClick(null);
             }
     });
     
   
     
     alertDialog.show();
	 		
	    }
	 /**
	  * Yes calls the listener, which is not checked for null; No and cancelling only close the
	  * dialog.
	  */
	 public static void ShowDialog(String Mess,String Title,Context con, final OnClickListener yes ){
	    	 
		 AlertDialog alertDialog = new AlertDialog.Builder(
                 con).create();
     

     // Setting Dialog Title
     alertDialog.setTitle(Title);

     // Setting Dialog Message
     alertDialog.setMessage( Mess);


     // Setting Positive "Yes" Button
     alertDialog.setButton(con.getString(R.string.yes), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog,int which) {
                                             yes.onClick(null);
             }
     });
     
     // Setting Negative "NO" Button
     alertDialog.setButton2(con.getString(R.string.no), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
             }
     });
     
     alertDialog.show();
	 		
	    }
	 
	 
	 /**
	  * Both listeners must be non-null: no runs on the No button and also on cancel, so closing
	  * without a choice counts as no.
	  */
	 public static void ShowDialog(String Mess,String Title,Context con, final OnClickListener yes ,final OnClickListener no){
	    	 
		 AlertDialog alertDialog = new AlertDialog.Builder(
                 con).create();
     

     // Setting Dialog Title
     alertDialog.setTitle(Title);

     // Setting Dialog Message
     alertDialog.setMessage( Mess);


     // Setting Positive "Yes" Button
     alertDialog.setButton(con.getString(R.string.yes), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog,int which) {
                                             yes.onClick(null);
             }
     });
     
     // Setting Negative "NO" Button
     alertDialog.setButton2(con.getString(R.string.no), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                        no.onClick(null);
             }
     });
     
     // Cancel (for example the back key) is routed to no as well.
     alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				 no.onClick(null);
				
			}
		});
     
     
     alertDialog.show();
	 		
	    }
	
	
	/**
	 * Greedy word wrap into lines no wider than w. tw includes the space after each word placed,
	 * so tw + ww is the width if the word is added. Example: w=100, Spc=4, words of width 40: w1
	 * gives tw=44, w2 gives 84 so tw=88, w3 needs 128 and starts a new line with tw=40.
	 */
	public static String[] SplitText(float w, Paint P, String S) {

		Vector<String> R;
		R = new Vector<String>();

		String Cl = "";
		String[] Ws = Split(S);
		float tw = 0;
		float Spc = (TextWidth(P, "A A") - 2 * TextWidth(P, "A"));
		boolean hasenter = false;
		for(String W:Ws) {
				if (W.equals(""))
					continue;
		
				float ww = TextWidth(P, W.trim());
	
			 
				// hasenter is set by a word that carried a newline, and it forces the break before
				// the next word.
				if (hasenter || tw + ww > w) {// jam shod
					hasenter = false;
					R.add(Cl.trim());
					tw = ww;
					// The new line keeps W untrimmed; its newline is removed only by the trim when
					// the line is added.
					Cl = W;
					if (W.contains("\n"))
						hasenter = true;
				} else {
					if (W.contains("\n"))
						hasenter = true;
					W=W.trim();
					Cl = Cl + " " + W;
					tw = tw + ww + Spc;

				}
			}
		if (!Cl.equals(""))
			R.add(Cl.trim());
		
		String[] Ra = new String[R.size()];
		R.copyInto(Ra);
		return Ra;
	}

	/**
	 * fls is a first-line indent: it narrows only the first line, then is set to 0 at the first
	 * break. It pairs with the fls argument of DrawTextRightJust, which moves only the first
	 * line's right edge.
	 */
	public static String[] SplitText(float w, Paint P, String S, float fls) {

		Vector<String> R;
		R = new Vector<String>();

		String Cl = "";
		String[] Ws = Split(S);
		float tw = 0;
		float Spc = (TextWidth(P, "A A") - 2 * TextWidth(P, "A"));
		boolean hasenter = false;
		for(String W:Ws) {
			if (W.equals(""))
				continue;

			float ww = TextWidth(P, W.trim());

		 
			if (hasenter || tw + ww > w - fls) {// jam shod
				fls=0;
				hasenter = false;
				R.add(Cl.trim());
				tw = ww;
				Cl = W;
				if (W.contains("\n"))
					hasenter = true;
			} else {
				if (W.contains("\n"))
					hasenter = true;
				W=W.trim();
				Cl = Cl + " " + W;
				tw = tw + ww + Spc;

			}
		}
		if (!Cl.equals(""))
			R.add(Cl.trim());

		String[] Ra = new String[R.size()];
		R.copyInto(Ra);
		return Ra;
	}

	/**
	 * As the fls overload, but returns at most MaxLineCount lines and drops later text with no
	 * marker. Example: Max=2: the third break makes linecount 3, clears Cl and stops, so only two
	 * lines are returned.
	 */
	public static String[] SplitText(float w, Paint P, String S, float fls,int MaxLineCount) {

		Vector<String> R;
		R = new Vector<String>();

		String Cl = "";
		String[] Ws = Split(S);
		float tw = 0;
		float Spc = (TextWidth(P, "A A") - 2 * TextWidth(P, "A"));
		boolean hasenter = false;
		int linecount=0;
		for(String W:Ws) {
			if (W.equals(""))
				continue;

			float ww = TextWidth(P, W.trim());

		 
			if (hasenter || tw + ww > w - fls) {// jam shod
				fls=0;
				hasenter = false;
				linecount++;
				if(linecount>MaxLineCount){Cl="";break;}
				R.add(Cl.trim());
				tw = ww;
				Cl = W;
				if (W.contains("\n"))
					hasenter = true;
			} else {
				if (W.contains("\n"))
					hasenter = true;
				W=W.trim();
				Cl = Cl + " " + W;
				tw = tw + ww + Spc;

			}
		}
		
		// The final partial line is counted too, and kept only if it stays within the cap.
		if (!Cl.equals("")){
			
			linecount++;
			if(linecount<=MaxLineCount)
				R.add(Cl.trim());
			}

		String[] Ra = new String[R.size()];
		R.copyInto(Ra);
		return Ra;
	}

	/**
	 * Centres the block of lines vertically in h and each line horizontally at x+w/2, then
	 * restores the Paint's alignment. Example: h=100, three lines with lh=20 give t=20, so line
	 * tops are at y+20, y+40 and y+60. If the block is taller than h, t is negative and the text
	 * runs past both edges equally.
	 */
	public static void DrawTextCenter(Canvas c, float x, float y, float w,
			float h, String[] S, Paint P) {
		Align ca = P.getTextAlign();
		float lh = FontHeight(P);
		float th = lh * S.length;
		float t = (h - th) / 2;
		P.setTextAlign(Align.CENTER);
		float l = x + w / 2;
		for (String S1 : S) {
			
			c.drawText(S1, l, y + t +CustomResourceManager.Cen(P, lh), P);
			t += lh;
		}
		P.setTextAlign(ca);

	}



	/**
	 * Same vertical centring, with each line right-aligned at x+w.
	 */
	public static void DrawTextRightJust(Canvas c, float x, float y, float w,
			float h, String[] S, Paint P) {
		Align ca = P.getTextAlign();
		float lh = FontHeight(P);
		float th = lh * S.length;
		float t = (h - th) / 2;
		P.setTextAlign(Align.RIGHT);
		float l = x+w;
		for (String S1 : S) {

			c.drawText(S1, l, y + t +CustomResourceManager.Cen(P, lh), P);
			t += lh;
		}
		P.setTextAlign(ca);

	}
	/**
	 * The first line's right edge is x+w-fls and later lines use x+w, matching SplitText's
	 * first-line indent.
	 */
	public static void DrawTextRightJust(Canvas c, float x, float y, float w,
			float h, String[] S, Paint P,float fls) {
		Align ca = P.getTextAlign();
		float lh = FontHeight(P);
		float th = lh * S.length;
		float t = (h - th) / 2;
		P.setTextAlign(Align.RIGHT);
		float l = x+w-fls;
		for (String S1 : S) {

			c.drawText(S1, l, y + t + CustomResourceManager.Cen(P, lh), P);
			l=x+w;
			t += lh;
		}
		P.setTextAlign(ca);

	}

	/**
	 * No box height is given, so the block starts at y rather than being centred.
	 */
	public static void DrawTextRightJust(Canvas c, float x, float y, float w,
			 String[] S, Paint P,float fls) {
		Align ca = P.getTextAlign();
		float lh = FontHeight(P);

		float t = 0;
		P.setTextAlign(Align.RIGHT);
		float l = x+w-fls;
		for (String S1 : S) {

			c.drawText(S1, l, y + t + CustomResourceManager.Cen(P, lh), P);
			l=x+w;
			t += lh;
		}
		P.setTextAlign(ca);

	}
	
	/**
	 * linespace is added between lines but is left out of th, so the block is centred as if there
	 * were none. Example: h=100, lh=20, linespace=5, three lines: t=20, tops at 20, 45 and 70, and
	 * the block ends at 90, leaving 10 below and 20 above.
	 */
	public static void DrawTextRightJust(Canvas c, float x, float y, float w,
			float h, String[] S, Paint P,float fls,float linespace) {
		Align ca = P.getTextAlign();
		float lh = FontHeight(P);
		float th = lh * S.length;
		float t = (h - th) / 2;
		P.setTextAlign(Align.RIGHT);
		float l = x+w-fls;
		for (String S1 : S) {

			c.drawText(S1, l, y + t + CustomResourceManager.Cen(P, lh), P);
			l=x+w;
			t += lh+linespace;
		}
		P.setTextAlign(ca);

	}
	/**
	 * Each line goes through DrawLineJustify for highlighting and bracket swapping. Entered is
	 * true only for the last line, and the first line starts fls left of the right edge.
	 */
	public static void DrawTextRightJust(Canvas c, float x, float y, float w,
			float h, String[] S, Paint P,float fls,String WordToHighlight, Paint Highlight) {
		Align ca = P.getTextAlign();
		float lh = FontHeight(P);
		float th = lh * S.length;
		float t = (h - th) / 2;
		P.setTextAlign(Align.RIGHT);
		
		float r = x + w - fls;
		float tw = w - fls;
		boolean Entered=false;
		int lid=0;
		for (String S1 : S) {
			lid++;
			Entered=lid==S.length;
			 DrawLineJustify(c,S1,  P,  tw, y + t, lh, r,WordToHighlight,  Highlight, Entered);
			
			r = x + w;
			tw = w;
			t +=lh ;
		}
		
		
		
		P.setTextAlign(ca);

	}

	/**
	 * Left-aligned at x and clipped to the box with INTERSECT, so text stays inside it without
	 * losing the caller's clip; save/restore undoes the clip.
	 */
	public static void DrawTextLeftJust(Canvas c, float x, float y, float w,
			float h, String[] S, Paint P) {
		Align ca = P.getTextAlign();
		c.save();
		c.clipRect(x, y, x + w, y + h, Region.Op.INTERSECT);
		float lh = FontHeight(P);
		float th = lh * S.length;
		float t = (h - th) / 2;
		P.setTextAlign(Align.LEFT);
		for (String S1 : S) {
			c.drawText(S1, x , y + t + CustomResourceManager.Cen(P, lh), P);
			t += lh;
			
		}
		c.restore();
		P.setTextAlign(ca);

	}
	
	

	
	/**
	 * Draws at most Maxlinecount lines, centred and clipped to the box. When lines are dropped,
	 * "..." is appended to the last one drawn. Example: five lines with a limit of 3 draw three
	 * lines, the third ending in "...", centred as a 3*lh block.
	 */
	public static void DrawTextCenter_Double(Canvas c, float x, float y, float w,
			float h, String[] S, Paint P,Context cn,int Maxlinecount ) {

		c.save();
		c.clipRect(x, y, x + w, y + h,Region.Op.INTERSECT);
		Align ca = P.getTextAlign();
		float lh = FontHeight(P);
		
		int sl=S.length;
		if(sl>Maxlinecount)
			sl=Maxlinecount;
		
		float th = lh * sl;
		float t = (h - th) / 2;
		
		
		
		P.setTextAlign(Align.CENTER);
		for(int i=0;i<sl;i++){
			
			String S1=S[i];
			if(i==sl-1 && sl!=S.length){
					S1+="...";
			}

			float l = x + w / 2;
			
			c.drawText(S1, l, y + t +CustomResourceManager.Cen(P, lh), P);
			t += lh;
		}
		c.restore();
		P.setTextAlign(ca);

	}
	 
	
	/**
	 * Cache entry for the Elements list. The constructor loads the bitmap with
	 * CustomResourceManager.GetImage, or GetFitImage when fitted is true.
	 */
	static class Gel {
		boolean fitted=false;
		public String title;
		public Bitmap  Pix;

		public Gel(Context c,String title,boolean fitted) {
			this.title = title;
			this.fitted = fitted;
			if(!fitted){
			Pix = CustomResourceManager.GetImage(c, title);
			
			 
			}
			else Pix = CustomResourceManager.GetFitImage(c, title);
			
			
		}
	}
	 
	
	

}
