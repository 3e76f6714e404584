/*
 * A page element that draws a stretched background image with an optional icon at its left edge,
 * and places a real EditText over it on the first draw. Text given before that EditText exists is
 * held in Pendingstr and applied when the EditText is created. Typing reports each change through
 * Actions.onchange. The keyboard's Done action, or a press that starts and ends on the icon,
 * reports the text through Actions.onDone.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.alvefen.Hafez.CustomResourceManager;
import com.alvefen.Hafez.GPainterManager;

public class TextBox extends PageElement {
	public static interface Actions {
		public void onchange(String newtext);

		public void onDone(String newtext);
	}

	/**
	 * Listener for text changes and for Done; may be null, and every call site checks it.
	 */
	Actions act;
	Bitmap Bg;
	String Pendingstr = null;
	Bitmap Icon = null;
	/**
	 * Drawn instead of Icon while the icon is pressed; the constructor falls back to Icon when
	 * this is null.
	 */
	Bitmap SIcon = null;
	EditText et = null;
	boolean Downicon = false;

	public TextBox(Context context, Bitmap Icon, Bitmap SIcon, Actions act) {
		super(context);
		this.act = act;
		Bg = GetFitImage("textbox.png");
		this.Icon = Icon;
		this.SIcon = SIcon;
		if (this.SIcon == null)
			this.SIcon = this.Icon;
	}

	/**
	 * Before the first onDraw there is no EditText, so the text is parked in Pendingstr and set
	 * when the EditText is created.
	 */
	public void settext(String SearchedWord) {
		if (et != null)
			et.setText(SearchedWord);
		else
			Pendingstr = SearchedWord;
	}

	/**
	 * Dereferences et, so calling this before the first onDraw or after Destroy throws
	 * NullPointerException.
	 */
	public String GetText() {
		return et.getText().toString();
	}

	@Override
	protected void onDraw(Canvas C) {
		// The EditText is built on the first draw, when getWidth and getHeight give the real size
		// it is laid out and sized from.
		if (et == null) {
			et = new EditText(getContext());
			et.setBackgroundColor(Color.TRANSPARENT);
			et.setTextColor(0xff0B0045);
			et.setTypeface(CustomResourceManager
					.GetUIFont(getContext(), Typeface.BOLD));
			et.setSingleLine();
			et.setPadding(5, 1, 5, 1);
			et.setSingleLine(true);
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
			if (Pendingstr != null)
				et.setText(Pendingstr);

			Paint P = new Paint();
			P.setTypeface(CustomResourceManager.GetUIFont(getContext(), Typeface.BOLD));
			// FitTextH sizes the paint's text to half the box height in pixels; multiplying by 160
			// / getMDpi rescales it for setTextSize, e.g. a 40 px size with getMDpi returning 320
			// becomes 20.
			GPainterManager.FitTextH(getHeight() / 2f, P);
			et.setTextSize(P.getTextSize() * (160f/CustomResourceManager.getMDpi(getContext())));
			et.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// The EditText is inset by gvI(12) on every side; with an icon its left edge moves
			// right by the icon width plus 5, and its width shrinks by the same amount.
			if (Icon != null)
				addView(et, new AbsoluteLayout.LayoutParams(getWidth()
						- gvI(24) - Icon.getWidth() - 5,
						getHeight() - gvI(24), gvI(12)
								+ Icon.getWidth() + 5, gvI(12)));
			else
				addView(et, new AbsoluteLayout.LayoutParams(getWidth()
						- gvI(24), getHeight() - gvI(24),
						gvI(12), gvI(12)));

			et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (act != null)
						act.onchange(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				public boolean onEditorAction(TextView e, int actionId,
						KeyEvent ev) {
					// Returns false so the Done action is not consumed and the default editor
					// handling still runs.
					if (actionId == EditorInfo.IME_ACTION_DONE)
						if (act != null)
							act.onDone(et.getText().toString());
					return false;
				}
			});

			et.setBackgroundColor(Color.TRANSPARENT);
			et.bringToFront();
		}

		int borderwidth = gvI(30);
		GPainterManager.DrawRect(C, Bg, borderwidth, borderwidth, borderwidth,
				borderwidth, 0, 0, getWidth(), getHeight());
		// The icon sits 3 px from the left and is centred vertically using Icon's height, also
		// when SIcon is drawn.
		if (Icon != null)
			if (Downicon)
				C.drawBitmap(SIcon, 3, (getHeight() - Icon.getHeight()) / 2,
						null);
			else
				C.drawBitmap(Icon, 3, (getHeight() - Icon.getHeight()) / 2,
						null);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A press whose x falls inside the icon's width arms the icon click.
		if (Icon != null)
			if (e.getX() < Icon.getWidth())
				Downicon = true;
		return super.onDown(e);
	}

	@Override
	public boolean onUp(MotionEvent e) {
		// Done fires only if the press began on the icon and no scroll or cancel cleared the flag
		// in between.
		if (Downicon) {
			if (act != null)
				act.onDone(et.getText().toString());
		}
		Downicon = false;
		return super.onUp(e);
	}

	@Override
	public boolean onScroll(MotionEvent p1, MotionEvent p2, float p3, float p4) {
		Downicon = false;
		return super.onScroll(p1, p2, p3, p4);
	}

	@Override
	public void onCancel() {
		Downicon = false;
		super.onCancel();
	}

	@Override
	public float getAffectiveHeight() {
		// The element's height is the background bitmap's own height, not the view's.
		return Bg.getHeight();
	}

	@Override
	public void Destroy() {
		super.Destroy();
		Pendingstr = null;
		act = null;
		Icon = null;
		SIcon = null;
		et = null;
		Bg = null;
	}
}
