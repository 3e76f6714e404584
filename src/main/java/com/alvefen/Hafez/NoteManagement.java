/*
 * An editor page for a single note, plus static helpers that other pages call with a Context to
 * copy text to the clipboard, save it as a file, append it to the notes setting, or share it.
 * onCreate reads the "noteid" and "NewText" extras and fills an EditText from the stored note,
 * appending NewText when one is given. It then lays out a bottom bar with four icon buttons:
 * share, save to file, copy, and save to the database and close. The Title field set in onCreate
 * is read later by DrawBg. DoBack compares the editor text with the stored note to decide whether
 * to ask about saving.
 */
package com.alvefen.Hafez;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvefen.Hafez.Elements.Button;
import com.alvefen.Hafez.Elements.IconButton;
import com.alvefen.Hafez.Elements.ImageContainer;
import com.alvefen.Hafez.Elements.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteManagement extends Page {

	int noteID;
	EditText ET;
	String Title="";
	
	
	/**
	 * Uses the legacy text-only clipboard API, then confirms with a short toast using the
	 * clipboarok string.
	 */
	public static void CopyClipBoard(Context c,String selectedText)
	{
		ClipboardManager clipboard = (ClipboardManager) c.getSystemService(c.CLIPBOARD_SERVICE);
		clipboard.setText(selectedText);
				
		Toast.makeText(c, c.getResources().getString(R.string.clipboarok), Toast.LENGTH_SHORT).show();	
	}
	/**
	 * Returns the written File, or null after any exception, so callers must check for null. The
	 * name is the engapptitle string, then "Note_", then the second-resolution timestamp, so two
	 * saves within the same second share one name.
	 */
	static File SaveFile(Context c,String Text)
	{
		  SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd_HHmmss"); 
          String currentDateandTime = sdf.format(new Date());
          try
          {
		  File  Pth = new File(Environment.getExternalStorageDirectory(), "AlvefenBooks");
		  // mkdirs returns false when the folder already exists; the result is ignored, so an
		  // existing folder is reused.
		  Pth.mkdirs();
		  
		  File  Notes = new File(Pth, "Notes");
		  Notes.mkdirs();
		
		  
		  File F=new File(Notes,c.getResources().getString(R.string.engapptitle)+"Note_"+currentDateandTime+".txt");
		  FileOutputStream fOut = null;
		  try
		  {
		  // Removes a file left by a save in the same second, so the new text replaces it instead
		  // of failing or mixing.
		  if(F.exists())
			  F.delete();
		  F.createNewFile();
		  fOut = new FileOutputStream(F);
		  OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut,"utf8");
		  myOutWriter.append(Text.trim());
		  // Closing the writer flushes its buffered characters into fOut; closing only fOut could
		  // leave the file empty.
		  myOutWriter.close();
		  fOut.close();
		  
		  
		 return F;
		  }
		  catch(Resources.NotFoundException | IOException e)
		  {
			// the file stays open no longer than the failed write
			if(fOut != null)
				try { fOut.close(); } catch(IOException x) {}
		  }
          }
          catch(Exception e)
          {
        	  
          }
          // Reached after either catch block, so every failure path yields null.
          return null;
	}

	/**
	 * Appends to one shared notes setting and adds CRLF only when it already has content. For
	 * example, stored "a" plus "b" becomes "a\r\nb", while an empty setting plus "b" becomes just
	 * "b".
	 */
	public static void AddtoNote(Context c,String Text)
	{
		String Pre=DataManager.GetData(c).getVal(DataManager.Setting_Notes);
		if(!Pre.equals(""))
			Pre=Pre+"\r\n";
		DataManager.GetData(c).setVal(DataManager.Setting_Notes, Pre+Text);
	}
	/**
	 * The cast requires c to be an Activity. The chooser sends the trimmed text as text/plain with
	 * a fixed subject.
	 */
	public static void Shrae(Context c,String Text)
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "BookReader");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, Text.trim());
		
		((Activity) c).startActivity(Intent.createChooser(sharingIntent, c.getResources().getString(R.string.ShareVia)));

	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		
		// A noteid of 0 marks a new note, which selects the title below and is passed as-is to
		// AddNote when saving.
		final int noteid=GetI("noteid");
		String NewText=GetS("NewText");
		noteID=noteid;
		ET=new EditText(Context());
		ET.setBackgroundColor(Color.WHITE);
		ET.setTypeface(CustomResourceManager.GetUIFont(Context(), Typeface.ITALIC));
		ET.setTextColor(Color.BLACK);
		ET.setGravity(Gravity.RIGHT | Gravity.TOP);
		ET.setTextSize(TypedValue.COMPLEX_UNIT_PX,CustomResourceManager.SampleWidth*.9f);

		
		
		if(noteid!=0)
			Title="ویرایش یادداشت";
		else
			Title="یادداشت جدید";
		// There are three cases: with no NewText the stored note is shown; with NewText and a new
		// note only NewText is shown; with NewText and an existing note the stored text, then
		// CRLF, then NewText are shown.
		if(NewText==null || NewText.equals(""))
			ET.setText(DataManager.GetData(Context()).getNote(noteid));
		else
			if(noteid==0)
				ET.setText(NewText);
			else 
			ET.setText(DataManager.GetData(Context()).getNote(noteid)+"\r\n"+NewText);
		
		// The editor fills the page frame except the bottom gv(150), which holds the button bar.
		AddControl(ET, 0, 0, GetBasePageKadrNoTitle().width(), GetBasePageKadrNoTitle().height()-gv(150));
		
		ET.requestFocus();
		
		ImageContainer ic=new ImageContainer(Context(),this.GetFitImage("transbar.png"));
		// The translucent bar starts gv(157) above the page bottom, slightly higher than the
		// buttons at gv(150), so it sits behind them.
		AddControltoFullLayout(ic, gv(48), this.PageHeight()-gv(157), ic.getApprovedWidth(),ic.getApprovedHeight());
		
		 
		// Buttons sit bw apart starting at sx, and because iw equals bw they touch. Their left
		// edges fall at gv(80), gv(210), gv(340) and gv(470).
		float  iw=gv(130);
		float ih=gv(120);
		float sx=gv(80);
		float bw=gv(130);
		float bt=this.PageHeight()-gv(150);
		
		AddControltoFullLayout(new IconButton(Context(),GetFitImage("bi7.png"),GetFitImage("si7.png"), new View.OnClickListener() {
            public void onClick(View b) {
            	
           	 Shrae(Context(),ET.getText().toString());
            }

			}
				)
		, sx, bt, iw, ih);
		
		AddControltoFullLayout(new IconButton(Context(),GetFitImage("bi8.png"),GetFitImage("si8.png"), new View.OnClickListener() {
            public void onClick(View b) {
            	// The message depends on SaveFile's null result; on success it includes the file's
            	// absolute path.
            	File F= SaveFile(Context(),ET.getText().toString());
				if(F!=null)
				ShowMessage(gr(R.string.apptitle), gr(R.string.FileSavedAt)+"\r[.L.]"+F.getAbsolutePath());
				else
					ShowMessage(gr(R.string.apptitle), gr(R.string.NoSave));
            }

			} 
					)
					, 
			sx+bw, bt, iw, ih);
		AddControltoFullLayout(new IconButton(Context(),GetFitImage("bi9.png"),GetFitImage("si9.png"), new View.OnClickListener() {
            public void onClick(View b) {
            	
           	 CopyClipBoard(Context(),ET.getText().toString());
            }

			}
				)
				, 
		sx+2*bw, bt, iw, ih);
		AddControltoFullLayout(new IconButton(Context(),GetFitImage("bi10.png"),GetFitImage("si10.png"), new View.OnClickListener() {
            public void onClick(View b) {
            	// Saves under the field noteID, then closes the page.
            	GetDb().AddNote(noteID,ET.getText().toString());
            	ShowToast("یادداشت مورد نظر ذخیره شد");
		finish(); 
            }

			} 
			
					)
					, 
			sx+3*bw, bt, iw, ih);
		
		
		
	}

	@Override
	protected void DrawBg(Canvas c) {
		super.DrawBasePage(c);
		// The third title-bar entry is the new-or-edit title chosen in onCreate.
		DrawTitleBar(c, new String[]{gr(R.string.apptitle),gr(R.string.Noting),Title});
	}
	
	/**
	 * Returns false when the editor matches the stored note, leaving back handling to the caller.
	 * Otherwise it shows a three-choice dialog and returns true.
	 */
	@Override
	protected boolean DoBack() 
	{
		if(!ET.getText().toString().equals(GetDb().getNote(noteID)))
		 
			ShowMessage("ذخیره یادداشت", "این متن ذخیره شود ؟", new String[]{"بلی","خیر","انصراف"}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closedialog();
					// Tag 0 saves and closes the page, and tag 1 closes it without saving. Any
					// other tag, the third choice, only closes the dialog and keeps the editor
					// open.
					int t=((Button) v).tag;
					if(t==0)
					{
						
						GetDb().AddNote(noteID,ET.getText().toString());
						ShowToast("یادداشت مورد نظر ذخیره شد");
						finish();
					}
					else if(t==1)
						finish();
					
				}
			});
		else
			return false;
		return true; 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Title=null;
		ET=null;
		ET=null;
	}

}
