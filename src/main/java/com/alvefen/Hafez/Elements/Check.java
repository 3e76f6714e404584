/*
 * Passes its title, event, width and two image names straight to Tappable.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;

public class Check extends Tappable
	{
		public Check(Context c, String T, Event E, int wid)
		{
			super(c, E, wid, T, "chk2.png", "chk1.png");
		}
	}
