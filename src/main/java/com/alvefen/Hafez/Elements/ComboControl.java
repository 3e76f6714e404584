/*
 * Shows the current choice from a string array in a boxed field with an arrow, and opens a
 * single-choice dialog when the field is tapped. onDown sets Selected only if the touch lands
 * inside the field box that InputControl computes. onSingleTapUp opens the dialog when Selected is
 * set and the lift is also inside the box. Picking an item stores its index in CurSel and reports
 * it to the EventController. Selected switches the arrow image and text paint in ExtraPaint, and
 * Enabled false blocks input and draws the text with P4.
 */
package com.alvefen.Hafez.Elements;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.alvefen.Hafez.CustomResourceManager;
import com.alvefen.Hafez.GPainterManager;

public class ComboControl extends InputControl
{
	/**
	 * Static, so it is shared by every instance. GetList writes it and clamps it into range, and
	 * it keeps its value between calls.
	 */
	public static int matchedindex = 0;
	public int CurSel;
	public boolean Enabled = true;

	Bitmap Eb;
	Bitmap da;
	Bitmap Sda;
	boolean Selected = false;
	String[] Values;
	Paint P2;
	Paint P3;
	int Pd;
	EventController ec;
	Paint P4;

	public ComboControl(final Context C, float W, final String Title, String[] V, EventController ev)
	{
		super(C, W, Title);
		ec = ev;
		Eb = CustomResourceManager.GetFitImage(C, "textbox.png");
		da = CustomResourceManager.GetFitImage(C, "downcombo.png");
		Sda = CustomResourceManager.GetFitImage(C, "Sdowncombo.png");
		Values = V;
		P2 = new Paint();
		P2.setTypeface(CustomResourceManager.GetUIFont(C, Typeface.BOLD));
		P2.setTextAlign(Paint.Align.RIGHT);
		P2.setColor(0xFF502600);
		// Value text height is eh/1.7, so it scales with the field box set in InputControl's
		// constructor.
		GPainterManager.FitTextH(eh / 1.7f, P2);
		P2.setAntiAlias(true);

		P3 = new Paint(P2);
		P3.setColor(0xFFD6841C);

		Pd = gv(35);
		P4 = new Paint(P3);
		P4.setColor(0xFFA6A8AD);
	}

	/**
	 * Reads column 0 of every cursor row into an array, and a null or empty cursor yields the
	 * single entry "?". When several rows match, the last one wins: rows "a", "b", "a" with Match
	 * "a" leave matchedindex at 2.
	 */
	public static String[] GetList(Cursor cr, String Match)
	{
		String[] R;
		if (cr != null && cr.moveToFirst())
		{
			R = new String[cr.getCount()];
			int i = 0;
			do
			{
				R[i] = cr.getString(0);
				if (R[i].equals(Match))
					matchedindex = i;
				i++;
			} while (cr.moveToNext());
		}
		else
		{
			R = new String[]
			{ "?" };
		}

		// If no row matched, matchedindex keeps its earlier value, so it is clamped here into R's
		// range. For example, 5 with a 3-item list becomes 0.
		if (matchedindex < 0)
			matchedindex = 0;
		if (matchedindex >= R.length)
			matchedindex = 0;

		return R;
	}

	public String GetValue()
	{
		return Values[CurSel];
	}

	@Override
	protected void ExtraPaint(Canvas c)
	{
		GPainterManager.DrawRect(c, Eb, gv(25), gv(25), gv(25), gv(25), (int)el, (int)et, (int)ew, (int)eh);

		c.save();
		// The clip keeps long values inside the field box, and restore removes it again before
		// later drawing.
		c.clipRect(el, et, el + ew, et + eh, Region.Op.INTERSECT);

		if (!Enabled)
		{
			// The arrow is centred in a gv(60)-wide strip at the field's left edge. The
			// right-aligned value text ends Pd inside the right edge.
			c.drawBitmap(da, el + (gv(60) - da.getWidth()) / 2, et + (eh - da.getHeight()) / 2, null);
			c.drawText(Values[CurSel], el + ew - Pd, et + CustomResourceManager.Cen(P2, eh), P4);
		}
		else
		{
			if (Selected)
			{
				c.drawBitmap(Sda, el + (gv(60) - da.getWidth()) / 2, et + (eh - da.getHeight()) / 2, null);
				c.drawText(Values[CurSel], el + ew - Pd, et + CustomResourceManager.Cen(P2, eh), P3);
			}
			else
			{
				c.drawBitmap(da, el + (gv(60) - da.getWidth()) / 2, et + (eh - da.getHeight()) / 2, null);
				c.drawText(Values[CurSel], el + ew - Pd, et + CustomResourceManager.Cen(P2, eh), P2);
			}
		}
		c.restore();
	}

	@Override
	public boolean onDown(MotionEvent me)
	{
		if (Enabled && me.getY() > et && me.getY() < et + eh && me.getX() > el && me.getX() < el + ew)
		{
			Selected = true;
		}
		// Returns true even when the touch misses the field, unlike onSingleTapUp, which defers to
		// super for an enabled, selected field.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent me)
	{
		if (Enabled && Selected)
		{
			if (me.getY() > et && me.getY() < et + eh && me.getX() > el && me.getX() < el + ew && Selected)
			{
				OpenList();
				Selected = false;
			}
			return super.onSingleTapUp(me);
		}
		return true;
	}

	@Override
	public void onCancel()
	{
		Selected = false;
	}

	private void OpenList()
	{
		if (Enabled)
		{
			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, Values);
			AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
			ad.setTitle(Tit);
			// Passing -1 means no row starts checked, so the dialog does not mark the current
			// CurSel.
			ad.setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface d, int position)
				{
					d.dismiss();
					CurSel = position;
					if (ec != null)
						ec.OnChanged(CurSel);
				}
			});
			ad.show();
		}
	}

	public int GetValuei()
	{
		return CurSel;
	}

	/**
	 * There is no range check, so indx must be valid for cts, because ExtraPaint and GetValue
	 * index Values with CurSel.
	 */
	public void SettList(String[] cts, int indx)
	{
		CurSel = indx;
		Values = cts;
	}

	public String[] GetList()
	{
		return Values;
	}

	@Override
	public void Destroy()
	{
		Eb = null;
		da = null;
		Sda = null;
		Values = null;
		P2 = null;
		P3 = null;
		P4 = null;
		ec = null;
		super.Destroy();
	}
}
