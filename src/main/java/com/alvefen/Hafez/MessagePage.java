/*
 * Shows one received message. onCreate reads the row for the "Messageid" extra, wraps its title
 * into lines, marks the message seen, and places a TextDisplayer for the body below a header of
 * height TitleH. DrawBg paints the title lines, date and a divider at TitleH on every frame. The
 * cursor stays open until onDestroy.
 */
package com.alvefen.Hafez;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;

import com.alvefen.Hafez.Elements.Page;
import com.alvefen.Hafez.Elements.TextDisplayer;

public class MessagePage extends Page {

	float barh,TitH,DateH,ViewH, TitleH;
	String[] Title = {};
	String Date = "";
	String Vewcount;
	Cursor cr;
	TextDisplayer messageDisplayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		 barh = gv(130);
		 TitH = gv(40);
		 DateH = gv(30);
		 ViewH = gv(20);
		 TitleH = gv(30);
		 
		 
		 
		 int Messageid = GetI("Messageid");
		 // This code reads column 1 of the row as the title, column 3 as the date and column 4 as
		 // the body.
		 cr = DataManager.GetData(Context()).getMessages(Messageid);
		 
		 // When no message matches the id, the page shows no title, date or text.
		 if ( cr.moveToFirst()){
		 Date = cr.getString(3);
		 String T = cr.getString(1);
		 Title = GPainterManager.SplitText(GetBasePageKadrNoTitle().width(), GetPaint(0), T);
		 // The header grows with the title. Two lines give gv(30) + 2 * gv(40) + gv(30) + gv(20).
		 // Both the body's top and the divider use this height.
		 TitleH += Title.length * TitH + DateH + ViewH;
		 GetDb().SetMessageSeen(Messageid);
		 
		 
		Rect BK = GetBasePageKadrNoTitle();
		
		
		messageDisplayer = new TextDisplayer(this, BK.width(), cr.getString(4)); 
		// The body fills the rest of the frame below the header.
		AddControltoFullLayout(messageDisplayer, BK.left,
				 BK.top + TitleH, BK.width(), BK.height() - TitleH);
		 
		 }
		

		
	}
	
	@Override
	protected void DrawBg(Canvas c) {
		DrawBasePage(c);
		DrawTitleBar(c,new String[]{ gr(R.string.apptitle) , gr(R.string.Inbox) });
		
		// With no matching message, Title is empty, so nothing is drawn here and the box is only
		// ViewH high.
		GPainterManager.DrawTextCenter( c, GetBasePageKadrNoTitle().left,
				GetBasePageKadrNoTitle().top + gv(12),
				GetBasePageKadrNoTitle().width(), Title.length * TitH + ViewH, Title, GetPaint(0));
		
		// Paint 1 is left-aligned, so the date starts gv(25) in from the frame's left edge, just
		// under the title block.
		c.drawText(Date, GetBasePageKadrNoTitle().left + gv(25),
				GetBasePageKadrNoTitle().top + gv(20) +  Title.length * TitH +  ViewH  + Cen( GetPaint(1) , DateH)  , GetPaint(1));
		
		
		c.drawLine(GetBasePageKadrNoTitle().left, GetBasePageKadrNoTitle().top + TitleH, 
				GetBasePageKadrNoTitle().right, GetBasePageKadrNoTitle().top + TitleH, GetPaint(2));

	}

	@Override
	protected void SetupPaint(int i, Paint P) {
	
		if ( i == 0 )
		{
			
			P.setColor(0XFFA65728);
			GPainterManager.FitTextH(TitH,P);
			P.setTypeface(Typeface.createFromAsset(getAssets(), "nassim-bold.otf"));
		}
		else
			if ( i == 1 )
			{
				P.setColor(0XFF565656);
				GPainterManager.FitTextH(DateH,P);
				P.setTextAlign(Paint.Align.LEFT);
			}
		else
			if ( i == 2 )
			{
				P.setColor(0XFFD9D5CE);
				P.setStyle(Paint.Style.STROKE);
				P.setStrokeWidth(gv(3));
			}
        else		
			if ( i == 3 )
        {
			P.setColor(0XFF555555);
			P.setTextAlign(Paint.Align.RIGHT);
			GPainterManager.FitTextH(ViewH,P);
        }
	
		super.SetupPaint(i, P);
	}

    @Override
    protected void ReturnedToPage(Page pg){

      // The body display is reset after returning from Setting. A message that was never found has
      // no displayer to reset.
      if(pg instanceof Setting && messageDisplayer != null)
        messageDisplayer.ResetPage();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		Title = null;
		Date = null;
		cr.close();
		cr = null;
        if (messageDisplayer != null)
            messageDisplayer.Destroy();
        messageDisplayer = null;
		}
	
@Override
protected void DoNavigation(int v) {
	 // Navigation 0 also calls Propagate with Messages, and the base handling runs for every
	 // value.
	 if ( v == 0)
		 Propagate( Messages.class);
	
	super.DoNavigation(v);
}

	


}
