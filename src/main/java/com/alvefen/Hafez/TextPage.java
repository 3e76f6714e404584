/*
 * Shows one poem page in a PoemTextDisplayer. Its data provider reads paragraphs and titles from
 * DataManager. The launching page's extras (FirstPagenum, startword, Srch, Ein) set the start
 * page, the start word and the search highlighting. Pressing back saves the reading position, and
 * a restart resets the displayed page.
 */
package com.alvefen.Hafez;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

import com.alvefen.Hafez.Elements.Page;
import com.alvefen.Hafez.Elements.PoemTextDisplayer;
import com.alvefen.Hafez.Elements.TextDisplayer;

public class TextPage extends Page {
	PoemTextDisplayer	textDisplayer;
	float barh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		barh = gv(130);
		textDisplayer = new PoemTextDisplayer(Context(), new TextDisplayer.DataProvider() {
			@Override
			public int getPageCount(boolean Startnum) {
				// Always reports a single page.
				return 1;
			}

			@Override
			public String GetPageText(int pagenum) {
				String R = "";
				// Each row is split at "\r". The first part ends with "\r", and a second part gets
				// a "[.L.]" prefix and a blank line after it; any further parts are dropped. For
				// example, "a\rb" becomes "a\r[.L.]b\r\r". With no rows the method returns null.
				Cursor cr = DataManager.GetData(Context()).getParags(pagenum);
				if (cr.moveToFirst())
					do {
						String[] L=cr.getString(0).split("\r");
						R += L[0] + "\r";
						if (L.length>1)
							R+= "[.L.]" + L[1] + "\r\r";
					} while (cr.moveToNext());
				else {
					cr.close();
					return null;
				}
				cr.close();
				return R;
			}

			@Override
			public String GetSubtitle(int Pagenum, int id) {
				return GetDb().getsubtitle(Pagenum, id);
			}

			@Override
			public void PageChanged(int newpage) {
				// Clears the cached title bar so it is rebuilt for the new page.
				ClearTitleBuffer();
			}

			@Override
			public String[] GetTitles(int Pagenum) {
				return new String[] {gr(R.string.apptitle),  DataManager.GetData(Context()).GetChapTitle(Pagenum), DataManager.GetData(
						Context()).GetSecTitle(Pagenum) };
			}
		}, GetI("FirstPagenum"), GetI("startword"), GetS("Srch"), GetI("Ein") == 1,this);
		// The displayer is inset gv(46) from the left and gv(25) from the top.
		AddControltoFullLayout(textDisplayer, gv(46), gv(25), PageWidth() - gv(46), PageHeight() - gv(51));

		SetupHelp(16);
	}

	@Override
	protected void DrawBg(Canvas c) {
		DrawBasePage(c);
	}

	@Override
	protected void SetupPaint(int i, Paint P) {
		if (i == 0) {
			P.setColor(0xffd9d5ce);
			P.setStyle(Paint.Style.STROKE);
			P.setStrokeWidth(gv(3));
		}
		super.SetupPaint(i, P);
	}

	@Override
	protected void DoNavigation(int CurNavitem) {
		// Navigation item 1 first propagates to booktree, then the base navigation runs.
		if (CurNavitem == 1) {
			Propagate(booktree.class);
		}
		super.DoNavigation(CurNavitem);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		textDisplayer.ResetPage();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		textDisplayer.Destroy();
		textDisplayer = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The position is saved before the base back handling closes the page.
		textDisplayer.SavePos();
		super.onBackPressed();
	}
}
