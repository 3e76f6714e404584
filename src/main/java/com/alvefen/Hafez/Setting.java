/*
 * A settings screen of five combo boxes and two checkboxes. Each control starts from a value read
 * through GetDb() and writes its new value back as a string through GetDb().setVal the moment the
 * user changes it. Controls go into the scroll list in a fixed order, each after an argument-less
 * AddToScroll() call. onDestroy destroys every control and then nulls its field before the base
 * page is torn down.
 */
package com.alvefen.Hafez;

import android.graphics.Canvas;
import android.os.Bundle;

import com.alvefen.Hafez.Elements.Check;
import com.alvefen.Hafez.Elements.ComboControl;
import com.alvefen.Hafez.Elements.EventController;
import com.alvefen.Hafez.Elements.Page;
import com.alvefen.Hafez.Elements.Tappable;

public class Setting extends Page {

	ComboControl fontCombo, colorCombo, sizeCombo, speedCombo,marginCombo;
	Check roshanmandanCheck, sazegariCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CustomResourceManager.initialize(Context());		
		
		// Each control gets the page-frame width minus DefPadding on both sides.
		fontCombo = new ComboControl(Context(), GetBasePageKadrNoTitle().width() - (int) (DefPadding * 2), gr(R.string.GhalameMoton), gar(R.array.fonts), new EventController() {
			@Override
			public void OnChanged(int newstatus) {
				// The font cache is cleared before the new font index is stored.
				CustomResourceManager.ClearFont(Context());
				GetDb().setVal(DataManager.Setting_FontType, newstatus + "");
			}
		});
		// The combo's selected index is the persisted value itself, with no translation.
		fontCombo.CurSel = GetDb().getVali(DataManager.Setting_FontType);
		AddToScroll();
		AddToScroll(fontCombo);
		
		colorCombo = new ComboControl(Context(), GetBasePageKadrNoTitle().width() - (int) (DefPadding * 2), gr(R.string.RangeMoton), gar(R.array.colors), new EventController() {
			@Override
			public void OnChanged(int newstatus) {
				GetDb().setVal(DataManager.Setting_FontColor, newstatus + "");
			}
		});
		colorCombo.CurSel = GetDb().getVali(DataManager.Setting_FontColor);
		AddToScroll();
		AddToScroll(colorCombo);


		sizeCombo = new ComboControl(Context(), GetBasePageKadrNoTitle().width() - (int) (DefPadding * 2), gr(R.string.SizeMoton),gar(R.array.size), new EventController() {
			@Override
			public void OnChanged(int newstatus) {
				// This stores an actual text size, not the index. Any index outside 0–4 keeps the
				// .45 default. For example, with SampleWidth 100, choosing index 1 stores "55.0".
				float sz = CustomResourceManager.SampleWidth * .45f;
				switch (newstatus) {
				case 0:
					sz = CustomResourceManager.SampleWidth * .35f;
					break;
				case 1:
					sz = CustomResourceManager.SampleWidth * .55f;
					break;
				case 2:
					sz = CustomResourceManager.SampleWidth * .75f;
					break;
				case 3:
					sz = CustomResourceManager.SampleWidth * .95f;
					break;
				case 4:
					sz = CustomResourceManager.SampleWidth;
					break;
				}
				GetDb().setVal(DataManager.Setting_FontSize, sz + "");
			}
		});
		// This maps the stored size back to a band. 0 (nothing stored) selects index 2. Otherwise
		// the first threshold the size does not exceed wins. For example, with SampleWidth 100, a
		// stored 45 (the .45 default) is above 35 and at most 55, so index 1 is selected.
		float sz=GetDb().getValf(DataManager.Setting_FontSize);
		int CS;
		if (sz==0)
			CS=2;
		else if(sz<=CustomResourceManager.SampleWidth * .35f)
			CS=0;
		else if(sz<=CustomResourceManager.SampleWidth * .55f)
			CS=1;
		else if(sz<=CustomResourceManager.SampleWidth * .75f)
			CS=2;
		else if(sz<=CustomResourceManager.SampleWidth * .95f)
			CS=3;
		else 
			CS=4;
		sizeCombo.CurSel=CS;
		AddToScroll();
		AddToScroll(sizeCombo);

		speedCombo = new ComboControl(Context(), GetBasePageKadrNoTitle().width() - (int) (DefPadding * 2), gr(R.string.SorateHarkatMoton), gar(R.array.speeds), new EventController() {
			@Override
			public void OnChanged(int newstatus) {
				GetDb().setVal(DataManager.Setting_TextSpped, newstatus + "");
			}
		});
		speedCombo.CurSel = GetDb().getVali(DataManager.Setting_TextSpped);
		AddToScroll();
		AddToScroll(speedCombo);


		marginCombo = new ComboControl(Context(), GetBasePageKadrNoTitle().width() - (int) (DefPadding * 2), gr(R.string.hashie),gar(R.array.margins), new EventController() {
			@Override
			public void OnChanged(int newstatus) {
				GetDb().setVal(DataManager.Setting_TextMargin, newstatus + "");
			}
		});		
		marginCombo.CurSel = GetDb().getVali(DataManager.Setting_TextMargin);
		AddToScroll();
		AddToScroll(marginCombo);
		
		roshanmandanCheck = new Check(Context(), gr(R.string.roshanmandan), new Tappable.Event() {
			@Override
			public void onchange(boolean chkd) {
				// Checked is stored as "1" and unchecked as "0".
				if (chkd)
					GetDb().setVal(DataManager.Setting_Roshanmandan, "1");
				else
					GetDb().setVal(DataManager.Setting_Roshanmandan, "0");
			}
		}, GetBasePageKadrNoTitle().width() - (int) (DefPadding * 2));

		// Only a stored 1 shows as checked; any other value leaves the box unchecked.
		roshanmandanCheck.Checked = GetDb().getVali(DataManager.Setting_Roshanmandan) == 1;
		AddToScroll();
		AddToScroll(roshanmandanCheck);


		sazegariCheck = new Check(Context(), gr(R.string.sazegaribacharkhesh), new Tappable.Event() {
			@Override
			public void onchange(boolean chkd) {
				if (chkd)
					GetDb().setVal(DataManager.Setting_Sazegaricharkhesh, "1");
				else
					GetDb().setVal(DataManager.Setting_Sazegaricharkhesh, "0");
			}
		}, GetBasePageKadrNoTitle().width() - (int) (DefPadding * 2));

		sazegariCheck.Checked = GetDb().getVali(DataManager.Setting_Sazegaricharkhesh) == 1;
		AddToScroll();
		AddToScroll(sazegariCheck);
	}

	@Override
	protected void DrawBg(Canvas c) {
		DrawBasePage(c);
		DrawTitleBar(c, new String[] { gr(R.string.apptitle), gr(R.string.settings) });
		super.DrawBg(c);
	}

	
	@Override
	protected void onDestroy() {	
		// Every control is destroyed before its field is nulled, so no control outlives the page.
		fontCombo.Destroy();
		colorCombo.Destroy();
		sizeCombo.Destroy();
		speedCombo.Destroy();
		marginCombo.Destroy();
		roshanmandanCheck.Destroy();
		sazegariCheck.Destroy();
		
		fontCombo=null;
		colorCombo=null;
		sizeCombo=null;
		speedCombo=null;
		marginCombo=null;
		roshanmandanCheck=null;
		sazegariCheck=null;
		super.onDestroy();
		
	}

}
