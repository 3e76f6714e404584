/*
 * Shows one section's poem text on a white full-screen page. The section comes from the secid
 * extra, and the start position from the startingword extra. A PoemTextDisplayer gets the text
 * through a data provider that always reports a single page. An orientation change saves the
 * current reading position and rebuilds the displayer from that position. A stored setting decides
 * whether the page follows the sensor or stays in portrait.
 */
package com.alvefen.Hafez;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;

import com.alvefen.Hafez.Elements.Page;
import com.alvefen.Hafez.Elements.PoemTextDisplayer;
import com.alvefen.Hafez.Elements.TextDisplayer;

public class FullScreen extends Page {
	int Pagenum=1;
	int startingword=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startingword=GetI("startingword");
		// With the setting at 1, the page and the host activity rotate freely. Any other value
		// locks both to portrait.
		if(GetDb().getVali(DataManager.Setting_Sazegaricharkhesh)==1)
		{
			Activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else
		{
			Activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
		Pagenum=GetI("secid");
		SetupPage();	
	}
	
	
	protected void DrawBg(Canvas c) {
		c.drawColor(0xffffffff);
	}
	protected void SetLsOrientation(boolean Landscaped) {
		// Each switch into landscape toggles night mode on the displayer.
		if(Landscaped)
			textDisplayer.ToggleNightMode();
		super.SetLsOrientation(Landscaped);
	}
	protected void ChnageOrientation(int newor) {
		if(textDisplayer!=null){
			// The current position is saved before the old view is removed, so the rebuilt
			// displayer opens at the same word.
			startingword=textDisplayer.GetcurPos();
			HolderFullLayout.removeView(textDisplayer);
		}
		// These cached sizes are zeroed so they are measured again for the new orientation.
		CustomResourceManager.W=0;
		CustomResourceManager.H=0;
		SetupPage();
		super.ChnageOrientation(newor);
	}
	@Override
	public void EndPage() {
		// Leaving the page puts the host activity back to portrait.
		Activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	PoemTextDisplayer textDisplayer;
	private void SetupPage(){
		textDisplayer=new PoemTextDisplayer(Context(), new TextDisplayer.DataProvider() {
			public void Event(int i) {
			}
			
			@Override
			public void PageChanged(int newpage) {
				// This forces the title to be redrawn for the new page.
				ClearTitleBuffer();
			}

			@Override
			public int getPageCount(boolean Startnum) {
				return 1;
			}

			@Override
			public String GetPageText(int pagenum) {
				String R="";
				Cursor cr = DataManager.GetData(Context()).getParags(pagenum); 
			    // Each paragraph row is appended to the text with "\r" separators. If no rows
			    // exist, the method returns null instead of an empty string.
			    if (cr.moveToFirst()){  
			    	do{
			    		// Each row is split at "\r"; the second part, if any, is marked with "[.L.]".
			    		String[] L=cr.getString(0).split("\r");
			    		R+=L[0]+"\r";
			    		if (L.length>1)
			    			R+="[.L.]"+L[1]+"\r\r";
			    	}while (cr.moveToNext());
			    }else{
					R =null;
				}
			    cr.close();
				return R;
			}
			
			@Override
			public String[] GetTitles(int Pagenum) {
				return new String[]{"",};
			}

			@Override
			public String GetSubtitle(int Pagenum, int id) {
				return GetDb().getsubtitle(Pagenum,id);
			}
		}, Pagenum,startingword,null,true,this);
		// The padding values are set after construction, and the view is added to the full layout
		// at the full page size.
		textDisplayer.FullText=true;
		textDisplayer.TopPadding=5;
		textDisplayer.BottonPadding=5;
		AddControltoFullLayout(textDisplayer, 0, 0, PageWidth(), PageHeight());
	}
	
	public void Nightmode()
	{
		textDisplayer.ToggleNightMode();		
	}
	
	protected void onDestroy() {
		textDisplayer.Destroy();
		textDisplayer=null;
		System.gc();
		super.onDestroy();
	}
}
