/*
 * Supplies the main menu's titles, animated logo and row actions on top of MainBase. DrawLogo
 * draws four logo layers centred on lc, slides L1 and L3 right by speed1 and speed2 each frame,
 * and moves each back to the left once it passes the page width. It returns the logo's bottom as
 * the list start. DoAction maps a row index to a page, a dialog, a share chooser or a store page.
 * LogoTouched makes a touch on L2's box act as row 0. A second back press within 3.5 seconds
 * leaves the page.
 */
package com.alvefen.Hafez;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;

public class MainPage extends MainBase {

	
	Bitmap L1,L2,L3,L4;
	float offset1,offset2,speed1,speed2;
	long lastBack =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		L1 = GetFitImage("lg1.png");
		L2 = GetFitImage("lg2.png");
		L3 = GetFitImage("lg3.png");
		L4 = GetFitImage("lg4.png");
		
		offset1 = -L1.getWidth();
		offset2 = -L3.getWidth() / 2;
		
		
		speed1 = gv(1.4f);
		speed2 = gv(1.7f);
		offset1 = 0;
		offset2 = 0;
	
		
		
		Titles = new String[] {"فهرست","تفال", "جستجو","تنظیمات" ,
				"آخرین دسترسی","یادداشت","علاقمندی ها","پیام های دریافتی" , "ارسال برای دیگران","امتیاز در کافه بازار" , "درباره"};
		
		
	}

	
	@Override
	protected void DoAction(int i) {
		switch ( i ) 
		{
		// The page lock is checked and then set before starting the activity, so a repeated tap
		// while it is locked starts nothing.
		case 0 : if ( ! isSwitchLocked() ) {
			SwitchLockPage();
		
			Intent I = new Intent(this , booktree.class);
			startActivity(I);
			
		}
		break;
		case 1 :
		{
			
			ShowMessage(gr(R.string.tafaool),gr(R.string.faalmessage), new String[]{gr(R.string.shoroefaal)} , 
					new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					
				if ( ! isSwitchLocked() ) {
					SwitchLockPage();
				
				
					
					// The random page opens at word 0 only after the user confirms in the dialog.
					int v = CustomResourceManager.GetRandom(1, 495);
					
					Intent In = GetIntent(TextPage.class);
					
					In.putExtra("FirstPagenum",  v);
					In.putExtra("startword", 0);
					startActivity(In);
				}
					
				}
				
			});
				
		
			
		}
			
			
			break;
		case 2 : SetPage(Search.class); break;
		case 3 : SetPage(Setting.class); break;
		case 4: 
			{
				// stored as page * 1000000 + word
				long la = GetDb().getVall(DataManager.Setting_LastAccessPage);
				// A stored value of 0 means that no position was saved, so a message is shown
				// instead of opening a page.
				if ( la == 0 ){
					
					ShowMessage( gr(R.string.apptitle), gr(R.string.notavailabelastaccess)); 
					
					break;
				}
				if ( ! isSwitchLocked() ) {
					SwitchLockPage();
				
					 
					// For example, 12000345 splits into page 12 and word 345.
					int pg = (int )(la / (1000000L));
					int wrd = (int )(la - 1000000 * (pg) );
					
					
					Intent In = GetIntent(TextPage.class);
					
					In.putExtra("FirstPagenum",  pg);
					In.putExtra("startword", wrd);
					startActivity(In);
				}
				
			}
			break;
			
		case 5 : 
			SetPage( Notes.class  );
			
			
			break;
		case 6 : SetPage(Favorites.class); break;
		case 7 : SetPage(Messages.class); break;
		case 8 : 
			{
		    			
		    		// The installed package file at publicSourceDir is shared as an APK stream.
		    		// The second EXTRA_SUBJECT replaces the app-name subject set above. Any
		    		// exception is only logged.
		    		try {
		            	PackageManager pm = getPackageManager();
		            	ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
		            	File srcFile = new File(ai.publicSourceDir);
		            	Intent share = new Intent();
		            	share.setAction(Intent.ACTION_SEND);
		            	share.setType("application/vnd.android.package-archive");
		            	share.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
		    
		            		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(srcFile));
		            		share.putExtra(Intent.EXTRA_SUBJECT, "publisher.example");
		            		String sAux = getResources().getString(R.string.app_name) +
		            		"\n\nhttp://publisher.example/?BookID="+getResources().getString(R.string.BookID)+"\n\n";
		            		share.putExtra(Intent.EXTRA_TEXT, sAux);
		            		
		            		
		            	    startActivity(Intent.createChooser(share, "publisher.example"));
		               	
		           		} catch (Exception e) {
		           			
		           		Log.e("ShareApp", e.getMessage());
		           		}
		    		
			}
			
			break;
		case 9 :
			
			// Setting the package sends the intent to the store app only. If that app is absent,
			// startActivity throws and a message is shown instead.
			try {
				Intent intent = new Intent(Intent.ACTION_EDIT);

				intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
				intent.setPackage("com.farsitel.bazaar");
				startActivity(intent);
			
			} catch (Exception e) {
			
				ShowMessage( "ثبت امتیاز" , "جهت ثبت امتیاز ابتدا بازار را نصب کنید." );
				
			}
			
			
		
			
			break;
		case 10 :
			SetPage(About.class);	 
		break;
		}
		
	}

	@Override
	protected float DrawLogo(Canvas canvas, Rect pageRect, float lc) {
		

		canvas.drawBitmap(L1,  offset1 + pageRect.left , lc - L1.getHeight() /2 , null);
		DrawCenter(canvas, L2, pageRect.left+pageRect.width()/2, lc);
		canvas.drawBitmap(L3,  offset2 + pageRect.left, lc - L3.getHeight() /2 , null);
		
		
		offset1+=speed1;
		offset2+=speed2;
		
		// A layer that passes the right edge restarts one width to the left of the page, so it
		// slides in again from off screen.
		if ( offset1 > pageRect.width())
			offset1 =-L1.getWidth();
		
		if ( offset2 > pageRect.width())
			offset2  = -L3.getWidth();
		
		// L4 is drawn last, over the moving layers.
		DrawCenter(canvas, L4, pageRect.left+pageRect.width()/2, lc);
		
		// The list may start half of L1's height below the logo centre.
		return lc + L1.getHeight() /2;
	}

	
	
	@Override
	public void onBackPressed() {
		
		
		// The first press, or any press more than 3500 ms after the last recorded one, only
		// records the time and shows a toast. A press within that window exits.
		long time = System.currentTimeMillis() - lastBack;
		if ( time > 3500 )
		{
			lastBack  = System.currentTimeMillis();
			ShowToast("برای خروج، دوباره کلیک نمایید.");
		}
		else {
		super.onBackPressed();
		
		}
	}
	
	
	@Override
	protected boolean LogoTouched(float x, float y, float lc, Rect pageRect) {
	
		
		// The hit box is L2's size centred on the page and on the logo centre, which MainBase
		// passes in as logotop.
		float l =( pageRect.width() - L2.getWidth() ) / 2;
		
		if ( x > pageRect.left + l  && x < pageRect.right - l && y > lc - L2.getHeight() /2 && y < lc + L2.getHeight() /2 )
				return true;
		
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		L2 = null;
		L1 = null;
		L3 = null;
		L4 = null;
}


}
