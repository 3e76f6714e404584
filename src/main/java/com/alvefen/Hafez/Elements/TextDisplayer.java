/*
 * A BaseText that reads page text, titles and subtitles from a DataProvider, saves the reading
 * position, and opens the full screen activity at the current word. The first constructor builds a
 * provider-backed page at startPage and stores the start word and search state on it. The second
 * shows a fixed string at a given width as page 1 and has no provider or host page. Page changes
 * are passed on to the provider after the base class handles them.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.content.Intent;

import com.alvefen.Hafez.DataManager;
import com.alvefen.Hafez.FullScreen;
import com.alvefen.Hafez.R;

public class TextDisplayer extends BaseText {

	/**
	 * With a host page the text is given top and bottom padding; startPage sets the page, startword
	 * the starting word, and Ein and SearchWord the search state.
	 */
	public TextDisplayer(Context context, DataProvider dpv, int startPage,
			int startword, String SearchWord, boolean Ein, Page Pg) {
		super(context, Pg, startPage, false);
		if (Pg != null) {
			this.TopPadding = gv(115);
			this.BottonPadding = gv(20);
		}
		NoteinmenueItems = getResources().getStringArray(R.array.Selectinmenue);
		SrchinmenueItems = getResources().getStringArray(R.array.SelectinmenueSearch);
		this.dpv = dpv;
		// Any page already present is destroyed before being replaced by the requested one.
		if (CurrentPage != null)
			CurrentPage.Destroy();
		CurrentPage = GeneratePage(startPage);
		CurrentPage.StartingWord = startword;
		CurrentPage.SearchEin = Ein;
		CurrentPage.SearchedWord = SearchWord;
	}

	public DataProvider dpv;

	public static interface DataProvider {
		public int getPageCount(boolean Search);

		public String GetSubtitle(int PageID, int subid);

		public String[] GetTitles(int PageID);

		public String GetPageText(int PageID);

		public void PageChanged(int PageID);
	}

	@Override
	protected void GotoFull() {
		// Passes the current page, word position and night mode (1 or 0) to the full screen
		// activity.
		Intent A = Pg.GetIntent(FullScreen.class);
		A.putExtra("secid", CurrentPage.Pagenum);
		A.putExtra("startingword", GetcurPos());
		if (this.isnightmode())
			A.putExtra("Nightmode", 1);
		else
			A.putExtra("Nightmode", 0);
		Pg.startActivity(A);
	}

	public TextDisplayer(Context context, int width, String Text) {
		super(context, null, 0, true);
		// Text and width are set before GeneratePage(1) is called.
		SimpleText = Text;
		simpleW = width;
		if (CurrentPage != null)
			CurrentPage.Destroy();
		CurrentPage = GeneratePage(1);
	}

	@Override
	public String GetSubtitle(int subid) {
		return dpv.GetSubtitle(CurrentPage.Pagenum, subid);
	}

	@Override
	public String[] GetTitles(int Pagenum) {
		return dpv.GetTitles(Pagenum);
	}

	@Override
	public String GetPageText(int pid) {
		return dpv.GetPageText(pid);
	}

	@Override
	public void SavePos() {
		// stored as page number * 1000000 + first word of the page
		if (CurrentPage != null)
			DataManager.GetData(getContext()).setVal(
					DataManager.Setting_LastAccessPage,
					""
							+ (CurrentPage.Pagenum * 1000000 + CurrentPage
									.PageStartngWord()));
	}

	@Override
	protected void PageChanged(int Pagenum) {
		super.PageChanged(Pagenum);
		// dpv is checked because Destroy sets it to null.
		if (dpv != null)
			dpv.PageChanged(CurrentPage.Pagenum);
	}

	@Override
	public void Destroy() {
		super.Destroy();
		dpv = null;
	}
}
