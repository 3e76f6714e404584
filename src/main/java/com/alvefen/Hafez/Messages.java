/*
 * Shows an inbox of server messages as a tree and fetches new ones in the background.
 * CheckMessages runs on a worker thread. It sends a device id, run count and last-seen ids as
 * query parameters and downloads the reply with SynchDownloadData. It then pulls each record out
 * with FindField and stores it through DataManager. The page reads the stored messages through the
 * tree's DataProvider and draws each one as a MessageNode using the paints set up in SetupPaint;
 * every so many redraws it compares the stored count with the tree and reloads on a change.
 * FindField and the fetch loop share the static LastPos as a scan cursor.
 */
package com.alvefen.Hafez;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alvefen.Hafez.Elements.Node;
import com.alvefen.Hafez.Elements.Page;
import com.alvefen.Hafez.Elements.Tree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Messages extends Page
{
	/**
	 * Index where the last FindField call stopped scanning; CheckMessages reads it to start the
	 * search for the next record's Id.
	 */
	public static int LastPos=0;
	/**
	 * Cached device id; once set, GetUI returns it without reading any identifiers again.
	 */
	private static String UI;
	// Builds a device id from an MD5 of hardware identifiers; falls back to a fixed id (without caching it) on failure.
	private static String GetUI(Context c)
	{
        if (UI!=null) return UI;
        String s="A_9DDDF85AFF0A87974CE4541BD94D5F55";
        try 
        {
                TelephonyManager TelephonyMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE); 
                String m_szImei = TelephonyMgr.getDeviceId();
                // The fixed "35" is followed by 13 digits, each the last digit of one Build
                // string's length: a BOARD of length 7 adds 7, one of length 12 adds 2.
                String m_szDevIDShort = "35" + (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + (Build.TAGS.length()%10) + (Build.TYPE.length()%10) + (Build.USER.length()%10) ; 
                String m_szAndroidID = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID); 
                WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE); 
                String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
                BluetoothAdapter m_BluetoothAdapter = null; 
                m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Without Bluetooth the adapter is null, so this throws and the fallback id is
                // returned.
                String m_szBTMAC = m_BluetoothAdapter.getAddress();
                String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID+ m_szWLANMAC + m_szBTMAC; 
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
                byte p_md5Data[] = m.digest();
                String m_szUniqueID = new String();
                // Each digest byte becomes two hex digits, with a leading zero up to 0xF, so 0x0A
                // gives "0a". The 16 MD5 bytes give 32 characters, uppercased after "A_".
                for (int i=0;i<p_md5Data.length;i++) 
                {
                        int b =  (0xFF & p_md5Data[i]); 
                        if (b <= 0xF) 
                        	m_szUniqueID+="0"; 
                        m_szUniqueID+=Integer.toHexString(b); 
                } 
                UI="A_"+m_szUniqueID.toUpperCase();
                s=UI;
        }catch(Exception e){}
        return s;
	}
	
	
	/**
	 * Current inbox instance, set in onCreate and cleared in onDestroy.
	 */
	static Messages MesPage=null;
	
	Tree Tr;
	
	float NodeSpacing;
	float CircleRadius;
	float Padding;
	Bitmap icn,icn2;
	float TextHeight;
	float DateHeight;
	float ViewHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NodeSpacing=gv(20);
		CircleRadius=gv(25);
		Padding=5;
		icn=GetFitImage("messages.png");
		icn2=GetFitImage("messages2.png");
		TextHeight=gv(35);
		DateHeight=gv(28);
		ViewHeight=gv(30);
		MesPage=this;
		canelalarm(this);
		float Top=0;
		// The tree spans the page body minus DefPadding on each side; the same width is passed to
		// every MessageNode for line wrapping.
		float TreeWidth=GetBasePageKadrNoTitle().width()-DefPadding*2;
		Tr=new Tree(Context(),new Tree.DataProvider() 
		{
			
			
			@Override
			public Vector<Node> Nodes(Node Par,Tree Hnd) 
			{
				try
				{
					Vector<Node> Res=new Vector<Node>();
					Cursor C=DataManager.GetData(Context()).getMessages();
					// An empty query returns an empty list, so the tree can show EmptyMessage; any
					// exception returns null instead.
					if (!C.moveToFirst()) { C.close(); return Res; }
					while (true)
					{
						// Cursor columns are read as 0 id, 1 title, 2 seen flag (any positive
						// value means seen), 3 date, 4 view count.
						Res.add(new MessageNode(C.getInt(0), C.getString(1),C.getString(3), TreeWidth, Hnd,C.getInt(2)>0,C.getInt(4)));
						if (!C.moveToNext()) break;
				 	}
					C.close();
					
					return Res;
				}
				catch(Exception E)
				{
					return null;
				}
			}

			@Override
			public void LeafeClick(Node N) 
			{
				// The switch lock keeps a quick double tap from opening two message pages.
				if (isSwitchLocked()) return;
				SwitchLockPage();
				((MessageNode)N).Seen=true;
				
				// The node has just been marked seen in memory, so its row switches to the seen
				// icon and italic text on the next draw; the message id is passed to MessagePage
				// as the Messageid extra.
				Intent I=GetIntent(MessagePage.class);
				I.putExtra("Messageid",N.id);
								
				startActivity(I);
				
			}
		});
		Tr.EmptyMessage=gr(R.string.NoMessage);
		AddControl(Tr,DefPadding,Top, TreeWidth, GetBasePageKadrNoTitle().height()-Top);
		
	}
	
	
	int tick=0;
	@Override
	protected void DrawBg(Canvas c) 
	{
		// Counts draw calls, so the stored count is checked about once every 121 redraws rather
		// than on each frame.
		if (tick>120)
		{
			tick=0;TestReloadPage();
		}
		tick++;
		DrawBasePage(c);
		DrawTitleBar(c,new String[]{gr(R.string.apptitle),gr(R.string.Inbox)});
		
		super.DrawBg(c);
	}
	
	private void ReloadPage()
	{
		Tr.reset();
	}
	
	private void TestReloadPage()
	{
		// Any difference from the tree's root node count, up or down, resets the tree and clears
		// the pending notification.
		if (GetDb().getMessageCount()!=Tr.RootNodes)
		{
			ReloadPage();
			canelalarm(this);
		}
	}
	
	private void canelalarm(Messages page)
	{
		try
		{
			NotificationManager notifier = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification posted with the English app title as tag and id 1; any
			// failure is ignored.
			notifier.cancel(getResources().getString(R.string.engapptitle), 1);
		}
		catch(Exception E){}
	}
	
	@Override
	protected void SetupPaint(int i, Paint P) 
	{
		// MessageNode uses these indexes: 0 is italic text for seen titles, 1 bold text for unseen
		// titles, 2 the grey right-aligned date, 3 the row separator and 4 the selected-row fill.
		if (i==0)
		{
			P.setColor(Color.BLACK);
			P.setTypeface(CustomResourceManager.GetUIFont(Context(), Typeface.ITALIC));
			GPainterManager.FitTextH(TextHeight, P);
		}
		else if (i==1)
		{
			P.setColor(Color.BLACK);
			P.setTypeface(CustomResourceManager.GetUIFont(Context(), Typeface.BOLD));
			GPainterManager.FitTextH(TextHeight, P);
		}
		else if (i==2)
		{
			P.setColor(0xff6b6b6b);
			GPainterManager.FitTextH(DateHeight, P);
			P.setTextAlign(Paint.Align.RIGHT);
		}
		else if (i==3)
		{
			P.setColor(0xffdfdbd5);
		}
		else if (i==4)
		{
			P.setColor(0xff43dbf6);
			P.setStyle(Paint.Style.FILL);
		}
		else if (i==5)
		{
			P.setColor(0xfff0f643);
			P.setStyle(Paint.Style.FILL);
		}
		else if (i==6)
		{
			P.setColor(Color.BLACK);
			P.setTextAlign(Paint.Align.RIGHT);
			GPainterManager.FitTextH(gv(50), P);
		}
		else if (i==7)
		{
			P.setColor(0xaac5e8fc);
			P.setTextAlign(Paint.Align.CENTER);
		}
		else if (i==8)
		{
			P.setColor(0xff546370);
			P.setTextAlign(Paint.Align.CENTER);
			GPainterManager.FitTextH(ViewHeight, P);
		}
		
	}
	
	
	public class MessageNode extends Node
	{
		String[] Lines;
		String Date="";
		boolean Seen=false;
		String Vc="0";
		public MessageNode(int id,String Title,String Date,float width,Tree Hand,boolean Seen,int viewcount) 
		{
			super(id,false, null, Hand);
			Vc=CustomResourceManager.farsinum(viewcount+"");
			// The wrap width leaves out the tree's scroll distance, matching the text area
			// DrawContent later draws into.
			this.Seen=Seen;width=width-Hand.scrollDistnace;
			this.Date=CustomResourceManager.farsinum(Date);
				Lines=GPainterManager.SplitText(width-Padding*2, GetPaint(1),Title,gv(60)+5);
			this.Date=Date;
			// Row height is the line count times TextHeight, plus DateHeight, plus NodeSpacing
			// above and below. With TextHeight 35, DateHeight 28, NodeSpacing 20 and two lines,
			// that is 70+28+40 = 138.
			float ExtendedHeight=Lines.length*TextHeight;
			ExtendedHeight+=DateHeight;
			ExtendedHeight+=2*NodeSpacing;
			SetExtended(ExtendedHeight);
			TrimmedHeight=ExtendedHeight;
		}
		@Override
		protected void DrawContent(Canvas c, float ofy,Node Selected, float w) 
		{
			float r=w-Padding;
			if (Selected==this)
			{
				c.drawRect(0,ofy, w, ofy+GetHeight(), GetPaint(4));
			}
			// The icon sits gv(60) left of the right padding; the same gv(60), plus 5, is passed
			// to the text layout calls.
			if (Seen)
				c.drawBitmap(icn2, r-gv(60), ofy+gv(5), null);
			else	
				c.drawBitmap(icn, r-gv(60), ofy+gv(5), null);
			
			
			r-=5;
			
			
			
			if (Seen)
			{
				GPainterManager.DrawTextRightJust(c, Padding+Handler.scrollDistnace,ofy+NodeSpacing, w-Padding-Handler.scrollDistnace, GetHeight()-NodeSpacing*2-DateHeight, Lines,GetPaint(0),5+gv(60));
			}
			else
			{
				GPainterManager.DrawTextRightJust(c, Padding+Handler.scrollDistnace,ofy+NodeSpacing, w-Padding-Handler.scrollDistnace, GetHeight()-NodeSpacing*2-DateHeight, Lines,GetPaint(1),5+gv(60));
			}
			// The date is drawn right-aligned at r, which sits 5 units inside the padding, below
			// the last text line and offset within a DateHeight band by Cen.
			c.drawText(""+Date, r, ofy+NodeSpacing+Cen(GetPaint(2), DateHeight)+Lines.length*TextHeight, GetPaint(2));
			// Separator along the bottom edge of the row.
			c.drawLine(0, ofy+GetHeight(), w, ofy+GetHeight(), GetPaint(3));
			
			
			
		}
		
	}


	
	
	public interface MessageEvent
	{
		public void Added(int count);
	}
	
	
	/**
	 * Returns the whole body, or "" on a non-200 status, a missing entity or any exception, so
	 * callers never get null from it.
	 */
	public static String SynchDownloadData(Context cnt,String Url) 
	{
		
		HttpParams httpParameters = new BasicHttpParams();
	    HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
	    // Turns off Expect: 100-continue, so the request is sent without waiting for an interim
	    // server reply.
	    httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
	    HttpClient httpclient=new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(Url); 

		HttpResponse response;
		try {
		response = httpclient.execute(httpget);
		if (response.getStatusLine().getStatusCode()!=200) return "";
		    
		    HttpEntity entity = response.getEntity();
		    if (entity != null) {
		        InputStream instream = entity.getContent();
		        return convertStreamToString(instream);

		        
		    }
		} catch (Exception e) {
		e.printStackTrace();
		}
		return "";
	}
	
	 private static String convertStreamToString(InputStream is) 
	 {
	 
	        String result = "";
			try {
				BufferedReader reader = new BufferedReader( new InputStreamReader(is,"UTF-8"));
		        StringBuilder sb = new StringBuilder();
		 
		        String line = null;
		        try {
		            // Each line gets "\n" appended, so the result ends with a newline and "\r\n"
		            // endings become "\n".
		            while ((line = reader.readLine()) != null) {
		                sb.append(line + "\n");
		            }
		        } catch (IOException e) {
		            e.printStackTrace();
		        } finally {
		            try {
		                is.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		        result = sb.toString();
			} catch (UnsupportedEncodingException e) {
			return result;
			}
	        return result;
	     
	    }
	
	
	public static void CheckMessages(final Context context,final MessageEvent listener)
	{
		// All work runs on a new thread, so listener.Added is called on that thread, not on the UI
		// thread.
		Thread t=new Thread(new Runnable() {
			
			@Override
			public void run() {
				String Lastseen=DataManager.GetData(context).GetLastMessageID();
				// Without a stored last id, the server is asked for messages from id 0.
				if (Lastseen==null) Lastseen="0";
				String Viewed=DataManager.GetData(context).GetLastMessageSeen();
				int execount=DataManager.GetData(context).GetExecount();
				String versionName="0.0";
				try
				{
					versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				}
				catch(PackageManager.NameNotFoundException e){}
					
				
				// The query carries the device id, run count, BookID resource, last fetched id,
				// already-seen ids and app version, which is "0.0" if the package lookup fails.
				String Param="PhoneId="+GetUI(context)+ "&Exec="+execount+"&BookId="+context.getResources().getString(R.string.BookID)+"&LastSeenId="+Lastseen+"&SeenMessages="+Viewed + "&Version="+versionName;
				// The base address comes from the messages.base system property, with a default
				// when it is unset.
				String serverReply=SynchDownloadData(context,System.getProperty("messages.base","https://messages.example")+"/api/mobilemessage/getlastmessages?"+Param);
				try
				{
					if (serverReply!=null)
					{
						int Count=0;
						String Id,Title,Text,Date,View;
						// The seen ids are saved as sent before parsing. An empty reply, which is
						// what any download failure returns, ends the loop at once with Count 0
						// and no callback.
						DataManager.GetData(context).SetMessageSeen(Viewed);
						String S=serverReply;
						int pos=0;
						while (true)
						{
							// Each field of a record is searched from the same pos, so fields can
							// come in any order after it; an empty Id means there are no more
							// records.
							Id=FindField(S,"Id",pos).trim();
							if (Id.equals("")) break;
							Title=FindField(S,"Title",pos).trim();
							
							Text=FindField(S,"Text",pos).trim();
							// An empty title falls back to the message text.
							if (Title.trim().equals("")) Title=Text;
								
							Date=FindField(S,"PublishDate",pos).trim();
							View=FindField(S,"ViewCount",pos).trim();
							if (View==null || View.trim().equals(""))
								View="0";
								
							if (Date.trim().equals(""))
								Date="-?-";
							
							
							// Records with Id 0 are neither stored nor counted.
							if (!Id.equals("0"))
							{
								Count++;
								DataManager.GetData(context).AddMessage(Id, Title, Text, Date, View);
							}
							
							
							// LastPos holds where the last FindField scan stopped, normally the
							// end of the ViewCount value, so the next Id search starts past this
							// record.
							pos=LastPos;
							
						}
						if (Count>0 && listener!=null) listener.Added(Count);
						
					}
				}
				catch(Exception e){}
			}
		});
		t.start();
		
	}
	// Reads the value of a JSON-like field after the given position; LastPos is left at the last scanned index.
	private static String FindField(String source,String id,int start)
	{
		// Finds the quoted key, then skips one character (the colon). For {"Id":"5",...} the key
		// is at 1 and scanning starts at 6 on the opening quote. The '5' is collected, and the
		// closing quote at 8 ends the scan with LastPos 8.
		String fix="\""+id+"\"";
		String Res="";
		int pos=source.indexOf(fix,start);
		if (pos==-1) return "";
		int i=pos+fix.length()+1;
		boolean Q=false,Escaped=false;
			while (i<source.length())
			{
				LastPos=i;
				char c=source.charAt(i);
				// Escapes: \n becomes a newline, while \' and \\ become their own characters. An
				// escaped quote is kept as text and does not open or close the value.
				if (c=='\\' && !Escaped)
					Escaped=true;
				else if (c=='"' && !Escaped)
				{
					if (Q)
						break;
					else
						Q=true;
				}
				else if (c=='n' && Escaped)
				{
					Res+="\n";
					Escaped=false;
				}
				else if (c=='\'' && Escaped)
				{
					Res+="'";
					Escaped=false;
				}
				else if (c=='\\' && Escaped)
				{
					Res+="\\";
					Escaped=false;
				}
				else if ((c==','||c=='}'||c==']') && !Q)
					break;
				else
				{
					Escaped=false;
					Res+=c;
				}
				i++;
			}
		return Res;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static instance and releases the tree and both icon bitmaps.
		MesPage=null;
		Tr.Destroy();
		Tr=null;
		icn=null;
		icn2=null;
	}
	
}
