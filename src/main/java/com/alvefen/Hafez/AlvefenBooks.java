/*
 * Entry activity that checks the database, increments the stored run count, schedules the alarm
 * and locks portrait orientation. It then opens Messages if the intent carries a CheckMessages
 * extra, otherwise Splash, and finishes itself.
 */
package com.alvefen.Hafez;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.alvefen.Hafez.Elements.Page;

public class AlvefenBooks extends Page
{
	public static Class ProPagation=null;
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        GetDb().CheckDB();
        
        int n=GetDb().getVali(DataManager.Setting_Execount);
        // The count is stored as text, so a stored 4 is written back as "5".
        GetDb().setVal(DataManager.Setting_Execount, (n+1)+"");
        
        Alarm.CreateAlaram(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getIntent().hasExtra("CheckMessages"))
        	SetPage(Messages.class);
        else
        {
	        Intent I=new Intent(this, Splash.class);
	        startActivity(I);
        }
        finish();
     
       
    }
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    
}
