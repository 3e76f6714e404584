/*
 * A search form with a text box, two radio options and a search button. StartSEarch rejects blank
 * input, shows a progress dialog, and runs GetDb().Search on a worker thread. On results it hands
 * the cursor to Sresult through a static field and opens that page with the "Ein" flag and the
 * search word. The insearch flag ignores further starts until a search finishes.
 */
package com.alvefen.Hafez;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.alvefen.Hafez.Elements.Button;
import com.alvefen.Hafez.Elements.Page;
import com.alvefen.Hafez.Elements.Radio;
import com.alvefen.Hafez.Elements.Tappable;
import com.alvefen.Hafez.Elements.TextBox;

public class Search extends Page {

	
	
	TextBox tb;
	Radio R1;
	ProgressDialog dialog;
	boolean insearch=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources are initialized before any control that draws with them is built.
		CustomResourceManager.initialize(Context());
		
		tb=new TextBox(Context(),this.GetFitImage("srch.png") , GetFitImage("srch2.png") , new TextBox.Actions() {
			
			@Override
			public void onDone(String t) {
				 StartSEarch();
			}

			@Override
			public void onchange(String newtext) {
			 
				
				
			}
			
		});
		 
	
		AddToScroll();
		this.AddToScroll(tb);
		
		int w=GetBasePageKadrNoTitle().width()-(int)(DefPadding*2);
		R1=new Radio(Context(), gr(R.string.searchein),new Tappable.Event() {
			
			@Override
			public void onchange(boolean chkd) {
			
				
			}
		} ,w , GetScrollContainer());
		AddToScroll();
		this.AddToScroll(R1);
		
		Radio R2=new Radio(Context(), gr(R.string.searchmoshabeh),new Tappable.Event() {
			
			@Override
			public void onchange(boolean chkd) {
			
				
			}
		} ,w , GetScrollContainer());
		AddToScroll();
		this.AddToScroll(R2);
		
		// R1 is the default option, and its checked state becomes the "Ein" flag.
		R1.Checked=true;
		
		
		
	 	Button B=new Button(Context(),gr(R.string.searchbutton),GetFitImage("srchbutton.png") , new View.OnClickListener() {
            public void onClick(View arg0) {
           	 			StartSEarch();
            }
			},true);
		
		AddToScroll();
		AddToScroll(B);
		
	}

	@Override
	protected void DrawBg(Canvas c) {
		 
		
		DrawBasePage(c);
		DrawTitleBar(c, new String[]{ gr(R.string.apptitle),gr(R.string.search)});
		
		super.DrawBg(c);
	}
	
	 

 
	/**
	 * Ignored while a search is running. Input that is empty after trimming only shows a prompt.
	 */
	private void StartSEarch()
	{

		if(!insearch)
			if(tb.GetText().trim().equals(""))
	    		ShowMessage("جستجو", "عبارت مورد نظر را وارد کنید", new String[]{"تایید"}, null);
    	
	    	else {
	    		insearch=true;
	    		 dialog = ProgressDialog.show(this, "جستجو" , "لطفا صبر کنید", true);
	    		 dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		 dialog.setIndeterminate(false);
	    		 dialog.setCancelable(false);
	    		 dialog.show();
	    		 // The database query runs off the UI thread; every dialog and navigation step is
	    		 // posted back to it, and does nothing once the page is destroyed.
	    		 final String text=tb.GetText();
	    		 // The text and option are captured before the thread starts, so the worker does
	    		 // not read the controls.
	    		 final boolean ein=R1.Checked;
	    		 Thread T=new Thread(new Runnable() {
					
					@Override
					public void run() {
						 
						 Cursor sr=GetDb().Search(text, ein);
							// A null cursor only dismisses the dialog, with no message to the
							// user.
							if(sr==null)
								{
								// the progress dialog is not cancelable, so close it here
								Post(new Runnable() {
										
										@Override
										public void run() {
											if(dialog==null)return;
											dialog.dismiss();
										}
									});
								insearch=false;} else
							if(!sr.moveToFirst())
							{
								sr.close();
								 Post(new Runnable() {
										
										@Override
										public void run() {
											if(dialog==null)return;
											dialog.dismiss();
											ShowMessage(gr(R.string.search), gr(R.string.nosearchresult));
										 
										}
									});
								insearch=false;
								
							}
							else
							{
								// The open cursor is handed to Sresult through its static field
								// and is not closed here.
								Sresult.cr=sr;
								Post(new Runnable() {
									
									@Override
									public void run() {
										if(dialog==null)return;
										dialog.dismiss();
										Intent I=GetIntent(Sresult.class);
										// E is 1 when R1 is checked and 0 otherwise.
										int E=0;
										if(R1.Checked)
											 E=1;
										I.putExtra("Ein", E);
										I.putExtra("SearchWord", tb.GetText());
										startActivity(I);
										insearch=false;
									}
								});
								
							}
					}
				});
	    		 T.start();
	    		 
	    	}
	}
	
	@Override
	protected void onDestroy() {
	 
		super.onDestroy();
		// Nulling dialog makes the posted callbacks return early after the page is gone.
		dialog=null;
		R1.Destroy();
		R1=null;
		tb.Destroy();
		tb=null;
	}
	
}
