/*
 * Text displayer that differs from TextDisplayer only in that GeneratePage builds a PoemPage for
 * each page number; the constructor passes every argument to the superclass unchanged.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;

import com.alvefen.Hafez.Elements.TextElements.PoemPage;
import com.alvefen.Hafez.Elements.TextElements.TPageBase;

public class PoemTextDisplayer extends TextDisplayer
{
	public PoemTextDisplayer(Context c, DataProvider dpvp, int Startpage,
			int startword, String Srchs,boolean Ein,Page page)
	{
		super(c, dpvp, Startpage, startword, Srchs, Ein,page);
		
		
	}

	@Override
	public TPageBase GeneratePage(int pgnum)
	{
		return new PoemPage(pgnum,this);
	}
	
	

}
