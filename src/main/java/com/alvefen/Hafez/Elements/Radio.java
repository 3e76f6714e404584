/*
 * Radio is a check row using the ch1 and ch2 images that behaves as a radio button. On change it
 * unchecks every other Radio among its container's children and forces itself checked, so tapping
 * a checked one keeps it checked.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Radio extends Tappable
{
	ViewGroup Container;
	public Radio(Context c,String T,Event E,int wid,ViewGroup cnt)
	{
		super(c, E,wid, T,"ch1.png","ch2.png");
		Container=cnt;
		
	}
	public void SetContainer(ViewGroup Container) 
	{
		this.Container = Container;
	}
	
	@Override
	protected void Dochange()
	{
		for(int i=0;i<Container.getChildCount();i++)
		{
			View c=Container.getChildAt(i);
			 if(c!=this && c instanceof Radio)
			 {
				((Radio) c).Uncheck();
			 }
		}
		
		Checked=true;
		super.Dochange();
	}
}
