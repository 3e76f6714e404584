/*
 * Screen that shows the book's table of contents as a two-level tree, with a search box above it.
 * With no parent, the tree's data provider returns chapters from getChaps; with a parent, it
 * returns sections from getSections(Par.id). Tapping a leaf starts TextPage at that node's id.
 * Typing stores the word in SearchWord and calls ClearPage, and finishing the input runs the
 * tree's Search. SetupPaint defines numbered paints 0 to 6, which BookNode reads through GetPaint
 * for chapter text, section text, trimmed section text, separator lines and the paint passed
 * alongside SearchWord.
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
import com.alvefen.Hafez.Elements.TextBox;
import com.alvefen.Hafez.Elements.Tree;

import java.util.Vector;

public class booktree extends Page {

	Tree Tr;
	Bitmap foldericon;
	Bitmap section;
	float NodeSpacing;
	float TreeWidth;
	float Padding = 5;
	String SearchWord;
	float indent;
	float Pagenumspace = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NodeSpacing = gv(20);
		SearchWord = "";
		foldericon = GetFitImage("folder.png");
		section = GetFitImage("section.png");
		float Top = gv(50);
		TextBox tb = new TextBox(Context(), GetFitImage("srch.png"),
				GetFitImage("srch2.png"), new TextBox.Actions() {
					@Override
					public void onDone(String t) {
						Tr.Search(t);
					}

					@Override
					public void onchange(String newtext) {
						SearchWord = newtext;
						Tr.ClearPage();
					}
				});
		indent = gv(60);
		// AddControl returns the next free top, so the tree starts gv(25) below the search box and
		// fills the rest of the page height.
		Top = AddControl(tb, DefPadding, Top, GetBasePageKadrNoTitle().width()
				- DefPadding * 2, gv(100));
		Top += gv(25);
		TreeWidth = GetBasePageKadrNoTitle().width() - DefPadding * 2;
		Tr = new Tree(Context(), new Tree.DataProvider() {

			@Override
			public void LeafeClick(Node N) { // When a leafe clicked
				// The switch lock is set before TextPage starts, so further leaf taps are ignored
				// while it holds.
				if (!isSwitchLocked()) {
					SwitchLockPage();
					Intent I = new Intent(booktree.this, TextPage.class);
					// A section node's id is column 1 of its sections row, and it is passed as the
					// first page to show.
					I.putExtra("FirstPagenum", N.id);
					I.putExtra("startword", 0);
					I.putExtra("Srch", (String) null);
					I.putExtra("Ein", 1);
					startActivity(I);
				}
			}

			@Override
			public Vector<Node> Nodes(Node Par, Tree Hnd) {
				Vector<Node> R = new Vector<Node>();
				if (Par == null) {
					// Chapters
					Cursor cr = DataManager.GetData(Context()).getChaps();
					if (cr != null) {
						// Chapters get a running 1-based number as Pagenum, while their id is
						// column 1 of the chapters row.
						int id = 0;
						if (cr.moveToFirst())
							do {
								id++;
								R.add(new BookNode(cr.getInt(1), true, Par,
										foldericon, cr.getString(0), id,
										TreeWidth, Hnd));
							} while (cr.moveToNext());
						cr.close();
					}
				} else {
					// Sections
					Cursor cr = DataManager.GetData(Context()).getSections(Par.id);
					// Sections pass their own column 1 value as Pagenum.
					if (cr.moveToFirst())
						do {
							R.add(new BookNode(cr.getInt(1), false, Par, section,
									cr.getString(0), cr.getInt(1), TreeWidth, Hnd));
						} while (cr.moveToNext());
					cr.close();
				}
				return R;
			}
		});
		AddControl(Tr, DefPadding, Top, TreeWidth, GetBasePageKadrNoTitle()
				.height() - Top);
		SetupHelp(15);
	}

	@Override
	protected void DrawBg(Canvas c) {
		DrawBasePage(c);
		DrawTitleBar(c,
				new String[] { gr(R.string.apptitle), gr(R.string.fehrest) }
				);
	}

	@Override
	protected void SetupPaint(int i, Paint P) {
		if (i == 0) {
			P.setColor(Color.BLACK);
			P.setTypeface(CustomResourceManager.GetUIFont(Context(), Typeface.BOLD));
			GPainterManager.FitTextH(gv(45), P);
		} else if (i == 1) {
			P.setColor(Color.BLACK);
			GPainterManager.FitTextH(gv(45), P);
		} else if (i == 2) {
			P.setColor(0xFF625B4B);
			GPainterManager.FitTextH(gv(45), P);
			P.setTextAlign(Paint.Align.CENTER);
		} else if (i == 3) {
			P.setColor(0xFFDFDBD5);
		} else if (i == 4) {
			P.setColor(0xFF43DBF6);
			P.setStyle(Paint.Style.FILL);
		} else if (i == 5) {
			P.setColor(0xFFF0F643);
			P.setStyle(Paint.Style.FILL);
		} else if( i == 6 ){
			P.setColor(Color.BLACK);
			P.setTextAlign(Paint.Align.RIGHT);
			GPainterManager.FitTextH(gv(45), P);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SearchWord = null;
		foldericon = null;
		section = null;
		// The tree is destroyed after super.onDestroy, and the nulled fields drop their bitmap and
		// string references.
		Tr.Destroy();
		Tr = null;
	}

	/**
	 * Tree node that wraps its title into lines fitting the width left after padding, the
	 * page-number space for chapters and a depth-based indent.
	 */
	public class BookNode extends Node {

		String[] Lines;
		String TrimmedText = "";
		Bitmap icn;

		public BookNode(int id, boolean hc, Node Par, Bitmap icon,
				String Title, int Pagenum, float w, Tree Hand) {
			super(id, hc, Par, Hand);
			// Width shrinks by the tree's scroll distance at the moment the node is built, so
			// wrapping uses that value.
			w -= Hand.scrollDistnace;
			icn = icon;
			// Chapters wrap with paint 0 and are never trimmed. Sections wrap with paint 1 and
			// also keep a one-line trimmed title in paint 6, whose width is reduced by the icon's
			// gv(50)+5.
			if (Par == null)
				Lines = GPainterManager.SplitText(w - Padding * 2
						- Pagenumspace - depth * indent, GetPaint(0),
						Title, 5 + gv(50));
			else{
				Lines = GPainterManager.SplitText(w - Padding * 2
						- depth * indent, GetPaint(1), Title, 5 + gv(50));
				TrimmedText = GPainterManager.SplitTextTrimmed(w - Padding * 2
						- depth * indent - gv(50) - 5, GetPaint(6), Title);
			}
			// Each wrapped line takes gv(50). For example, 3 lines with gv(50)=50 and NodeSpacing
			// 20 give 150 + 40 = 190 extended height, while a trimmed section is 50 + 40 = 90.
			float ExtendedHeight = Lines.length * gv(50);
			ExtendedHeight += NodeSpacing * 2;
			SetExtended(ExtendedHeight);
			if (Par == null) {
				TrimmedHeight = ExtendedHeight;
			} else {
				TrimmedHeight = gv(50) + NodeSpacing * 2;
			}
		}

		@Override
		protected void DrawContent(Canvas c, float ofy, Node Selected, float w) {
			// r is the icon's left edge: the width less padding, icon width gv(50) and the depth
			// indent. The trimmed text then ends 5 to its left.
			float r = w - Padding - gv(50) - depth * indent;
			if (Selected == this)
				c.drawRect(0, ofy, w, ofy + GetHeight(), GetPaint(4));
			c.drawBitmap(icn, r, ofy + NodeSpacing, null);
			r -= 5;
			if (Parent == null) {
				float f = Padding + Pagenumspace;
				GPainterManager.DrawTextRightJust(c, f + Handler.scrollDistnace, ofy
						+ NodeSpacing, w - Pagenumspace - Padding * 2 - depth
						* indent - Handler.scrollDistnace, GetHeight() - NodeSpacing * 2, Lines,
						GetPaint(0), 5 + gv(50), SearchWord,
						GetPaint(5));
			} else {
				// Trimmed sections draw one right-aligned line in paint 6. Otherwise all wrapped
				// lines go to DrawTextRightJust together with SearchWord and fill paint 5.
				if (Trimmed) {
					c.drawText(TrimmedText, r, ofy + NodeSpacing + Cen(GetPaint(6), gv(50)), GetPaint(6));
				} else {
					float scrollDistnace = Handler.scrollDistnace;
					GPainterManager.DrawTextRightJust(c, Padding + scrollDistnace, ofy
							+ NodeSpacing, w - Padding * 2 - depth
							* indent - Handler.scrollDistnace, GetHeight() - NodeSpacing * 2, Lines,
							GetPaint(1), 5 + gv(50), SearchWord,
							GetPaint(5));
				}
			}
			// Paint 3 draws a separator along the bottom edge of every node.
			c.drawLine(0, ofy + GetHeight(), w, ofy + GetHeight(), GetPaint(3));
		}

		@Override
		protected boolean Match(String w) {
			// Each wrapped line is checked on its own, so a word split across two lines is not
			// matched.
			boolean z = false;
			for (String S : Lines)
				if (S.contains(w)) {
					z = true;
					break;
				}
			return z;
		}

		/**
		 * Rejoins the wrapped lines with single spaces and trims the trailing one.
		 */
		public String getTitle() {
			String R = "";
			for (String S : Lines)
				R += S + " ";
			return R.trim();
		}
	}
}
