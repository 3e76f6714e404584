/*
 * Shows search results as a flat tree built from the static cursor cr, which must be assigned
 * before this page starts. Each row becomes a BookNode with column 0 as its id and "column2 >
 * column1" as its title. Tapping a result opens TextPage with that id, the search word and the Ein
 * flag. onDestroy clears cr along with the tree.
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

public class Sresult extends Page {
	Tree resultTree;
	float TreeWidth;
	Bitmap section;
	float Padding;
	String searchWord;
	int Ein;
	/**
	 * Static and shared, so it has to be filled before launch. It is nulled when the page is
	 * destroyed.
	 */
	public static Cursor cr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Padding = 5;
		Ein = GetI("Ein");
		NodeSpacing = gv(20);
		searchWord = GetS("SearchWord");
		section = GetFitImage("section.png");
		float Top = gv(0);
		TreeWidth = GetBasePageKadrNoTitle().width();
		resultTree = new Tree(Context(), new Tree.DataProvider() {

			@Override
			public Vector<Node> Nodes(Node Par, Tree T) {
				// With no cursor the provider returns null rather than an empty list.
				if (cr == null)
					return null;
				Vector<Node> R = new Vector<Node>();
				// Only the root gets children. Requests for any other parent return an empty
				// vector, so results never expand.
				if (Par == null)
					if (cr.moveToFirst()) {
						do {
							R.add(new BookNode(cr.getInt(0), false, Par, section, cr.getString(2) + " > " + cr.getString(1), TreeWidth, T));
						} while (cr.moveToNext());
					}

				return R;
			}

			@Override
			public void LeafeClick(Node N) {
				// The switch lock stops a fast double tap from starting two text pages.
				if (isSwitchLocked())
					return;
				SwitchLockPage();
				Intent A = GetIntent(TextPage.class);
				A.putExtra("FirstPagenum", N.id);
				A.putExtra("startword", 0);
				A.putExtra("Srch", searchWord);
				A.putExtra("Ein", Ein);
				startActivity(A);
			}
		});

		AddControl(resultTree, 0, Top, TreeWidth, GetBasePageKadrNoTitle().height() - Top);
	}

	@Override
	protected void DrawBg(Canvas c) {
		DrawBasePage(c);
		DrawTitleBar(c, new String[] { gr(R.string.apptitle), gr(R.string.search),"\""+searchWord+"\"" });
		super.DrawBg(c);

	}

	/**
	 * Paint slots: 1 is the right-aligned title text used by BookNode, 3 draws the row separators,
	 * and 4 fills the selected row.
	 */
	@Override
	protected void SetupPaint(int i, Paint P) {
		if (i == 0) {
			P.setColor(0xff000000);
			P.setTypeface(CustomResourceManager.GetUIFont(Context(), Typeface.ITALIC));
			GPainterManager.FitTextH(gv(50), P);
		} else if (i == 1) {
			P.setColor(0xff000000);
			P.setTextAlign(Paint.Align.RIGHT);
			GPainterManager.FitTextH(gv(50), P);
		} else if (i == 2) {
			P.setColor(0xff625b4b);
			GPainterManager.FitTextH(gv(45), P);
			P.setTextAlign(Paint.Align.CENTER);
		} else if (i == 3) {
			P.setColor(0xffdfdbd5);
		} else if (i == 4) {
			P.setColor(0xff43dbf6);
			P.setStyle(Paint.Style.FILL);
		} else if (i == 5) {
			P.setColor(0xfff0f643);
			P.setStyle(Paint.Style.FILL);
		}
	}

	public class BookNode extends Node {
		public BookNode(int id, boolean hc, Node Par, Bitmap icon, String Title, float w, Tree T) {
			super(id, hc, Par, T);
			icn = icon;
			// Text width leaves room for the scroll distance and Padding on both sides.
			Lines = GPainterManager.SplitTextTrimmed(w - T.scrollDistnace - Padding * 2, GetPaint(1), Title);
			// Row height is gv(50) plus NodeSpacing above and below. The same value is used for
			// both the extended and the trimmed state.
			float ExtendedHeight = gv(50);
			ExtendedHeight += NodeSpacing * 2;
			SetExtended(ExtendedHeight);
			TrimmedHeight = ExtendedHeight;
		}

		Bitmap icn;
		String Lines;

		@Override
		protected void DrawContent(Canvas c, float ofy, Node Selected, float w) {
			// r is the icon's left edge, measured from the right. The title is then right-aligned
			// 5 units left of the icon.
			float r = w - Padding - gv(50);
			if (Selected == this)
				c.drawRect(0, ofy, w, ofy + GetHeight(), GetPaint(4));
			c.drawBitmap(icn, r, NodeSpacing + ofy, null);
			r -= 5;
			c.drawText(Lines, r, Cen(GetPaint(1), GetHeight()) + ofy, GetPaint(1));
			c.drawLine(0, ofy + GetHeight(), w, ofy + GetHeight(), GetPaint(3));
		}

		@Override
		protected boolean Match(String w) {
			return false;
		}

		public String getTitle() {
			return "";

		}
	}

	float NodeSpacing;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cr = null;
		searchWord = null;
		section = null;

		resultTree.Destroy();
		resultTree = null;
	}

}
