/*
 * Lists the user's saved favorites in a tree and opens the text page for an entry when it is
 * tapped. onCreate sets the layout sizes first, then builds the Tree with a data provider. That
 * provider reads every favorite row from the database and wraps each row in a BookNode. Each
 * BookNode measures its wrapped title when it is constructed and draws an icon, right-aligned text
 * and a separator line. Paint slots are set up in SetupPaint by index: 1 for node text, 3 for the
 * separator, 4 for the selection fill. When the activity restarts, the tree is reset.
 */
package com.alvefen.Hafez;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;

import com.alvefen.Hafez.Elements.Node;
import com.alvefen.Hafez.Elements.Page;
import com.alvefen.Hafez.Elements.Tree;

import java.util.Vector;

public class Favorites extends Page{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These sizes must be set before the Tree is built, because BookNode reads them.
		Padding=5f;
		lineheight=gv(45);
		Pagenumspace=0f;
		NodeSpacing=gv(20);
		section=GetFitImage("favlist.png");
		float Top=gv(50);
		indent=gv(60);
		TreeWidth = GetBasePageKadrNoTitle().width()-DefPadding*2;
		tree=new Tree(Context(),new Tree.DataProvider() {
				@Override
				public void LeafeClick(Node N) {
					// The switch lock keeps a quick second tap from starting a second TextPage
					// before the first has opened.
					if(!isSwitchLocked()){
						SwitchLockPage();
						Intent A = GetIntent(TextPage.class);
						A.putExtra("FirstPagenum", N.id);
						A.putExtra("startword",0);
						A.putExtra("Srch", "");
						A.putExtra("Ein",1);
						startActivity(A);
					}
				}

				@Override
				public Vector<Node> Nodes(Node Par,Tree Hnd) {
					Vector<Node> R=new Vector<Node>();
					Cursor cr = DataManager.GetData(Context()).getFavorites(); 
				    if (cr.moveToFirst()){  
				    	do{
				    		// Column 3 becomes the node id, which is later passed to TextPage as
				    		// FirstPagenum. The title is built from columns 1 and 2 joined with "
				    		// - ".
				    		R.add(new BookNode(cr.getInt(3),false,Par,section, cr.getString(1)+" - "+cr.getString(2),TreeWidth,Hnd));
				    	}while (cr.moveToNext());
				    }
				    // The cursor is closed even when there are no rows, in which case an empty
				    // list is returned.
				    cr.close();
					return R;
				}
			});
		tree.EmptyMessage="هیچ موردی به علاقمندیها اضافه نشده است";
		AddControl(tree, DefPadding, Top, TreeWidth, GetBasePageKadrNoTitle().height()-Top);
	}
	Tree tree;
	float TreeWidth;
	protected void DrawBg(Canvas c) {
		DrawBasePage(c);
		DrawTitleBar(c,new String[]{gr(R.string.apptitle),gr(R.string.Favorites)});
	}
	float Padding;
	float lineheight;
	float Pagenumspace;
	float NodeSpacing;
	float indent;
	Bitmap section;
	public class BookNode extends Node{

		String[] Lines;
		Bitmap icon;
		public BookNode(int id, boolean hc, Node Par,Bitmap icon,String Title,float w,Tree Hand) {
			super(id, hc, Par,Hand);
			// The tree's scroll distance is taken out of the width so the text wraps inside the
			// area left free.
			w=w-Hand.scrollDistnace;
			this.icon=icon;
			Lines=GPainterManager.SplitText(w-Padding*2-depth*indent,GetPaint(1), Title,gv(50)+5, 3);
			// Expanded height is one lineheight per wrapped line plus spacing above and below. For
			// example, two lines give 2*gv(45) + 2*gv(20), which is gv(130).
			float ExtendedHeight=lineheight*Lines.length;
			ExtendedHeight+=NodeSpacing*2;
			SetExtended(ExtendedHeight);
			// Top-level nodes always show their full height. Child nodes collapse to one line plus
			// spacing.
			if(Par==null)
				TrimmedHeight=ExtendedHeight;
			else
				TrimmedHeight=lineheight+NodeSpacing*2;
		}

		protected void DrawContent(Canvas c,float ofy,Node Selected,float w) {
			// The icon is placed against the right edge, inset by the padding, the icon width
			// gv(50) and the depth indent.
			float r=w-Padding-gv(50)-depth*indent;
			if(Selected==this)
				c.drawRect(0, ofy, w, ofy+GetHeight(),GetPaint(4));
			c.drawBitmap(icon, r, ofy+NodeSpacing, null);
			r-=5;
			// Text is laid out right-justified between the left padding and the icon, using paint
			// slot 1.
			GPainterManager.DrawTextRightJust(c, Padding+Pagenumspace+Handler.scrollDistnace, ofy+NodeSpacing,w-Pagenumspace-Padding*2-depth*indent-Handler.scrollDistnace, GetHeight()-NodeSpacing*2, Lines,GetPaint(1),5+gv(50),"",GetPaint(1));
			c.drawLine(0, ofy+GetHeight(), w, ofy+GetHeight(), GetPaint(3));
		}
		
	}
	
	protected void SetupPaint(int i, Paint P) {
		if(i==0){
			P.setColor(0xff000000);
			P.setTypeface(CustomResourceManager.GetUIFont(Context(),Typeface.BOLD));
			GPainterManager.FitTextH(gv(50), P);
			P.setTextAlign(Paint.Align.RIGHT);
		}else if(i==1){
			P.setColor(0xff000000);
			GPainterManager.FitTextH(lineheight, P);
		}else if(i==2){
			P.setColor(0xff625b4b);
			GPainterManager.FitTextH(gv(45), P);
			P.setTextAlign(Paint.Align.CENTER);
		}else if(i==3){
			P.setColor(0xffdfdbd5);
		}else if(i==4){
			P.setColor(0xff43dbf6);
			P.setStyle(Paint.Style.FILL);
		}else if(i==5){
			P.setColor(0xfff0f643);
			P.setStyle(Paint.Style.FILL);
		}else if(i==6){
			P.setColor(0xff000000);
			P.setTextAlign(Paint.Align.RIGHT);
			GPainterManager.FitTextH(gv(50), P);
		}
	}
	
	protected void onDestroy() {
		section=null;
		tree.Destroy();
		tree=null;
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		// Resetting here lets the list pick up favorites changed while the page was away.
		tree.reset();
		super.onRestart();
	}
}
