/*
 * Shows a paged text view and turns gestures into text scrolling, horizontal page turns, text
 * selection, inline note and search menus and a bottom icon bar. Touch handlers record what the
 * user is doing in shared fields (Movement, Upped, SelectNote, CurWord, Navitem, curicon, smdir),
 * and onDraw reads them each frame. Each frame eases Movement toward zero or a full page width,
 * swaps CurrentPage for its Next or Pre when a turn completes, then draws the page and the bar.
 * Settings are applied by LoadSettings, which the constructor reaches through initilize before any
 * paint sized from P, and night mode flows through SetupNightmode into ConfgnightParams and the
 * owning Page.
 */
package com.alvefen.Hafez.Elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.alvefen.Hafez.CustomResourceManager;
import com.alvefen.Hafez.DataManager;
import com.alvefen.Hafez.Elements.TextElements.LineBase;
import com.alvefen.Hafez.Elements.TextElements.TPageBase;
import com.alvefen.Hafez.Elements.TextElements.WordBase;
import com.alvefen.Hafez.GPainterManager;
import com.alvefen.Hafez.NoteManagement;
import com.alvefen.Hafez.Notes;
import com.alvefen.Hafez.R;
import com.alvefen.Hafez.Setting;

public class BaseText extends PageElement{
	public static int AutoScrollDisabled = 1;
	public Bitmap SelTop, SelBotton, TitleBg;
	/**
	 * Ten loading-animation frames, refilled by SetupNightmode from the loading/ or Nloading/
	 * asset folder to match the mode.
	 */
	public Bitmap[] Load = new Bitmap[10];
	/**
	 * Counts onDraw frames; when it passes 1000 it resets and SavePos runs, so the position is
	 * saved once every 1001 frames.
	 */
	int tick = 0;
	public String SimpleText;
	public Paint SelPn;
	/**
	 * Smallest per-frame step of the page-turn easing; zero means unset, and the first draw with a
	 * nonzero width sets it to a fourteenth of the page width, e.g. 70 for 980 pixels.
	 */
	float minspeed = 0;
	
	/**
	 * Horizontal drag offset of the current page: positive moves toward CurrentPage.Next(),
	 * negative toward Pre(), within minus to plus one page width. While it is nonzero, onScroll
	 * treats all motion as horizontal.
	 */
	float Movement = 0;
	/**
	 * False while a finger is down on the text; onDraw eases Movement only when this is true, so
	 * during a drag the page follows the finger.
	 */
	boolean Upped = true;
	/**
	 * Set by onDown when, in selection mode, a press hits neither handle nor the note menu; onUp
	 * then moves one edge of the selection to the tap, and scroll or fling clears it.
	 */
	boolean SelnoteClicked = false;
	/**
	 * Title-bar navigation entry hit on down, or -1; onUp navigates only if the up hits the same
	 * entry.
	 */
	int Navitem = -1;
	
	/**
	 * While SelectNote is true, touches edit CurrentPage's StartSelect/EndSelect range and taps do
	 * not toggle the icon bar.
	 */
	public boolean Simple = false, SelectNote = false;	
	/**
	 * Static so the mode carries over to new instances; LoadSettings copies it into Nighmode,
	 * except for Simple views, which stay in day mode.
	 */
	public static boolean Nightmode = false;
	public float TextPaddings = 5;
	public Paint MatchBg = new Paint();
	public Paint Bgnightmode = new Paint();
	/**
	 * Width of one space in P, measured in LoadSettings as the width of "A A" minus two widths of
	 * "A".
	 */
	public float space = 10;
	public float deflineheight = 0;
	public float selop = gv(20);
	public TextPaint P;
	public TPageBase CurrentPage;
	public Page Pg;
	public char Tatweel = '\u0640';
	
	String [] NoteinmenueItems;
	/**
	 * Note-menu item pressed on down, or -1; its action fires on up only if the up lands on the
	 * same item.
	 */
	int Noteinmenucuritem = -1;
	/**
	 * Total note-menu width, or -1 while it still has to be measured; DrawNoteInMenue measures it
	 * once and reuses it.
	 */
	float Noteinmenuwidth = -1;
	float NoteinmenueTop = 0;
	Paint NoteinmenuText = null;
	/**
	 * Note-menu text height as a fraction of the menu background height, lowered by 0.08 each time
	 * the menu comes out wider than the page.
	 */
	float NoteZarib = .65f;
	String [] SrchinmenueItems;
	int Srchinmenucuritem = -1;
	float Srchinmenuwidth = -1;
	float SrchinmenueTop = 0;
	/**
	 * Left edge of the search menu at its last draw, used by GetSrchinmenue.
	 */
	float SrchinmenueLeft = 0;
	Paint SrchinmenuText = null;
	float SrchZarib = .65f;
	Paint inmenuSelbg = null;
	Paint inmenudelim = null;
	float inmenupadding = gv(30);
	Bitmap inmenuBg;
	public Bitmap TextBg;
	
	/**
	 * Bottom-bar icons by slot as dispatched in dosubmenue: 0 autoscroll, 1 GotoFull, 2 night
	 * mode, 3 search, 4 settings, 5 favourite. SIcons holds the pressed image drawn for curicon.
	 */
	Bitmap[] Icons  = new Bitmap[6];
	Bitmap[] SIcons  = new Bitmap[6];
	/**
	 * Word under the finger since onDown; onUp clicks it and scrolling drops it.
	 */
	public WordBase CurWord = null;
	
	public Paint Subtext, Subtext2;
	Paint delimline = new Paint();
	Bitmap Layer;
	public boolean Autoscroll = false;
	public boolean Nighmode = false;
	public float autoscrollspeed = 1.5f;
	int Section = 0;
	public boolean FullText = false;
	
	/**
	 * Space kept above and below the text; PageViewHeight subtracts both from the view height.
	 */
	public int TopPadding = 0, BottonPadding = 0;
	public BaseText(Context c,Page Pg1, int Section, boolean Simple1){
		super(c);
		Simple = Simple1;
		this.Section = Section;
		
		TitleBg = GetFitImage ( "TitPage.png");
		SelTop = CustomResourceManager.GetFitImage(getContext(), "selr.png");
		SelBotton = CustomResourceManager.GetFitImage(getContext(), "sell.png");
		Pg = Pg1;
		// initilize creates P and applies settings, so it has to run before Subtext is sized from
		// P below.
		initilize(c, Simple1);		
		SelPn = new Paint();
		SelPn.setStyle(Paint.Style.FILL);
		SelPn.setColor(0xccb9e4ff);
		Subtext = new Paint( );
		Subtext.setColor(0xff00c6ac);
		Subtext.setAntiAlias(true);
		Subtext.setTextAlign(Align.CENTER);
		// Subtext is 90% of the body size, e.g. 36 for a 40-pixel font.
		Subtext.setTextSize(P.getTextSize()*.9f);		
		Subtext2 = new Paint(Subtext);
		Subtext2.setColor(0xffff0000 );
		
		inmenuBg = GetFitImage("inmenue.png");
		Layer = GetFitImage("transbar.png");
		
		inmenuSelbg = new Paint();
		inmenuSelbg.setColor(0xffdba36e);
		inmenudelim = new Paint();
		inmenudelim.setStyle(Paint.Style.STROKE);
		inmenudelim.setStrokeWidth(2);
		inmenudelim.setColor(0xff6ab8e8);
		// BaseText's LoadSettings has already set TextBg through SetupNightmode, so this branch
		// loads a background only if that left it null.
		if(Pg1 != null && TextBg == null){
			if (Nighmode )
				TextBg = GetFitImage ( "NPage.png");
			else
				TextBg = GetFitImage ( "TPage.png");
		}
		
		for(int i =1 ; i<= 5 ; i++){
			// an icon that LoadSettings has already set, the night one, is kept
			if(Icons[i-1] != null)
				continue;
			Icons[i-1] = GetFitImage("bi" + i + ".png");
			SIcons[i-1] = GetFitImage("si" + i + ".png");
		}
		if(Pg != null && !FullText){
			// At construction the favourite state is looked up by Section; PageChanged and the
			// favourite icon later use CurrentPage.Pagenum.
			if(Pg.GetDb().isFavorites( Section)){
				Icons[5] = GetFitImage("fav2.png");
				SIcons[5] = GetFitImage("Sfav2.png");
			}else{
				Icons[5] = GetFitImage("fav1.png");
				SIcons[5] = GetFitImage("Sfav1.png");
			}
			
		}
		
		
	}

	
	/**
	 * Swaps each ASCII digit for the matching Arabic-Indic digit and leaves a minus sign as it is;
	 * e.g. 105 gives "١٠٥".
	 */
	public String farsinum(int n){
		return (n + "").replace("0", "٠").replace("1", "١").replace("2", "٢").replace("3", "٣").replace("4", "٤").replace("5", "٥").replace("6", "٦").replace("7", "٧").replace("8", "٨").replace("9", "٩");
	}
	public boolean isnightmode() {
		return Nighmode ;
	}
	
	/**
	 * Turns a wanted vertical centre into a baseline by subtracting the midpoint of the font's top
	 * and bottom; with top -30 and bottom 10 the midpoint is -10, so y 50 gives baseline 60.
	 */
	public float Cen(float y, Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
	    float verticalCenterOffset = (fm.bottom + fm.top) / 2;
	    return y - verticalCenterOffset;    
	}
	/**
	 * With the title buffer null, onUp and onScroll skip title-bar handling.
	 */
	protected void NightModeToggled() {
		if(CurrentPage != null)
			CurrentPage.TitBuffer = null;
		
	}
	/**
	 * Flips both the instance and the static flag, then reloads the night assets; dosubmenue uses
	 * the returned state to pick the icon.
	 */
	public boolean ToggleNightMode() {
		Nighmode = !Nighmode;
		Nightmode = Nighmode;
		SetupNightmode();

		return Nighmode;
	}
	/**
	 * A tap toggles the bar through smdir: hidden (0) goes to opening (1), any other state to
	 * closing (3). IgnoreSubmenue swallows one tap after an icon press, a menu action, a title
	 * press or a handled word click.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(Pg == null || FullText)
			return true;
		if(IgnoreSubmenue){
			IgnoreSubmenue = false; 
		}else{
			if(!SelectNote){
				if(smdir == 0){
					smdir = 1;
				}else{
					smdir = 3;
				}
			}
		}
		return true;
	}

	protected boolean IgnoreSubmenue = false;
	/**
	 * Icon bar state: 0 hidden, 1 opening, 2 shown, 3 closing.
	 */
	int smdir = 0;
	float smenPercent = 0;
	float iconl = gv(5), icondistnace = gv(15);
	
	protected void DrawSubmenue(Canvas c){
		// Opening jumps straight to 100% and state 2, closing straight to 0% and state 0, so each
		// change completes in one frame; in the closing frame h is 0 and the strip is drawn at
		// getHeight() + gv(5).
		if(smdir != 0){
			if(smdir == 1){
				smenPercent = 100;
				if(smenPercent > 99)
					smenPercent = 100;
				if(smenPercent >= 100){
					smenPercent = 100;
					smdir = 2;
				}
			}else if (smdir == 3){
				smenPercent = 0;
				if(smenPercent < 1)
					smenPercent = 0;
				
				if(smenPercent <= 0){
					smenPercent = 0;
					smdir = 0;
				}
			}else if(smdir == 2){
				smenPercent = 100;
			}
			
			// h is the visible bar height; a 120-pixel strip at 100% on a 1600-pixel view starts
			// at 1480, plus gv(5).
			float h = (smenPercent / 100) * Layer.getHeight();
			c.drawBitmap(Layer, gv(3), ((getHeight() - h) + gv(5)), null);
			
			// Icons run left to right from iconl, each advancing by its width plus icondistnace,
			// centred vertically in the strip.
			float x = iconl;
			for(int i = 0 ; i< Icons.length; i++){
				if(curicon == i){
					c.drawBitmap(SIcons[i], x, (((getHeight() - h) + ((Layer.getHeight() - Icons[i].getHeight())  /2))), null);
				}else{
					c.drawBitmap(Icons[i], x, (((getHeight() - h) + ((Layer.getHeight() - Icons[i].getHeight())  /2))), null);
				}
				
				x += Icons[i].getWidth() + icondistnace;
			}
			
		}
	}
	
	int curicon = -1;
	/**
	 * Hit-tests the bar with DrawSubmenue's layout, each icon's area including the gap after it.
	 * Any touch within the strip's height is consumed even if it misses every icon; with the bar
	 * hidden h is 0, so only a y past getHeight() matches.
	 */
	public boolean TopDown(MotionEvent e){
		float h = (smenPercent / 100) * Layer.getHeight();
		if(e.getY() > getHeight() - h ){
			
			float x = iconl;
			for(int i = 0 ; i< Icons.length; i++){
				if((e.getX() > x && e.getX() < x + Icons[i].getWidth() + icondistnace)){
					curicon = i;
					return true;
				}
				x += Icons[i].getWidth() + icondistnace;
			}
			
			return true;
		}
		return false;
	}
	/**
	 * Runs the icon remembered at down, wherever the finger is lifted, then clears it; it returns
	 * false, so onUp goes on with its own handling.
	 */
	public boolean TopUp(MotionEvent e){
		if(curicon != -1){
			dosubmenue(curicon);
		}
		curicon = -1;
		return false;
	}
	public void TopCancel(){
		curicon = -1;
		super.onCancel();
	}
	
	/**
	 * The gv(30) padding survives only if the stored margin setting is outside 0 to 4, because
	 * LoadSettings overwrites it otherwise.
	 */
	protected void initilize(  Context c, boolean Simple){
		TextPaddings = gv(30);
		P = new TextPaint();
		P.setAntiAlias(true);
		P.setColor(0xff191919);		
		P.setStyle(Style.FILL);
		P.setTextAlign(Align.LEFT);
		
		LoadSettings(Simple);
		

	}
	/**
	 * Applies the stored reader settings to P and the layout fields; it runs from the constructor
	 * and from ResetPage, and ends by resetting CurrentPage's lines if there is a page.
	 */
	public void LoadSettings(boolean Simple){
		int s = DataManager.GetData(getContext()).getVali(DataManager.Setting_TextSpped);
		// Speed settings 0 to 4 map to 0.6, 1, 2, 3.5 and 5; any other value leaves
		// autoscrollspeed unchanged.
		switch(s){
		case 0:
			autoscrollspeed = .6f;
			break;
		case 1:
			autoscrollspeed = 1;
			break;
		case 2:
			autoscrollspeed = 2;
			break;
		case 3:
			autoscrollspeed = 3.5f;
			break;
		case 4:
			autoscrollspeed = 5;
			break;
		}
		
		P.setTypeface(CustomResourceManager.GetTextFont(getContext()));
		float FontSize = CustomResourceManager.GetTextFontSize(getContext());
		P.setTextSize(FontSize);
		
		int c = DataManager.GetData(getContext()).getVali(DataManager.Setting_FontColor);
		int [] colors = {Color.BLACK, 0xff004202, 0xff653700,0xff000530};
		// The colour index is clamped into the table, so 7 picks the last colour and -1 the first.
		if(c > colors.length -1){
			c = colors.length -1 ;
		}
		if(c <0){
			c = 0;
		}
		c = colors[c];
		P.setColor(c);
		
		space = CustomResourceManager.getTextWidth(P, "A A") - (CustomResourceManager.getTextWidth(P, "A")*2);
		deflineheight = (P.getFontMetrics().bottom -  P.getFontMetrics().top);
		
		s = DataManager.GetData(getContext()).getVali(DataManager.Setting_TextMargin);
		int pw =CustomResourceManager. Getw(getContext());
		// Cases 0 to 3 use int division, so a 1080 width with setting 2 gives 63, while case 4
		// divides by 5.5f and keeps the fraction, about 196.4.
		switch(s){
		
		case 0:
			TextPaddings = pw / 53;
			break;
		case 1:
			TextPaddings = pw / 32;
			break;
		case 2:
			TextPaddings = pw / 17;
			break;
		case 3:
			TextPaddings = pw / 10;
			break;
		case 4:
			TextPaddings = pw / 5.5f;
			break;
		}
		
		// This cast requires the view's context to be an Activity.
		if(DataManager.GetData(getContext()).getVali(DataManager.Setting_Roshanmandan) == 1){
			((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else{
			((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		Nighmode = Nightmode && !Simple;
		
		// Slot 2 gets the night icon before the constructor's icon loop, which skips slots already
		// filled.
		if(Nighmode){
			Icons[2] = GetFitImage("bi32.png");
			SIcons[2] = GetFitImage("si32.png");
		}
		// SetupNightmode sets P's colour again, white at night, so it has to follow the colour
		// choice above.
		SetupNightmode();
		if(CurrentPage != null){
			CurrentPage.ResetAllLines();
		}
	}
	public int gv (int value){
		return CustomResourceManager.GetFiti(getContext(), value);
	}
	public void DrawNoteInMenue(float top, Canvas c) {
		// Measures once: fits the bold UI font to NoteZarib of the background height and sums each
		// item's width plus inmenupadding. If the total exceeds the page width, NoteZarib drops by
		// 0.08 and it repeats, e.g. a 900-pixel total on an 800-pixel page retries at 0.57.
		// NoteinmenueItems must be non-null.
		while(Noteinmenuwidth == -1){
			NoteinmenuText = new Paint();
			NoteinmenuText.setAntiAlias(true);
			NoteinmenuText.setColor(Color.WHITE);
			NoteinmenuText.setTextAlign(Align.LEFT);
			NoteinmenuText.setTypeface(CustomResourceManager.GetUIFont(getContext(), Typeface.BOLD));
			
			GPainterManager.FitTextH(inmenuBg.getHeight() * NoteZarib, NoteinmenuText);		
			Noteinmenuwidth = 0;
			for(int i = 0 ; i < NoteinmenueItems.length ; i++){
				Noteinmenuwidth += GPainterManager.TextWidth(NoteinmenuText, NoteinmenueItems[i]) + inmenupadding;
			}
			if(Noteinmenuwidth > getPagewidth()){
				Noteinmenuwidth = -1; 
				NoteZarib -= .08;
			}
			
		}		
		// On a view shorter than gv(200) the second clamp wins and top becomes negative.
		if(top < 0){
			top = 0;
		}
		if(top > getHeight() - gv(200)){
			top = getHeight() - gv(200);
		}
		NoteinmenueTop = top;
		// This local int only shadows the name; the gv(...) calls below still reach the method.
		int gv = gvI(30);
		float l = (getPagewidth()- Noteinmenuwidth) / 2;
		GPainterManager.DrawRect(c, inmenuBg,gv, gv,gv, gv, (int)l, (int)top , (int)Noteinmenuwidth , inmenuBg.getHeight());
		// Items are laid out from last to first going rightward, so item 0 ends up rightmost; a
		// delimiter line follows each item.
		for(int i = NoteinmenueItems.length - 1  ; i >= 0 ; i--){
			float w = GPainterManager.TextWidth(NoteinmenuText, NoteinmenueItems[i]);
			if(i == Noteinmenucuritem)
				c.drawRect(l + gv(15), top + 2, l + gv(30) + w, top+ gv(69), inmenuSelbg);
			c.drawText(NoteinmenueItems[i], l+gv(15),Cen( inmenuBg.getHeight() / 2,NoteinmenuText)+ top, NoteinmenuText);			
			l += inmenupadding  + w;			
			c.drawLine(l, top + gv(12), l, top + gv(61), inmenudelim);
		}
	}
	
	
	
	public void DrawSrchInMenue(float top,float cx, Canvas c) {
		while(Srchinmenuwidth == -1){
			SrchinmenuText = new Paint();
			SrchinmenuText.setAntiAlias(true);
			SrchinmenuText.setColor(Color.WHITE);
			SrchinmenuText.setTextAlign(Align.LEFT);
			SrchinmenuText.setTypeface(CustomResourceManager.GetUIFont(getContext(), Typeface.BOLD));
			
			GPainterManager.FitTextH(inmenuBg.getHeight() * SrchZarib, SrchinmenuText);		
			Srchinmenuwidth = 0;
			for(int i = 0 ; i < SrchinmenueItems.length ; i++){
				Srchinmenuwidth += GPainterManager.TextWidth(SrchinmenuText, SrchinmenueItems[i]) + inmenupadding;
			}
			if(Srchinmenuwidth > getPagewidth()){
				Srchinmenuwidth = -1; 
				SrchZarib -= .08;
			}
			
		}
		// Centred on cx, then kept right of scrollDistnace and inside the view's right edge; for a
		// menu wider than the view the right-edge clamp wins.
		float l = cx - (Srchinmenuwidth /2);
		if(l < scrollDistnace){
			l = scrollDistnace;
		}
		if(l + Srchinmenuwidth > getWidth()){
			l = getWidth() - Srchinmenuwidth;
		}
		
		if(top < 0){
			top = 0;
		}
		if(top > getHeight() - gv(200)){
			top = getHeight() - gv(200);
		}
		SrchinmenueTop = top;
		int gv = gvI(30);
		SrchinmenueLeft = l;
		GPainterManager.DrawRect(c, inmenuBg,gv, gv,gv, gv, (int)l, (int)top , (int)Srchinmenuwidth , inmenuBg.getHeight());
		for(int i = SrchinmenueItems.length - 1  ; i >= 0 ; i--){
			float w = GPainterManager.TextWidth(SrchinmenuText, SrchinmenueItems[i]);
			if(i == Srchinmenucuritem)
				c.drawRect(l + gv(15), top + 2, l + gv(30) + w, top+ gv(69), inmenuSelbg);
			c.drawText(SrchinmenueItems[i], l+gv(15),Cen( inmenuBg.getHeight() / 2,SrchinmenuText)+ top, SrchinmenuText);			
			l += inmenupadding  + w;			
			c.drawLine(l, top + gv(12), l, top + gv(61), inmenudelim);
		}
		
	}
	
	/**
	 * Repeats DrawNoteInMenue's layout to map a point to an item index, or -1, using the top from
	 * the last draw.
	 */
	protected int GetNoteinmenue(float x, float y){
		if(y > NoteinmenueTop && y < NoteinmenueTop + inmenuBg.getHeight()){
			float l = (getPagewidth()- Noteinmenuwidth) / 2;
			for(int i =  NoteinmenueItems.length -1 ; i >= 0 ; i--){
				float w = GPainterManager.TextWidth(NoteinmenuText, NoteinmenueItems[i]);
				if(x > l && x < l + w + inmenupadding ){
					return i;
				}
				l+= inmenupadding + w;
			}
		}
		return -1;
	}
	
	protected int GetSrchinmenue(float x, float y){
		if(y > SrchinmenueTop && y < SrchinmenueTop + inmenuBg.getHeight()){
			float l = SrchinmenueLeft;
			for(int i =  SrchinmenueItems.length -1 ; i >= 0 ; i--){
				float w = GPainterManager.TextWidth(SrchinmenuText, SrchinmenueItems[i]);
				if(x > l && x < l + w + inmenupadding ){
					return i;
				}
				l+= inmenupadding + w;
			}
		}
		return -1;
	}
	
	/**
	 * Draws TextBg over a cw by ch area at the origin with four gv-scaled insets passed to
	 * GPainterManager.DrawRect.
	 */
	public void DrawTextBg(Canvas c, int cw, int ch) {
		GPainterManager.DrawRect(c, TextBg, gv(35),gv(57), gv(38), gv(35), 0, 0, cw, ch);		
		
	}
	
	public void DrawTextShadow(Canvas c, int cw, int ch) {
		
		
	}
	private void dosubmenue(int c){
		// Keeps the tap that ends this press from also toggling the bar in onSingleTapUp.
		IgnoreSubmenue = true;
		if(c == 0){
			Autoscroll = !Autoscroll;
			if(Autoscroll){
				Icons[0] = GetFitImage("bi12.png");
				SIcons[0] = GetFitImage("si12.png");
			}else{
				Icons[0] = GetFitImage("bi1.png");
				SIcons[0] = GetFitImage("si1.png");
			}
		}else if(c == 1){
			GotoFull();
		}else if (c == 2){
			if(ToggleNightMode()){
				Icons[2] = GetFitImage("bi32.png");
				SIcons[2] = GetFitImage("si32.png");
			}else{
				Icons[2] = GetFitImage("bi3.png");
				SIcons[2] = GetFitImage("si3.png");
			}
			CurrentPage.ResetAllLines();
		}else if (c == 3){
			search();
		}else if(c == 4){
			Setting();
		}else if(c == 5){
			if(Pg.GetDb().ToggleFave( CurrentPage.Pagenum)){
				Icons[5] = GetFitImage("fav2.png");
				SIcons[5] = GetFitImage("Sfav2.png");
			}else{
				Icons[5] = GetFitImage("fav1.png");
				SIcons[5] = GetFitImage("Sfav1.png");
			}
		}
	}
	
	protected void GotoFull() {
	}
	protected void search() {
		// Dialog width is 85% of the page width, e.g. 850 for 1000. H adds the text box, both
		// radios, the top inset and the button, which are stacked at inPadding with top growing by
		// each height.
		float w = 85 *( Pg.PageWidth() / 100f);
		TextBox Tb = new TextBox(getContext(), GetFitImage("srch.png"), GetFitImage("srch2.png"), new TextBox.Actions() {
			
			@Override
			public void onDone(String text) {				
			}
			
			@Override
			public void onchange(String text) {				
			}
		});
		float H = Tb.getAffectiveHeight();
		int inPadding = gvI(10);
		int aw = (int) (w - (inPadding * 2));
		
		Radio R1 = new Radio(getContext(), Pg.gr(R.string.searchein), new Tappable.Event() {
			
			@Override
			public void onchange(boolean checked) {			
			}
		}, aw, null);
		// Exact-match search is the default; an earlier search restores its word and mode below.
		R1.Checked = true;
		H += R1.getAffectiveHeight();
		
		Radio R2 = new Radio(getContext(), Pg.gr(R.string.searchmoshabeh), new Tappable.Event() {
			
			@Override
			public void onchange(boolean checked) {				
			}
		}, aw, null);
		
		if(CurrentPage.SearchedWord != null){
			Tb.settext(CurrentPage.SearchedWord);
			if(CurrentPage.SearchEin){
				R1.Checked = true;
			}else{
				R1.Checked = false;
				R2.Checked = true;
			}
			
		}
		
		H += R2.getAffectiveHeight();
		int top = gvI(5);
		H+= top;
		Button B = new Button(getContext(), Pg.gr(R.string.searchbutton), GetFitImage("srchbutton.png"), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the dialog before searching, passes R1's state as SearchEin and shows a
				// message when nothing matched.
				Pg.closedialog();
				if(!SearchinPage(Tb.GetText(), R1.Checked)){
					Pg.ShowMessage(Pg.gr( R.string.searchintext), Pg.gr( R.string.nosearchresult));
				}
			}
		}, true);
		H += B.getAffectiveHeight();
		
		// This local Popup named P hides the TextPaint field P for the rest of the method.
		Popup P = new Popup(Pg, (int)w, (int)H, Pg.gr( R.string.searchintext), true, false, false, Pg);
		P.Container.addView(Tb, new AbsoluteLayout.LayoutParams(aw, (int)Tb.getAffectiveHeight(), inPadding, top));
		
		top += (int)Tb.getAffectiveHeight();
		P.Container.addView(R1, new AbsoluteLayout.LayoutParams(aw, (int)R1.getAffectiveHeight(), inPadding, top));
		
		top += (int)R1.getAffectiveHeight();
		P.Container.addView(R2, new AbsoluteLayout.LayoutParams(aw, (int)R2.getAffectiveHeight(), inPadding, top));
		
		top += (int)R2.getAffectiveHeight();
		P.Container.addView(B, new AbsoluteLayout.LayoutParams(aw, (int)B.getAffectiveHeight(), inPadding, top));
		
		R1.SetContainer( P.Container);
		R2.SetContainer( P.Container);
		P.Cancelable = true;
		
		Pg.ShowPopup(P);
		
	}
	protected void Setting() {
		Pg.SetPage( Setting.class);		
	}
	protected void SetupNightmode() {
		// Loads the ten loading frames for the current mode, then clears the title buffer, applies
		// colours and backgrounds and passes the mode to Pg if there is one.
		int i = 1;
		if(Nighmode){
		
			for(i = 1 ; i<= 10 ; i++){
				Load[i-1] =  CustomResourceManager.GetImage(getContext(), "Nloading/" + i + ".jpg");
			}
			
		}else{
			for(i = 1 ; i<= 10 ; i++){
				Load[i-1] =  CustomResourceManager.GetImage(getContext(), "loading/" + i + ".jpg");
			}
		}
		
		NightModeToggled();
		ConfgnightParams();
		if(Pg != null)
		Pg.SetNight(Nighmode);

	}
	public String GetSubtitle(int id){
		// Returns an empty string here; ShowSubtitle shows whatever this returns.
		return "";

	}
	public void ShowSubtitle(int id, int num){
		if(Pg != null){
			String Mesage = GetSubtitle(id);
			// Int division comes first, so a 1075-pixel width gives 10 × 90 = 900; the height
			// follows the text, capped at 90% of the view, plus gv(5).
			int w = ((getWidth() / 100) * 90);
			int h = ((getHeight() / 100) * 90);
			TextDisplayer Td = new TextDisplayer(getContext(), w, Mesage);
			int tbh = (int) Td.GetpageHeight();
			if(tbh > h)
				tbh  = h;
			h = tbh + gv(5);
			Popup P = new Popup(getContext(), w, h, "پاورقی " + CustomResourceManager.farsinum(num +""), true, false, Nighmode, Pg);
			P.Container.addView(Td, new AbsoluteLayout.LayoutParams(w, tbh,0, 0));
			P.Cancelable = true;
			Pg.ShowPopup(P);
		}
	}
	public String GetPageText(int pid) {
		return "";
	}
	
	public String GetSpecialText(int page, int i){
		return null;
	}
	
	public String[] GetTitles(int Pagenum) {
		
		return new String[0];
	}
	public void Event(int Command) {
		// Any command stops autoscroll and restores the idle autoscroll icon.
		Autoscroll = false;
		
		Icons[0] = GetFitImage("bi1.png");
		SIcons[0] = GetFitImage("si1.png");

	}
	public int PageViewHeight(){
		return getHeight() - TopPadding - BottonPadding;
	}
	
	

	/**
	 * Draws one frame of a page turn. With Gz (Movement > 0) the next page is drawn in place and
	 * the current page's bitmap slides right by Movement over it. Otherwise the previous page's
	 * bitmap comes in from the right at page width plus Movement, e.g. at 600 for width 800 and
	 * Movement -200.
	 */
	protected void Movement(Canvas c,boolean Gz) {

		if(Gz){
			CurrentPage.Next().DrawPage(c);
			Bitmap np;

			if(CurrentPage != null){
				np = CurrentPage.GetPage();
				if(np != null)
					c.drawBitmap(np, Movement,0, null);
			}
		}else{			
			CurrentPage.DrawPage(c);

			if(CurrentPage.Pre() != null){
				Bitmap np =CurrentPage.Pre().GetPage();
				if(np != null)
					c.drawBitmap(np, getPagewidth() + Movement,0, null);

			}

		}
	}
	
	protected void DoNoteinmenueAction(int sel) {
		// 0 selects the whole page, 1 cancels, 2 shares the selected text, 3 opens Notes with it
		// as the "ntext" extra; every case but 0 leaves selection mode and drops both points.
		if(sel == 0){
			CurrentPage.SelectAll();
		}else if(sel == 1){
			SelectNote = false;
			CurrentPage.StartSelect = CurrentPage.EndSelect = null;
		}
		else if(sel == 2){
			NoteManagement.Shrae(getContext(), CurrentPage.GetSelText());
			SelectNote = false;
			CurrentPage.StartSelect = CurrentPage.EndSelect = null;
		}else if(sel == 3){
			String nt = CurrentPage.GetSelText();
			Intent I = new Intent(getContext(), Notes.class);
			I.putExtra("ntext", nt);
			Pg.startActivity(I);
			SelectNote = false;
			CurrentPage.StartSelect = CurrentPage.EndSelect = null;
			
		}
	}
	
	protected void DoSearchinmenuAction(int sel) {
		// 0 moves to the next matched line, or shows a toast and clears the scroll target if there
		// is none; 1 clears the match and stored word, which ends search handling in onDown and
		// onUp.
		if(sel == 0){
			if(!CurrentPage.FindLineMatched(false)){
				Pg.ShowToast("مورد جدیدی یافت نشد");

				CurrentPage.DestLineCenter = null;
			}
		}else if(sel == 1){
			CurrentPage.DestLineCenter = null;
			CurrentPage.Found = null;
			CurrentPage.SearchedWord = null;
			
			CurrentPage.ResetSearch();
		}
	}
	protected float GetpageHeight() {
		return CurrentPage.GetTextHeight();
	}
	
	public int getPagewidth() {		
		// In Simple mode the width comes from simpleW, which starts at 0.
		return Simple ? simpleW: getWidth();
	}
	int simpleW = 0;
	
	@Override
	public void onCancel() {
		// Pg.PreCancel may consume the cancel before the tap flag and the base class are reset.
		TopCancel();
		if(Pg != null)
		if(Pg.PreCancel(0,0))
			return;
		SelnoteClicked = false;
		super.onCancel();
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Handlers are tried in order: bottom bar, Pg's overlay, title navigation, the page
		// itself, then selection, the search menu and the word under the finger; Upped goes false
		// only when the press gets through to the end.
		if(TopDown(e))
			return true;
		if(Pg != null && !FullText && Pg.PreDown(e.getX(), e.getY())){
			return true;
		}
		if(Pg != null && !FullText && e.getY() < Pg.TitleBarHeight){
			Navitem = Pg.GetNav(Pg.titR - e.getX(), GetTitles(CurrentPage.Pagenum), CurrentPage.TitlOffset);
			if( Navitem != -1){
				return true;
			}
		}
		
		// Any press on the text stops a fling and drops a pending scroll to a line.
		CurrentPage.DestLineCenter = null;
		CurrentPage.SetSpeed(0);
		if(CurrentPage.Downed(e)){
			return true;
		}

		LineBase l = CurrentPage.FindLine(e.getY());
			
		if(SelectNote){
			Noteinmenucuritem = GetNoteinmenue(e.getX(), e.getY());
			if(Noteinmenucuritem == -1){
				LineBase sl = CurrentPage.FindLineAbsoulte(CurrentPage.StartSelect.y);
				LineBase el = CurrentPage.FindLineAbsoulte(CurrentPage.EndSelect.y);
				
				CurrentPage.CurSelectedKnub = -1;				
				SelnoteClicked = false;
				// A handle is grabbed within three handle widths sideways and one line height of
				// its line's centre, e.g. 60 pixels for a 20-pixel handle; the start handle is
				// tried first, and missing both marks a tap.
				if(Math.abs(e.getX() - CurrentPage.StartSelect.x) < (SelTop.getWidth() * 3)){
					if (Math.abs(e.getY() -  (sl.RelativeY() + sl.lineheight / 2)) < sl.lineheight ){
						CurrentPage.CurSelectedKnub = 0;
					}else
						CurrentPage.CurSelectedKnub = -1;
				}
				if(CurrentPage.CurSelectedKnub == -1 && Math.abs(e.getX() - CurrentPage.EndSelect.x) < (SelTop.getWidth() * 3)){
					if (Math.abs(e.getY() -  (el.RelativeY() + el.lineheight / 2)) < el.lineheight){
						CurrentPage.CurSelectedKnub = 1;
					}else
						CurrentPage.CurSelectedKnub = -1;
				}
				if(CurrentPage.CurSelectedKnub == -1){
					
					SelnoteClicked = true;
					CurrentPage.CurSelectedKnub = -1;
				}
			}
			return true;
		}else{
			if(CurrentPage.Found != null){
				Srchinmenucuritem = GetSrchinmenue(e.getX(), e.getY());
				if(Srchinmenucuritem != -1)
					return true;
			}			
			// Only the first word hit is kept, until onUp clicks it or onScroll drops it.
			if(CurWord == null && l != null){
				CurWord = l.FindWord(e.getX());
				if(CurWord != null)
					CurWord.ClearlineBuffer();
			}		
		}
		Upped = false;
		return super.onDown(e);
	}
	

	@Override
	public boolean onUp(MotionEvent e) {
		CurrentPage.SetSpeed(0);
		if(TopUp(e))
			return true;
		
		
		// A title release handled by Pg also blocks the next bar toggle.
		if((Pg != null && !FullText && CurrentPage.TitBuffer != null) && Pg.PreUp(e.getX(), e.getY(), CurrentPage.TitBuffer)){
			IgnoreSubmenue = true;
			return true;
		}
		if(Pg != null && !FullText && CurrentPage.TitBuffer != null && e.getY() < Pg.TitleBarHeight){
			if(Navitem != -1 && Navitem == Pg.GetNav(Pg.titR - e.getX(), GetTitles(CurrentPage.Pagenum), CurrentPage.TitlOffset)){
				Pg.DoNavigation( Navitem);
				Navitem = -1;
			}
			Navitem = -1;
			
		}
		
		if(SelectNote){			
			if(Noteinmenucuritem != -1){
				if(Noteinmenucuritem == GetNoteinmenue(e.getX(), e.getY())){
					IgnoreSubmenue = true;
					
					DoNoteinmenueAction(Noteinmenucuritem);					
				}
				Noteinmenucuritem = -1;
			}else{
				CurrentPage.CurSelectedKnub = -1;
				if(SelnoteClicked){
					// The tap snaps to the line's centre and moves StartSelect when it is on an
					// earlier line, or on the same line right of the start; otherwise EndSelect
					// moves, and CheckNote restores the order.
					LineBase L = CurrentPage.FindLine(e.getY());
					float ny = (L.AbsoluteY + L.lineheight / 2);
					if((ny < CurrentPage.StartSelect.y) || (ny == CurrentPage.StartSelect.y && e.getX() > CurrentPage.StartSelect.x)){
						CurrentPage.StartSelect = new PointF(e.getX(), ny);
					}else{
						CurrentPage.EndSelect = new PointF(e.getX(), ny);
					}
					CheckNote();
				}
			}
			return true;
		}else{
			if(CurrentPage.Found != null && Srchinmenucuritem != -1){
				if(Srchinmenucuritem == GetSrchinmenue(e.getX(), e.getY())){
					IgnoreSubmenue = true;
					
					DoSearchinmenuAction(Srchinmenucuritem);					
				}
				Srchinmenucuritem = -1;
			}else{
				Upped = true;
				
				// A word that handles its click also blocks the bar toggle for this tap.
				if(CurWord != null){				
					if(CurWord.PerformClick()){
						CurWord.ClearlineBuffer();
						IgnoreSubmenue = true;
					}
					CurWord = null;
				}
				
				return super.onUp(e);		
			}
		}
		return true;
	}
	/**
	 * Keeps StartSelect first in reading order: a smaller y, or on the same y an x at or right of
	 * the end. If that breaks, the points swap, and so does CurSelectedKnub so that the dragged
	 * handle stays under the finger; e.g. start (100,50) and end (300,50) become (300,50) and
	 * (100,50).
	 */
	private void CheckNote() {
		if((CurrentPage.StartSelect.y > CurrentPage.EndSelect.y) || (CurrentPage.StartSelect.y == CurrentPage.EndSelect.y && CurrentPage.StartSelect.x < CurrentPage.EndSelect.x)){
			PointF T = new PointF(CurrentPage.StartSelect.x, CurrentPage.StartSelect.y);
			CurrentPage.StartSelect = CurrentPage.EndSelect;
			CurrentPage.EndSelect = T;
			
			if(CurrentPage.CurSelectedKnub == 1)
				CurrentPage.CurSelectedKnub = 0;
			else if(CurrentPage.CurSelectedKnub == 0)
				CurrentPage.CurSelectedKnub = 1;
		}
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		CurrentPage.SetSpeed(0);
		CurrentPage.DestLineCenter = null;
		
		if(CurWord != null){
			CurWord.ClearlineBuffer();
			CurWord = null;
		}
		Navitem = -1;
		// A drag on the title bar scrolls the titles, and Pg's new offset is stored in the page.
		if(Pg != null && !FullText && CurrentPage.TitBuffer != null && Pg.PreScroll(e1.getX(), e1.getY(), e2.getX(), e2.getY(), distanceX, distanceY, CurrentPage.TitBuffer)){
			CurrentPage.TitlOffset = Pg.TitleBufferoffset;
			return true;
		}
		if(!Autoscroll){
			if(SelectNote){
				SelnoteClicked = false;
				// The held handle follows the finger, snapped to the line under it: x from
				// getlinex, y at the line's centre.
				if(CurrentPage.CurSelectedKnub == 0){
					LineBase L = CurrentPage.FindLine(e2.getY());
					CurrentPage.StartSelect.x =  L.getlinex(e2.getX(),P);
					CurrentPage.StartSelect.y =  (L.AbsoluteY + L.lineheight / 2);				
				}else if(CurrentPage.CurSelectedKnub == 1){
					LineBase L = CurrentPage.FindLine(e2.getY());
					CurrentPage.EndSelect.x =  L.getlinex(e2.getX(),P);
					CurrentPage.EndSelect.y =  (L.AbsoluteY + L.lineheight / 2);
				}
				
				CheckNote();
				
				// While a handle is held, dragging upward in the top tenth calls MoveDown and
				// dragging downward below 80% calls MoveUp; on a 1000-pixel view these bands are y
				// < 100 and y > 800.
				if(CurrentPage.CurSelectedKnub != -1){
					if(e2.getY() < getHeight() / 10){
						if(distanceY > 0)
							CurrentPage.MoveDown();
					}
					else if(e2.getY() > (getHeight() * 8) / 10){
						if(distanceY < 0)
							CurrentPage.MoveUp();
					}
					return true;
				}
			}
			
			
			// With no page drag under way, motion counts as vertical unless it is over five times
			// as wide as tall; dx 10 and dy 3 give 15 > 10, so the text scrolls.
			if(Movement == 0 && Math.abs(distanceY) * 5 > Math.abs(distanceX)){
				if(CurrentPage != null)
					CurrentPage.AddOffset(distanceY);

				
			}else{
				if(!Simple){
					if(SelectNote)
						return true;
					if(CurrentPage.Next() != null ||CurrentPage.Pre() != null)
					{
						// Scaled by 1.65: a 20-pixel move right (distanceX -20) adds 33. Movement
						// is reset to 0 if it points toward a missing Next or Pre.
						Movement -= (distanceX *1.65f);
						if(Movement > 0 && CurrentPage.Next() == null){
							Movement = 0;
						}
						if(Movement < 0 && CurrentPage.Pre() == null){
							Movement = 0;
						}
					}
				}			
			}
			
		}
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// With no page drag, a mostly vertical fling becomes the page's scroll speed and a
		// horizontal one goes to the base class; with Movement nonzero the fling is consumed and
		// onDraw finishes the turn. Each case needs a Next or Pre page.
		if(!Autoscroll){
			CurrentPage.DestLineCenter = null;
			if(SelectNote){
				SelnoteClicked = false;
				return true;
			}
			if(CurrentPage.Next() != null || CurrentPage.Pre() != null){
				if(Movement == 0){
					if(Math.abs(velocityY) >Math.abs(velocityX))
					{
						Movement = 0;
						if(CurrentPage != null)
							CurrentPage.SetSpeed(velocityY);
						return true;
					}
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			}
		}

		return true;
	}
	/**
	 * Releases the paint, the loading frames and the page references; unlike Destroy below, it
	 * does not call CurrentPage.Destroy().
	 */
	@Override
	protected void destroy() {
		super.destroy();
		P = null;
		
		if(Load != null)
			for(int i = 0 ; i < Load.length; i++){
				Load[i] = null;
			}
		Load = null;
		CurrentPage = null;
		CurWord = null;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press starts a selection only outside Simple, autoscroll and search-result modes,
		// and only if setupselect finds a word.
		if(Simple)
			return;
		if(Autoscroll)
			return;
		if(CurrentPage.Found != null)
			return;
		if(!SelectNote)
		if(setupselect(e.getX(), e.getY()))
		SelectNote = true;
		
		super.onLongPress(e);
	}
	private boolean setupselect(float x, float y) {
		// A press below the text uses the last line; from there it walks back through Pre to the
		// nearest line that accepts selection and fails if no word lies under x.
		LineBase L = CurrentPage.FindLine(y);
		if(L == null)
			L = CurrentPage.GetLastLine();
		if(L != null && L.Selectable()){
			while(true){
				if(L.AcceptSelect()){					
					WordBase W = L.FindWord(x);
					if(W != null){
						// StartSelect is the right edge of the word and EndSelect its left edge, so
						// start lies to the right of end. CheckNote keeps that right-to-left order.
						// lastDrawnx is the right edge on an RTL line and the left edge on an LTR one.
						boolean ltr = L.LineType == 1;
						CurrentPage.StartSelect =  new PointF(ltr ? W.lastDrawnx + W.w : W.lastDrawnx, L.AbsoluteY + L.lineheight / 2);
						CurrentPage.EndSelect = new PointF(ltr ? W.lastDrawnx : W.lastDrawnx - W.w, L.AbsoluteY + L.lineheight / 2);
						return true;
					}
					return false;
				}
				L = L.Pre;
				if(L == null)
					return false;
			}
			
			
		}
		return false;
	}
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if(P != null){
			// While the width is still 0, minspeed stays 0 and is worked out again next frame.
			if(minspeed ==0)
				minspeed = getPagewidth() /14f;
			tick++;
			if(tick > 1000){
				tick = 0;
				SavePos();
			}
			
			if(Movement > 0){
				
				if(Upped){
					// After release, a drag past a fifth of the width completes, adding (width -
					// Movement)/3.5 per frame, at least minspeed. For width 1000 and Movement 300
					// that goes 300 → 500 → 642.9 → 744.9 and on to 1000; a shorter drag shrinks
					// by Movement/3.5, at least minspeed, back to 0.
					if(Movement > getPagewidth() / 5 ){
						float d = (getPagewidth() - Movement) / 3.5f;
						if(d < minspeed)
							d = minspeed;
					
						Movement += d;
						if(Movement >= getPagewidth()){
							Movement = getPagewidth();
						}
					}else{
						float d = Movement / 3.5f;
						if(d < minspeed)
							d = minspeed;
						
						Movement -= d;
						if(Movement <= 0){
							Movement = 0;
						}
					}
				}
				
				// With no next page the drag is cancelled and the frame ends without drawing.
				if(CurrentPage.Next() == null){
					Movement = 0;
					return;
				}
				if(Movement >= getPagewidth()){
					// The old page is destroyed after the switch; Movement 0 lets the block below
					// draw the new page in this same frame.
					TPageBase TP = CurrentPage;
					CurrentPage = CurrentPage.Next();
					TP.Destroy();
					PageChanged(CurrentPage.Pagenum);
					SavePos();
					CurrentPage.ClearBuffer();
					Movement = 0;
					
				}else{
					Movement(c, true);
				}
			}else if (Movement  < 0){
				if(Upped){
					// Mirrors the case above for turns toward Pre: the completing step is (width +
					// Movement)/3.5, and the returning step is capped at -minspeed.
					if(-Movement > getPagewidth() / 5 ){
						float d = (getPagewidth() + Movement) / 3.5f;
						if(d < minspeed)
							d = minspeed;
						Movement -= d;
						if(Movement < -getPagewidth()){
							Movement = -getPagewidth();
						}
					}else{
						float d = Movement / 3.5f;
						if(d > -minspeed)
							d = -minspeed;
						Movement -= d;
						if(Movement >= 0){
							Movement = 0;
						}
					}
				}
				if(CurrentPage.Pre() == null){
					Movement = 0;
					return;
				}
				if(Movement <= -getPagewidth()){
					TPageBase TP = CurrentPage;
					CurrentPage = CurrentPage.Pre();
					TP.Destroy();
					PageChanged(CurrentPage.Pagenum);
					SavePos();
					CurrentPage.ClearBuffer();
					Movement = 0;
				}else{
					Movement(c, false);
				}
			}
			
			if(Movement == 0){
				if(CurrentPage == null)
					return;
				CurrentPage.DrawPage(c);
			}

			DrawSubmenue(c);
		}
	}
	
	public void SavePos() {
		
	}
	
	/**
	 * True when Back was used up by leaving selection mode; otherwise the position is saved and
	 * false is returned.
	 */
	boolean Back() {
		boolean f = false;
		if(SelectNote){
			SelectNote = false;
			f = true;
		}else{
			SavePos();
		}		
		return f;
	}

	protected void PageChanged(int Pagenum) {
		if(Pg.GetDb().isFavorites(Pagenum)){
			Icons[5] = GetFitImage("fav2.png");
			SIcons[5] = GetFitImage("Sfav2.png");
		}else{
			Icons[5] = GetFitImage("fav1.png");
			SIcons[5] = GetFitImage("Sfav1.png");
		}
	}


	public int GetcurPos() {
		return CurrentPage.PageStartngWord();
		
	}


	public boolean SearchinPage(String q, boolean SearchEin) {
		// Query and mode are kept only on success, so the search dialog restores the last
		// successful search.
		if(CurrentPage.SearchinPage(q, SearchEin)){
			CurrentPage.SearchedWord = q;
			CurrentPage.SearchEin = SearchEin;
			return true;
		}
		return false;
	}


	@Override
	public void Destroy() {
		super.Destroy();
		SimpleText = null;
		SelPn = null;
		MatchBg = null;
		P  = null;
		SelTop = SelBotton = null;
		Bgnightmode = null;
		TitleBg = null;
		
		Layer = null;
		
		NoteinmenueItems  = null;
		NoteinmenuText  = null;
		SrchinmenueItems  = null;
		SrchinmenuText  = null;
		
		inmenuSelbg = null;
		inmenudelim = null;
		inmenuBg = null;
		TextBg = null;
		Icons = SIcons = null;
		Pg = null;			
		CurWord = null;		
		Subtext = Subtext2 = delimline = null;
		if(CurrentPage != null)
			CurrentPage.Destroy();		
	}


	public void ResetPage() {
		// The first word is read before LoadSettings and the rebuild, then set on the new page for
		// the same page number, so a font or margin change keeps the reader at the same word.
		int p = CurrentPage.PageStartngWord(); 
		LoadSettings(Simple);
		if(CurrentPage != null)
			CurrentPage.Destroy();		
		CurrentPage = GeneratePage(CurrentPage.Pagenum);
		
		CurrentPage.StartingWord = p;
	}


	public TPageBase GeneratePage(int pgnum) {
		return new TPageBase( pgnum, this);
	}
	
	private void ConfgnightParams(){
		// Night mode uses white text and the night backgrounds; day mode rereads and clamps the
		// font-colour setting as LoadSettings does.
		if(Nighmode){
			TextBg = GetFitImage ( "NPage.png");
			TitleBg = GetFitImage ( "NTitPage.png");			
			P.setColor(Color.WHITE);
		}
		else{
			TextBg = GetFitImage ( "TPage.png");
			TitleBg = GetFitImage ( "TitPage.png");
			int c = DataManager.GetData(getContext()).getVali(DataManager.Setting_FontColor);
			int [] colors = {Color.BLACK, 0xff004202, 0xff653700,0xff000530};
			if(c > colors.length -1){
				c = colors.length -1 ;
			}
			if(c <0){
				c = 0;
			}
			c = colors[c];
			P.setColor(c);
		}
	}
}
