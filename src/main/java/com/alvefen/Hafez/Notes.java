/*
 * Lists the stored notes in a Tree and opens the editor page for the chosen one. The first node,
 * with id 0, starts a new note; each row from getNotes follows, with its title in column 0 and its
 * id in column 1. Text passed in the "ntext" extra is forwarded as NewText to the first note
 * opened and then cleared. The list is rebuilt on resume and on return from the editor. SetupPaint
 * defines the paint slots that BookNode reads when measuring and drawing.
 */
package com.alvefen.Hafez;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;

import com.alvefen.Hafez.Elements.Node;
import com.alvefen.Hafez.Elements.Page;
import com.alvefen.Hafez.Elements.Tree;

import java.util.Vector;

public class Notes extends Page {

	
	float NodeSpacing;
	
	float Padding;
	Bitmap section;	
	float Pagenumspace;
	float indent;
	
	com.alvefen.Hafez.Elements.Tree tree;
	float TreeWidth;
	
	String NewText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 
		 NodeSpacing=gv(20);
	     Padding=5;
	     Pagenumspace=0;
	     NewText="";
	     
	     String ntext=GetS("ntext");
	     NewText=ntext;
	     
	     if(!NewText.equals(""))
	    	 ShowToast("جهت اضافه شدن متن انتخاب شده به انتهای یادداشتهای قبلی ، یکی از یادداشتها را از لیست یادداشتها انتخاب کنید و یا گزینه ی'یادداشت جدید' را انتخاب کنید.");
	     
	     section=GetFitImage("section.png");
	     
	     float Top=gv(50);
	     indent=gv(60);
	     // The tree spans the frame width minus DefPadding on each side, and BookNode uses this
	     // width to fit titles.
	     TreeWidth=this.GetBasePageKadrNoTitle().width()-DefPadding*2;
	     tree=new Tree(Context(),new Tree.DataProvider() {
			
			@Override
			public Vector<Node> Nodes(com.alvefen.Hafez.Elements.Node Par, Tree Hnd) {
				Vector<Node> R=new Vector<Node>();
				
				R.add(new BookNode(0, false, Par,section, "یاداشت جدید",TreeWidth,Hnd));
				
				Cursor cr=DataManager.GetData(Context()).getNotes();
				if(cr.moveToFirst())
				do{
				R.add(new BookNode(cr.getInt(1),false,Par,section,cr.getString(0),TreeWidth,Hnd));
				}
				while(cr.moveToNext());
				cr.close();
					
				
				return R;
				 
			}
			
			@Override
			public void LeafeClick(Node N) {
				
					
				// A tap while a page switch is locked is ignored; otherwise the switch is locked
				// before starting the editor, so repeated taps open one page.
				if(!isSwitchLocked())
					{
						SwitchLockPage();
					Intent A=GetIntent(NoteManagement.class);
					A.putExtra("NewText",NewText);
					// Clearing NewText here means selected text is appended to the first note
					// opened only.
					NewText="";
					A.putExtra("noteid", N.id);
					Notes.this.startActivity(A);
					}
				
			}
		});
	 	 
	     tree.EmptyMessage="هیچ یادداشتی وجود ندارد";
		
	     
	     
		AddControl(tree, DefPadding, Top,TreeWidth,GetBasePageKadrNoTitle().height()-Top);
	
	}

	@Override
	protected void DrawBg(Canvas c) {
		 
		DrawBasePage(c);
		DrawTitleBar(c, new String[]{ gr(R.string.apptitle), gr(R.string.Noteslist)});
	
	}
	@Override
	protected void SetupPaint(int i, Paint P) {
		 
		 if(i==0)
		 {
			 P.setColor(Color.BLACK);
			 P.setTypeface(CustomResourceManager.GetUIFont(Context(), Typeface.ITALIC));
			 GPainterManager.FitTextH(gv(40), P);
			 P.setTextAlign(Paint.Align.RIGHT);
		 }
		 else
	     if(i==1)
	   	 {
	   		  P.setColor(Color.BLACK);
	   		  GPainterManager.FitTextH(gv(50), P);
	   	 }
	   	 else
	   	if(i==2)
	   	{
	   		 P.setColor(0xff625b4b);
	   		 GPainterManager.FitTextH(gv(45), P);
	   		 P.setTextAlign(Paint.Align.CENTER); 
	   	}
	   	else if(i==3)
	   		P.setColor(0xffdfdbd5);
	   	else if(i==4)
	   	{
	   		P.setColor(0xff43dbf6);
	   		P.setStyle(Paint.Style.FILL);
	   	}	
	   	else if(i==5)
	   	{
	   		P.setColor(0xfff0f643);
	   		P.setStyle(Paint.Style.FILL);
	   	}	
	   	else if(i==6)
	   	{
	   		P.setColor(Color.BLACK);
	   		P.setTextAlign(Paint.Align.RIGHT);
	   	 	GPainterManager.FitTextH(gv(50), P);
	   	}
		
	}
	
	@Override
	protected void ReturnedToPage(Page pg) {
		if(pg instanceof NoteManagement)
			tree.reset();
	}
	
	/**
	 * Reloading before super.onResume makes the list show notes added or renamed in the editor.
	 */
	@Override
	protected void onResume() {
		tree.reset();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NewText=null;
		section=null;
		
		tree.Destroy();
		tree=null;
	}
	/**
	 * A single-line tree row with an icon at the right and the title fitted to the space left of
	 * it.
	 */
	public class BookNode extends Node{
	    String Lines;
	    Bitmap icn;
	    
	    
		public BookNode(int id,boolean hc,Node Par,Bitmap icon,String Title,float w,Tree Hand)
		{
			super(id,hc,Par,Hand);
			float sw=w-Hand.scrollDistnace;
			
			this.icn=icon;
			
			// The text width is the row width minus the tree's scroll distance, padding on both
			// sides, depth*indent, the gv(50) icon slot and a 5px gap. For example, w=1000, scroll
			// 20, Padding 5 and depth 0 leave 1000-20-10-gv(50)-5.
			Lines=GPainterManager.SplitTextTrimmed(sw-Padding*2-(depth*indent)-gv(50)-5,GetPaint(6),Title);
			float ExtendedHeight=gv(40);
			 
			ExtendedHeight+=(NodeSpacing*2);
			SetExtended(ExtendedHeight);
			
			// Both branches give gv(40)+2*NodeSpacing, so root and child rows have the same
			// height.
			if(Par==null)
				TrimmedHeight=ExtendedHeight;
			else
				TrimmedHeight=gv(40)+(NodeSpacing*2);
			 
		 }
	    
		@Override
		protected void DrawContent(Canvas c,float ofy,Node Selected,float w) {
			// r is the icon's left edge. The title then ends 5px further left, since paint 0
			// aligns text to the right.
			float r=w-Padding-gv(50)-(depth*indent);
			
			if(Selected==this)
			{
				c.drawRect(0,ofy, w, ofy+this.GetHeight(), GetPaint(4));
			}
		
	    	
			c.drawBitmap(icn, r, ofy+NodeSpacing, null);
	    	r-=5;
	    	c.drawText(Lines, r,Cen(GetPaint(0),gv(40))+ofy+NodeSpacing, GetPaint(0));
			 
	    	 c.drawLine(0, ofy+this.GetHeight(), w, ofy+this.GetHeight(), GetPaint(3));
		}
		
	}
	 
}
