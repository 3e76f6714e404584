/*
 * Node is one row of a lazily loaded tree, linked by first-child, next/previous-sibling and parent
 * references. GetNext walks the rows in display order, entering children only when a node is open
 * and otherwise climbing to the nearest ancestor's next sibling. DrawChain, FindSelChain,
 * TreeHeight and ClearChain each walk the same way from a starting row, and three of them stop
 * once the running offset passes the box height. Children come from a Tree.DataProvider the first
 * time LoadChilds runs, and Doclick toggles them open or closed. Subclasses supply DrawContent and
 * Match, and a row's height depends on Trimmed.
 */
package com.alvefen.Hafez.Elements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.util.Vector;

public class Node
{
	/**
	 * Gap added after every row when stepping the offset in every chain walk.
	 */
	public static float NodeDistnace=5;
	
	/**
	 * Selects the height that GetHeight reports: TrimmedHeight when true, ExtendedHeight
	 * otherwise.
	 */
	public boolean Trimmed=true;
	public float TrimmedHeight,LastYstart=0;
	protected float ExtendedHeight;
	public int depth=0;
	public Node FirstChild=null,NextBrother=null,PreBrother=null;
	public boolean Open=false;
	public boolean haschild=false;
	public Node Parent=null;
	public Bitmap Buffer=null;
	public long lastdrawtime;
	public int id;
	
	protected Tree Handler;
	
	public Node(int id,boolean hchild,Node PParent,Tree Hnd)
	{
		Handler=Hnd;
		
		Parent=PParent;
		if(PParent!=null)
			depth=PParent.depth+1;
		
		haschild=hchild;
		
		this.id=id;
	}
	
	
	protected void SetExtended(float h)
	{
		ExtendedHeight=h;
	}
	
	protected float GetHeight()
	{
		if(Trimmed)
			return TrimmedHeight;
		return ExtendedHeight;
	}
	
	public float DrawChain(Canvas c,float ofy,Node Selected,float Boxh,float BoxHeight)
	{
		Node current=this;
		while(current!=null)
		{
			 // Rows that end above the top (offset plus height not positive) are not drawn, but
			 // they still advance the offset.
			 if(current.GetHeight()+ofy > 0)
			 {
				 current.LastYstart=ofy;
				 
				 // The selected row is drawn straight to the canvas on every pass and never uses
				 // the cached bitmap.
				 if(Selected==current)
					 current.DrawContent(c, ofy,Selected,Boxh);
				 else 
				 {
					 // The cache is rebuilt when it is missing or its height differs from the
					 // current row height, for example after Trimmed changes; content is drawn at
					 // offset 0, Boxh wide.
					 if(current.Buffer==null || current.Buffer.getHeight()!=current.GetHeight())
					 {
						 current.Buffer = Bitmap.createBitmap((int)Boxh, (int)current.GetHeight()-1,Bitmap.Config.ARGB_8888);
						 Canvas tempCanvas = new Canvas(current.Buffer);
						 tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); 
						 current.DrawContent(tempCanvas,0,Selected,Boxh);
					 }
					 current.lastdrawtime=System.currentTimeMillis();
					 c.drawBitmap(current.Buffer, 0, ofy,null);
				 }
				 
			 }
			
			 // Example: starting at 0 with heights 40 and 60 and a gap of 5, the second row starts
			 // at 45 and the third at 110.
			 ofy+=current.GetHeight()+NodeDistnace;
			 if(ofy > BoxHeight)
				 break;
			 
			 current=current.GetNext();
			 
		}
		
		return ofy;
	}
	protected void DrawContent(Canvas c,float ofy,Node Selected,float TX)
	{
		
	}
	
	/**
	 * Display-order successor: children only when open, else the next sibling, else an ancestor's
	 * next sibling via CascadeNext.
	 */
	public Node GetNext()
	{
		if(Open && FirstChild!=null)
			return FirstChild;
		else if(NextBrother!=null)
			return NextBrother;
		else if(Parent==null)
			return null;
		else 
			return Parent.CascadeNext();
		
	}
	/**
	 * Like GetNext, but descends into any loaded children whether or not this node is open.
	 */
	public Node GetNextLogical()
	{
		if(FirstChild!=null)
			return FirstChild;
		else if(NextBrother!=null)
			return NextBrother;
		else if(Parent==null)
			return null;
		else 
			return Parent.CascadeNext();
		
	}
	
	public Node FindSelChain(float ofy,float y,float  BoxHeight)
	{
		Node current=this;
		while(current!=null)
		{
			
			// The hit span includes the gap after the row, so a tap in the gap selects the row
			// above it.
			if(y>ofy && y<ofy+current.GetHeight()+NodeDistnace)
				return current;
			ofy+=current.GetHeight()+NodeDistnace;
			if(ofy> BoxHeight)
				break;
			
			current=current.GetNext();
		}
		
		return null;
	}
	
	public void Doclick(Tree.DataProvider dpv,float w)
	{
		if(haschild)
			Toggle(dpv);
		else 
			dpv.LeafeClick(this);
		
	}
	protected boolean Match(String w)
	{
		return false;
	}
	
	private Node CascadeNext()
	{
		if(NextBrother!=null)
			return NextBrother;
		else if(Parent!=null)
			return Parent.CascadeNext();
		else 
			return null;
	}
	
	/**
	 * Closing drops cached bitmaps of the children, recursing into open ones; the children stay
	 * linked, so LoadChilds then does nothing.
	 */
	private void Toggle(Tree.DataProvider dpv)
	{
		Open=!Open;
		if(!Open)
			ClearAllchilds();
		LoadChilds(dpv);
	}
	
	/**
	 * Sums height plus gap over every row reachable by GetNext, with no box limit.
	 */
	public float TreeHeight()
	{
		float oy=0;
		Node current=this;
		while(current!=null)
		{
			 oy+=current.GetHeight()+NodeDistnace;
			 
			 current=current.GetNext();
		}
		
		return oy;
	}
	
	public void LoadChilds(Tree.DataProvider dpv)
	{
		// Children are fetched only once; the provider's order becomes sibling order, linked both
		// ways; an empty vector leaves FirstChild null.
		if( haschild && FirstChild==null)
		{
			Vector<Node> nds=dpv.Nodes(this,Handler);
			Node lastn=null;
			for(Node cnode:nds)
			{
				
				if(FirstChild==null)
					FirstChild=cnode;
				else 
				{
					lastn.NextBrother=cnode;
					cnode.PreBrother=lastn;
				}
				
				lastn=cnode;
				
			    
			}
			
			
		}
	}
	
	void OpenAllParents()
	{
		if(Parent!=null)
		{
			Parent.Open=true;
			Parent.OpenAllParents();
		}
	}
	/**
	 * True when every ancestor is open; a root always counts as visible.
	 */
	public boolean isvisible()
	{
		Node current=Parent;
		while(current!=null)
		{
			if(!current.Open)
				return false;
			current=current.Parent;
		}
		return true;
		
	}
	private void ClearAllchilds()
	{
		Node cur=FirstChild;
		while(cur!=null)
		{
			cur.Buffer=null;
			if(cur.Open)
				cur.ClearAllchilds();
			cur=cur.NextBrother;
		}
		
	}
	
	/**
	 * Same walk as DrawChain, but it only discards the cached bitmaps of rows in view.
	 */
	public void ClearChain(float ofy,float BoxHeight)
	{
		Node current=this;
		while(current!=null)
		{
			 if(current.GetHeight()+ofy > 0)
			 {
				 current.Buffer=null;
			 }
			
			 ofy+=current.GetHeight()+NodeDistnace;
			 if(ofy > BoxHeight)
				 break;
			 
			 current=current.GetNext();
			 
		}
	}
	
}
