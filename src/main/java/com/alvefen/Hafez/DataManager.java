/*
 * Ships a ready-made SQLite file in the app's assets, copies it byte for byte into the app's
 * database directory on first use, opens it read-write, and runs every later query against that
 * one open handle. GetData keeps a single shared instance, and GetDb copies and reopens whenever
 * the handle is still null, so all queries go through it. Most read methods return a raw Cursor
 * that the caller must close, or null when the query throws. The scalar helpers close their own
 * cursor and fall back to an empty string, 0, 1, false or null. Settings, user data, notes,
 * favourites and messages live in tables of the same file, so writes through setVal, AddNote,
 * ToggleFave or AddMessage persist there.
 */
package com.alvefen.Hafez;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alvefen.Hafez.Elements.TextElements.WordBase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class DataManager extends SQLiteOpenHelper {
	
	 
    //Setting enumerator
	public static int Setting_LastAccessPage = 1;
    public static int Setting_FontType = 2;
    public static int Setting_FontColor = 7;
    public static int Setting_TextSpped = 8;
    public static int Setting_TextMargin = 9;
    public static int Setting_Roshanmandan = 10;
    public static int Setting_Sazegaricharkhesh = 11;
    public static int Setting_AcceptNotifications = 12;   
    
    public static int Setting_FontSize = 3;
    public static int Setting_Notes = 4;
    public static int Setting_PurchaseCode = 5;  
    public static int Setting_Execount = 6;
    
    /**
     * The one shared instance, created lazily by GetData and returned by every later call.
     */
    private static DataManager Dbm = null;
     
    /**
     * Only a default: each constructor call overwrites it with the platform's database directory
     * plus a trailing slash.
     */
    private static String DB_PATH = "/data/data/com.alvefen.Hafez/databases/";
    /**
     * Serves both as the asset name read by copyDataBase and as the file name on disk, and it is
     * also the name handed to SQLiteOpenHelper.
     */
    private static String DB_NAME = "Db3";
    /**
     * The handle every query uses through GetDb. It is null until openDataBase succeeds, and
     * CheckDB sets it to null before a recopy.
     */
    private SQLiteDatabase myDataBase; 
    private final Context myContext;
     
    /**
     * The first call builds the instance, copies the asset if no openable file exists, then opens
     * it. An exception from either step is dropped, which leaves myDataBase null for GetDb to
     * retry. Later calls return the same instance and ignore the context they pass.
     */
    public static DataManager GetData(Context cont)
    {
    	if(Dbm == null)
    	{
	    	Dbm = new DataManager(cont);
	    	
	      try {
	    	  	Dbm.createDataBase();
	    	  	Dbm.openDataBase();
	         } catch (Exception err) {
	    	  	}
    		}
    	return Dbm;		
    }
    
    
    public DataManager(Context context) {     
        super(context, DB_NAME, null, 1);	 
        this.myContext = context; 
        // Writes the static DB_PATH, so checkDataBase, copyDataBase and openDataBase see the
        // resolved directory only after construction.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }	
  
    public void createDataBase() throws IOException{	 
    	// A file that opens is never replaced here, whatever its contents.
    	boolean dbExist = checkDataBase();	 
    	if(!dbExist){ 
        //By calling this method and empty database will be created into the default system path
    	//of your application so we are gonna be able to overwrite that database with our database. 
        this.getReadableDatabase();	 
        try {	 
            copyDataBase();	 
        } catch (IOException e) { 
        	// A failed copy is rethrown for GetData to catch; GetDb() then tries the copy again.
        	throw new IOException("Error copying database");	 
            } 
        }	 
    }
 
    //Check database already exist or not 
    private boolean checkDataBase(){
        // Tests for the file by opening it read-write. Any SQLiteException, whether the file is
        // missing or unreadable, counts as absent and leads to a copy.
        String myPath = DB_PATH + DB_NAME; 
        SQLiteDatabase checkDB = null; 
        try{ 
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE); 
            }catch(SQLiteException e){
                //database doesn't exist yet.
                e.getMessage();
            } 
        // The probe handle is closed at once, because openDataBase opens a handle of its own.
        if(checkDB != null){ 
            checkDB.close();
            }	 
        return checkDB != null;
    }

 
/**
* Copies your database from your local assets-folder to the just created empty database in the 
* system folder, from where it can be accessed and handled.
* This is done by transfering bytestream.
* */
private void copyDataBase() throws IOException{	 
	//Open your local db as the input stream
	InputStream myInput = myContext.getAssets().open(DB_NAME);	 
	// Path to the just created empty db
	String outFileName = DB_PATH + DB_NAME;	 
	//Open the empty db as the output stream
	OutputStream myOutput = null;
	try {
	// FileOutputStream truncates the target, so the copy replaces whatever file is already there.
	myOutput = new FileOutputStream(outFileName);	 
	//transfer bytes from the inputfile to the outputfile
	byte[] buffer = new byte[1024 * 1024];
	int length;	 
	// Copies in chunks of up to 1 MiB, and read returning -1 at the end of the stream ends the
	// loop.
	while ((length = myInput.read(buffer))>0){
	myOutput.write(buffer, 0, length); 
		}	 
	myOutput.flush();
	} finally {
	//Close the streams, also when the copy fails
	if(myOutput != null)
		myOutput.close();
	myInput.close();	 
	}
	} 
 
/**
 * Every exception is caught here. On failure myDataBase keeps its previous value, and callers
 * learn of it only through a null handle in GetDb.
 */
public void openDataBase() throws SQLiteException{	 
	//Open the database
    String myPath = DB_PATH + DB_NAME;
    try
    {
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);	 
    }
    catch(Exception ex)
    {
    	ex.hashCode();
    }
	}
@Override
public synchronized void close() { 
    	    // Closes the directly opened handle, then the helper's own handle, which the
    	    // getReadableDatabase call in createDataBase may have opened. myDataBase is not reset,
    	    // so GetDb keeps returning this handle afterwards rather than reopening.
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();
	}
/**
 * The schema comes entirely from the copied asset, so the creation and upgrade hooks do nothing,
 * and changing the version passed to the constructor does not refresh the file.
 */
@Override
public void onCreate(SQLiteDatabase db) {}
@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {} 
    
 
private SQLiteDatabase GetDb()
{
	// tries once more to copy and open the database; it stays null if that fails too
	if(myDataBase == null)
	{
		try{
				// The copy runs unconditionally here, overwriting any existing file before the
				// open.
				copyDataBase();
				openDataBase();
			}
			catch(Exception c)
			{
			
			}
	}
	return myDataBase ;
}


/**
 * Lists the direct children of code par in fehrest, each with its own child count from the grouped
 * subquery. Because of the left join, a leaf has NULL rather than 0 in that column.
 */
Cursor GetTreeChilds(String par)
{
	Cursor cursor=null;
	try
	{		
		cursor = GetDb().rawQuery("select fehrest.code,fehrest.title,f.chldcount,fehrest.row from fehrest left join\n" +
				"(select count(*) as chldcount,parent from fehrest group by parent) as f \n" +
				"on f.[parent]=fehrest.code where fehrest.parent=?", new String[]{String.valueOf(par)});	 
	}
	catch(Exception r)
	{
		r.getMessage();
	}
	return cursor;
}

/**
 * Returns the whole fehrest row whose row column equals uid.
 */
Cursor FindTreeNode(int uid)
{
	Cursor cursor=null;
	try
	{		
		cursor = GetDb().rawQuery("select * from fehrest where row="+uid, null);		
	}
	catch(Exception r)
	{
		r.getMessage();
	}
	return cursor;
}

/**
 * Cursor over the Parent column of the node with row sr, which is empty when no node matches.
 */
Cursor FindTreeParentCode(int sr)
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select Parent from fehrest where row="+sr, null);	
	}
	catch(Exception r)
	{
		r.getMessage();
	}
	return cursor;
}

/**
 * Returns the row numbers of nodes with this code, so more than one row comes back if codes
 * repeat.
 */
Cursor FindTreeuidbyCode(String sr)
{
	Cursor cursor=null;
	try{
		cursor = GetDb().rawQuery("select row from fehrest where code=?", new String[]{String.valueOf(sr)});	 
	}
	catch(Exception e)
	{ 
		e.getMessage(); 
	}	
	
	return cursor;
}
/**
 * Returns rows whose title contains word anywhere, limited to row >= sr. With no order by, the
 * order of the results is whatever SQLite produces.
 */
Cursor FindTreeNode(String word,int sr)
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select row from fehrest where title like ('%' || ? || '%') and row>="+sr, new String[]{String.valueOf(word)});		
	}
	catch(Exception r)
	{
		r.getMessage();
	}
	return cursor;
}

/**
 * All mafatih lines attached to fehrest row did, in linenum order.
 */
Cursor GetDoa(int did)  
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select * from mafatih where fehrest_row="+did+" order by linenum", null);	 
	}
	catch(Exception r)
	{
		r.getMessage();
	}
		
	return cursor;
}

/**
 * Only the values come back, ordered by key, so callers read them by position, and a missing key
 * shifts every later value.
 */
Cursor getUserData()
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select val from udata order by key", null);		
	}
	catch(Exception r)
	{
		r.getMessage();
	}
	return cursor;
}

/**
 * Changes an existing row only. Update inserts nothing, so a key that has no row stays absent.
 */
void UpdateUData(int k,String v)
{
	try{
		GetDb().execSQL("update udata set val=? where key="+k, new Object[]{String.valueOf(v)});
	}
	catch(Exception r)
	{
		r.getMessage();
	}
		
		
} 
Cursor getBookData(int bid)
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select booktxt from bookText Where bookid="+bid, null);			
	}
	catch(Exception r)
	{
		r.getMessage();
	}
	return cursor;
}
Cursor GetBooklist()
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select * from booklist", null);
	}
	catch(Exception r)
	{
		r.getMessage();
	}
	return cursor;
}

/**
 * Matches entries by weekday, by whole month (day 0), or by exact month and day. For example,
 * Weekday 5, month 9, day 13 returns the rows with weekdays=5, month 9 day 0 and month 9 day 13,
 * and distinct merges any row that meets several tests. The left join gives a NULL title when no
 * fehrest row matches key.
 */
public Cursor GetAmal(int Weekday,int month,int day)  
{
	Cursor cursor=null;
	String Q="select distinct title,Row from [Fehrest_RuzMah] left join fehrest on\n"+
			"fehrest.[Row]=[Fehrest_RuzMah].key where (weekdays = "+Weekday+") or ([month]="+month+" and [day]=0) or ([month]="+month+" and [day]="+day+")";
	try
	{
		cursor =  GetDb().rawQuery(Q, null);	
	}
	catch(Exception r)
	{
		r.getMessage();
	}
	return cursor;
}	

/**
 * Sorts by day first and month second, so day 1 of every month comes before day 2 of any month.
 */
public Cursor GetMonasebat(String Typ)  
{
	Cursor cursor=null;
	String Q="select tatil,title,month,day from Days where type=? order by day,month";
	try
	{
		cursor =  GetDb().rawQuery(Q, new String[]{String.valueOf(Typ)});	
	}
	catch(Exception r)
	{
		r.getMessage();
	}
	return cursor;
}	


/**
 * Children of par in fmn sorted by title, with an empty fourth column c that keeps the shape
 * callers read.
 */
Cursor GetFehrest(String par)  
{
	Cursor cursor=null;
	try{		
		cursor = GetDb().rawQuery("select title,key,parent,'' as c from fmn where parent=? order by title", new String[]{par});		
	}
	catch(Exception e)
	{ 
		e.getMessage(); 
	}	
	
	return cursor;
}	

/**
 * Returns an empty string when no row matches or the query fails. The finally closes the cursor
 * even on the early return.
 */
public String GetTitle(int t)
{
	try{		
		Cursor c = GetDb().rawQuery("select title from fehrest where row="+t, null);
		try {
		if(c.moveToFirst())
			return c.getString(0);
		} finally {
			c.close();
		}
	}
	catch(Exception r)
	{
		r.getMessage();
	}
	return "";	
}

/**
 * When parid is 0 it lists chapters with their section counts, and a chapter with no sections
 * still counts 1 because count(*) counts the left-join row. Otherwise it lists the titled sections
 * of chapter parid, with a constant 1 so that both shapes have three columns. langid is not used.
 */
Cursor GetList(int langid,int parid)
{
	Cursor cursor=null;
	try{		
		if(parid==0)
			cursor = GetDb().rawQuery("select Chaps.title,count(*),cid from Chaps left join Sections on Sections.[Chapid]=Chaps.[cid]\n" +"group by cid \norder by cid", null);	
		else
			cursor = GetDb().rawQuery("select title,"+1+",secid from Sections where chapid="+parid+" and not title is null order by secid", null);	
	}
	catch(Exception e)
	{ 
		e.getMessage(); 
	}	
	
	return cursor;
}
	
/**
 * Text for language l at position o, or an empty string.
 */
String getText(int l,int o)  
{
	try{
		Cursor cr = GetDb().rawQuery("select txt from titles where langid="+l+" and ord="+o, null);
		try {
		if(cr.moveToFirst())return cr.getString(0);
		} finally {
			cr.close();
		}
	}
	catch(Exception e)
	{
		e.getMessage();
	}
	return "";
}

/**
 * Returns the setting as stored text, or an empty string when the row is missing or the query
 * fails. The typed getters parse this string.
 */
public String getVal(int l) 
{
	try
	{
		Cursor cr = GetDb().rawQuery("select val from settings where setting="+l, null);
		try {
		if(cr.moveToFirst())return cr.getString(0);
		} finally {
			cr.close();
		}
	}
	catch(Exception e)
	{
		e.getMessage();
	}
	return "";
}

/**
 * An empty or non-numeric value makes parseFloat throw, which yields 0, so 0 cannot be told apart
 * from a missing setting.
 */
public float getValf(int l) 
{
	float f = 0;
	try
	{
		f = Float.parseFloat(getVal(l));
	}catch(Exception e){}
	return f;
}
/**
 * Updates only, so a setting id without a row stays missing and getVal keeps returning an empty
 * string.
 */
public void setVal(int l, String v) 
{
	try
	{
		GetDb().execSQL("update settings set val=? where setting="+l, new Object[]{String.valueOf(v)});
	}
	catch(Exception e)
	{
		e.getMessage();
	}
}



Cursor GEtBookRecords(int bookid)  
{
	Cursor cursor=null;
	try
		{cursor = GetDb().rawQuery("select title,txt,secid,pagenum from Sections where bookid="+bookid+" order by secid", null);}
	catch(Exception e)
		{e.getMessage();}
	
	return cursor;
}	
Cursor GEtBookPage(int bookid,int  pageid)  
{
	Cursor cursor=null;
	try
		{cursor = GetDb().rawQuery("select txt from Pages where bookid="+bookid+" and pagenum="+pageid+" order by pagenum", null);}
	catch(Exception e)
		{e.getMessage();}
	
	return cursor;
}	

/**
 * Finds the heading in force on a page. Section titles keyed by page number are merged with
 * chapter titles keyed by cid, and the entry with the largest key below pageid wins. Example:
 * sections at pages 3 and 10, a chapter at cid 5, pageid 8: the keys below 8 are 3 and 5, so the
 * chapter title is returned. A heading on page 8 itself is not used. The result is null if the
 * query throws.
 */
String GEtBookTitle(int bookid,int  pageid)  
{
	String s=null;
	try
	{
		String R="select title from \n" +
			"(select title,pagenum as pg from Sections where bookid="+bookid+" union select title,cid as pg from Chaps where bookid="+bookid+")\n" +
			"where pg in(\n" +
			"select max(pg) from\n" +
			"(select title,pagenum as pg from Sections where bookid="+bookid+" union select title,cid as pg from Chaps where bookid="+bookid+")\n" +
			"where pg<"+pageid+")";

		Cursor cr =GetDb().rawQuery(R, null);
		if(cr.moveToFirst())
			s=cr.getString(0);
		else
			s="";
		cr.close();
	}
	catch(Exception e)
		{e.getMessage();}
	return s;
}	

Cursor  GEtSubtitle(int  sid)  
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select txt from sub where indx="+sid, null);		 
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}	

/**
 * T selects the mode. 0 finds s as a word bounded by spaces, a trailing period or double quotes. 1
 * needs every space-separated word somewhere in txt, and 2 needs any of them. Any other T leaves
 * only the order by clause, which fails, so the method returns null.
 */
Cursor Search(String s,int T)
{
	Cursor cursor=null;
	try
	{		
		String Q="";
		List<String> args = new ArrayList<String>();
		if(T==0)
		{
			// bookid>0 applies to all three patterns.
			Q="select txt,pagenum,bookid from Pages where bookid>0 and ((txt like('% ' || ? || ' %')) or (txt like('% ' || ? || '.%')) or (txt like('%\"' || ? || '\"%')))";
			args.add(String.valueOf(s));
			args.add(String.valueOf(s));
			args.add(String.valueOf(s));
		}
		else if(T==1) //And
		{
			Q="select txt,pagenum,bookid from Pages where bookid>0  ";
			// Splits on single spaces, so two spaces in a row add an empty term whose pattern
			// matches every page.
			String[] R = s.split(" ");
			for(String W :R)
			{
				Q=Q+" and (txt like('%' || ? || '%') )";
				args.add(W);
			}			
		}
		else if(T==2) //or
		{
			// The leading 0 is a false seed that lets each term be appended as OR (...). For
			// example "a b" becomes (0 OR (..a..) OR (..b..)).
			Q="select txt,pagenum,bookid from Pages where bookid>0 and (0 ";
			String[] R = s.split(" ");
			for(String W :R)
			{
				// The terms are ORed with each other inside the parentheses, and bookid>0 still
				// applies to them all.
				Q=Q+" OR (txt like('%' || ? || '%') )";
				args.add(W);
			}			
			Q=Q+")";
		}
		
		Q=Q+" order by bookid,pagenum";
		
		cursor = GetDb().rawQuery(Q, args.toArray(new String[0]));	
		
	}
	catch(Exception e)
	{
		e.getMessage();
	}
	return cursor;
}	
	
/**
 * hc is a constant column, 1 for every book here and 0 in GetSections and GetChapters, so rows
 * from these lists can be told apart by it.
 */
Cursor Getbooks()
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select booktitle,bookid,1 as hc from books order by bookid", null);		 
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}
/**
 * bookid is not used. Only chapter filters, and untitled sections are skipped.
 */
Cursor GetSections(int chapter,int bookid)  
{
	Cursor cursor=null;
	try
	{		
		cursor = GetDb().rawQuery("select title,pagenum,0 as hc from Sections where chapid="+chapter+" and not (title is null) order by pagenum", null);
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}

/**
 * The second column is ID, not cid, although the rows are sorted by cid.
 */
Cursor GetChapters(int bookid)  
{
	Cursor cursor=null;
	try
	{		
		cursor = GetDb().rawQuery("select title,ID,"+0+" as hc from Chaps where bookid="+bookid+" order by cid", null);
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}

/**
 * The last row holds the largest cid not above pagenum.
 */
Cursor PagePreChapter(int	pagenum,int bookid)
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select title,id,cid from Chaps where bookid="+bookid+" and cid<="+pagenum+" order by cid", null);		
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}	

	
/**
 * Returns the sections up to pagenum within one chapter, the one with the largest ID among those
 * whose cid is at or below pagenum. PagePreChapter orders by cid instead, so the two pick the same
 * chapter only when ID rises with cid.
 */
Cursor PagePreSections(int pagenum,int bookid)
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select title,ID,pagenum from Sections where bookid="+bookid+" and pagenum<="+pagenum+" and chapid=(select max(ID) from Chaps where bookid="+bookid+" and cid<="+pagenum+") order by pagenum,ID", null);
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}	

/**
 * count(*) always yields a row, so 1 comes back only when the query fails, and a book without
 * pages returns 0.
 */
int GetPageCount(int bookid)
{
	try
	{
		Cursor cr = GetDb().rawQuery("select count(*) from Pages where bookid="+bookid, null);
		try {
		if(cr.moveToFirst())return cr.getInt(0);
		} finally {
			cr.close();
		}
	}
	catch(Exception e)
	{
		e.getMessage();
	}
	return 1;
}

/**
 * min() always yields one row, so the fallback 1 applies only when the query throws.
 */
int GetStartPage(int bookid)
{
	try
	{
		Cursor cr = GetDb().rawQuery("select min(pagenum) from Pages where bookid="+bookid, null);
		try {
		if(cr.moveToFirst())return cr.getInt(0);
		} finally {
			cr.close();
		}
	}
	catch(Exception e)
	{
		e.getMessage();
	}
	return 1;
}

/**
 * Concatenates the telephony device id, a digit string from Build field lengths, the Android ID,
 * the Wi-Fi MAC and the Bluetooth address. It hashes the result with MD5 into 32 uppercase hex
 * digits. A null piece adds the text "null". If any step throws, such as with a missing permission
 * or no Bluetooth adapter, the fixed string is returned instead.
 */
public String GetUI(Context c)
{
	String s = "9DDDF85AFF0A87974CE4541BD94D5F55";
	try
	{
		TelephonyManager TelephonyMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
	    String m_szImei = TelephonyMgr.getDeviceId(); // Requires READ_PHONE_STATE
	 
	    // Each of the 13 Build fields adds one digit, its length mod 10, so a 7-letter MODEL adds
	    // 7 and a 12-letter one adds 2. Together with "35" this part is 15 characters.
	    String m_szDevIDShort = "35" + 
	          (Build.BOARD.length()%10) + (Build.BRAND.length()%10) + 
	          (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + 
	          (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + 
	          (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + 
	          (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + 
	          (Build.TAGS.length()%10) + (Build.TYPE.length()%10) + 
	          (Build.USER.length()%10) ;
	 
	    // Android ID
	    String m_szAndroidID = Settings.Secure.getString(c.getContentResolver(), 
	          Settings.Secure.ANDROID_ID); 
	 
	  
	    WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
	    String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
	 
	    BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
	    String m_szBTMAC = m_BluetoothAdapter.getAddress();
	     
	    String m_szLongID = m_szImei + m_szDevIDShort 
	          + m_szAndroidID+ m_szWLANMAC + m_szBTMAC;
	    
	    // compute md5
	    MessageDigest m = MessageDigest.getInstance("MD5");
	    // Digests the first length() bytes of the default-charset encoding, which is the whole
	    // string for ASCII input.
	    m.update(m_szLongID.getBytes(),0,m_szLongID.length());
	    // get md5 bytes
	    byte p_md5Data[] = m.digest();
	    // create a hex string
	    String m_szUniqueID = new String();
	    for (int i=0;i<p_md5Data.length;i++) {
	          // Masking gives 0..255. Values up to 0xF get a leading zero, so 0x0A becomes "0a"
	          // and then "0A" after uppercasing.
	          int b =  (0xFF & p_md5Data[i]);
	          // if it is a single digit, make sure it have 0 in front (proper padding)
	          if (b <= 0xF) m_szUniqueID+="0";
	          // add number to string
	          m_szUniqueID+=Integer.toHexString(b); 
	    }
	     
	    // hex string to uppercase 
	    m_szUniqueID = m_szUniqueID.toUpperCase();

	        
	       s = m_szUniqueID; 
	    }
	    catch(Exception e)
	    {}
	    return s;
}

public Cursor getChaps() 
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select title,cid from Chaps order by cid", null);		 
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}

/**
 * Unlike GetSections, this filters by chapter id alone and keeps untitled sections.
 */
public Cursor getSections(int id) 
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select title,secid from Sections where chapid="+id+" order by secid", null);		 
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}


public Cursor getParags(int id) 
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select txt,paganum from Parags where secid="+id+" order by paganum", null);		 
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}
/**
 * Resolves section newpage to its chapter by matching Sections.chapid against Chaps.cid. It
 * returns an empty string when nothing matches and null if the query throws.
 */
public String GetChapTitle(int newpage) 
{
	String s = null;
	try
	{
		String R = "select title from Chaps where cid in(select chapid from Sections where secid=" + newpage + ")";		
		Cursor cr = GetDb().rawQuery(R, null);
		if (cr.moveToFirst())
			s = cr.getString(0);
		else
			s = "";
		cr.close();
	} 
	catch (Exception e) 
	{
		e.getMessage();
	}
	return s;
}
/**
 * Returns an empty string for an unknown secid and null if the query throws.
 */
public String GetSecTitle(int newpage) 
{
	String s = null;
	try
	{
		String R = "select title from Sections where secid=" + newpage ;		
		Cursor cr = GetDb().rawQuery(R, null);
		if (cr.moveToFirst())
			s = cr.getString(0);
		else
			s = "";
		cr.close();
	} 
	catch (Exception e) 
	{
		e.getMessage(); 
	}
	return s;
}

/**
 * A missing or non-integer setting gives 0, and "1.5" also gives 0 because parseInt rejects it.
 */
public int getVali(int id)
{
	int i = 0;
	try
	{
		String s = getVal(id);
		i = Integer.parseInt(s);		
	}
	catch(Exception e){}
	return i;
	
}
/**
 * Same rule with parseLong, so values outside the long range also give 0.
 */
public long getVall(int id)
{
	long l = 0;
	try
	{
		String s = getVal(id);
		l = Long.parseLong(s);		
	}
	catch(Exception e){}
	return l;
	
}

/**
 * When Ein is set, it matches the whole standardized phrase as a word. Otherwise each
 * space-separated word is matched as a substring and any one suffices. Matching paragraphs are
 * joined to their section and chapter, so each row is section id, section title and chapter title,
 * ordered by chapid then secid.
 */
public Cursor Search(String T,boolean Ein)
{
	Cursor cursor=null;
	try
	{
		String s=WordBase.Standardize(T);
		List<String> args = new ArrayList<String>();
		
		// normalizes Arabic kaf/yeh variants to their Persian forms
		String rpl = " replace(replace(replace(txt,'\u0643','\u06a9'),'\u0649','\u06cc'),'\u064a','\u06cc') as rtxt ";
		String q="";
		if(Ein)
		{
			// Covers s between spaces, at the end, at the start and as the whole text: for "ab",
			// the texts "x ab y", "x ab", "ab y" and "ab" match but "xab" does not. SQLite accepts
			// the rtxt alias in WHERE.
			q="select distinct paganum,secid,"+rpl+" from Parags where rtxt like ('% ' || ? || ' %')"+
					" or rtxt like('% ' || ?)"+
					" or rtxt like(? || ' %')"+
					" or rtxt like(?)";
			args.add(String.valueOf(s));
			args.add(String.valueOf(s));
			args.add(String.valueOf(s));
			args.add(String.valueOf(s));
		}
		else
		{			
			// additionally strips the diacritics
			rpl = " replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(txt,'\u0643','\u06a9'),'\u0649','\u06cc'),'\u064a','\u06cc'),'\u0652',''),'\u0651',''),'\u0650',''),'\u064f',''),'\u064e',''),'\u064d',''),'\u064c',''),'\u064b','') as rtxt ";
			String[] R = s.split(" ");
			// fp keeps the first term free of a leading or. An empty s still splits into one empty
			// term, which matches every paragraph.
			boolean fp=true;
			q="select distinct paganum,secid,"+rpl+" from Parags where ";
			for(String P : R)
			{
				if(fp)
					fp=false;
				else
					q=q+" or ";
				q=q	+" (rtxt like ('%' || ? || '%')) ";
				args.add(P);
			}
		}
		
		
		
		
		// The outer distinct is needed because one section can have several matching paragraphs.
		// The left joins keep a match whose section or chapter row is missing, with NULL titles.
		String Q="select distinct s.secid,s.title,Chaps.title as ct from\n" +
				"(select Sections.secid,Sections.title,Sections.Chapid from\n" +
				"("+q+") as P left join Sections on Sections.[Secid]=P.secid\n" +
				") as s left join Chaps on Chaps.[cid]=s.chapid order by chapid,secid";
		
		cursor = GetDb().rawQuery(Q, args.toArray(new String[0]));	
		
	}
	catch(Exception e)
	{
		e.getMessage();
	}
	return cursor;
}	

/**
 * Returns the highest m_id as text. An empty table (max is NULL), an empty value or a failed query
 * all give "0", so the result is never null.
 */
public String GetLastMessageID() 
{
	String s = null;
	try
	{
		String R = "select max(m_id) from Messages";		
		Cursor cr = GetDb().rawQuery(R, null);
		if (cr.moveToFirst()){
			s = cr.getString(0);
			if(s==null)
				s="0";
			else if(s.equals(""))
				s="0";
		}
		else
			s = "0";
		cr.close();
	} 
	catch (Exception e) 
	{
		e.getMessage(); 
		s = "0";
	}
	return s;
}

/**
 * Joins the ids of messages with m_Seen 1 into a comma list such as "3,7,9", or "0" when there are
 * none or the query fails. This is the shape SetMessageSeen(String) splits.
 */
public String GetLastMessageSeen() 
{
	String s = "";
	try
	{
		String R = "select m_id from Messages where m_Seen=1";		
		Cursor cr = GetDb().rawQuery(R, null);
		if (cr.moveToFirst())
			
		{
			do
			{
				if(!s.equals(""))s=s+",";
				s=s+cr.getString(0);				
			}while(cr.moveToNext());
			
		}
		cr.close();
		
		if(s.equals(""))
			s="0";
	}
	catch (Exception e) 
	{
		e.getMessage(); 
		s="0";
	}
	return s;
}

/**
 * Sets the listed messages to m_Seen 2, where AddMessage writes 0 and SetMessageSeen(int) writes
 * 1. One placeholder is built per id, so "3, 7" gives in (?,?) bound to "3" and "7" after
 * trimming. Exceptions are dropped.
 */
public void SetMessageSeen(String Viewed)
{
	try{
		String[] ids = Viewed.split(",");
		StringBuilder marks = new StringBuilder();
		for(int i=0;i<ids.length;i++)
		{
			if(i>0)marks.append(",");
			marks.append("?");
			ids[i]=ids[i].trim();
		}
		GetDb().execSQL("update Messages set m_Seen=2 where m_id in ("+marks+")", ids);
	}catch(Exception c){}	
}

/**
 * Deletes any message with the same id first, so the new copy starts at 0 even if the old one had
 * been seen.
 */
public void AddMessage(String Id,String Title,String Text,String Dt,String Vew)
{
	try{
		GetDb().execSQL("Delete from Messages where m_id=?", new Object[]{Id});
		GetDb().execSQL("Insert into Messages (m_Seen,m_id,m_Title,m_Text,m_Date,m_view) values (0,?,?,?,?,?)",
				new Object[]{Id, String.valueOf(Title), String.valueOf(Text), String.valueOf(Dt), Vew});
		}catch(Exception c){}	
}

/**
 * Newest id first, without the text column, which getMessages(int) adds.
 */
public Cursor getMessages()
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select m_id,m_Title,m_Seen,m_Date,m_view from Messages order by m_id desc", null);		 
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}

public Cursor getMessages(int mid)
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select m_id,m_Title,m_Seen,m_Date,m_Text,m_view from Messages where m_id ="+mid, null);		 
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;
}

/**
 * Moves only a 0 to 1, so a message at 2 is never moved back. Exceptions here are not caught.
 */
public void SetMessageSeen(int Messageid)
{
	GetDb().execSQL("Update Messages set m_Seen=1 where m_Seen=0 and m_id="+Messageid); 
}
/**
 * Pagenum is not used. The lookup goes by subid, whereas GEtSubtitle uses indx.
 */
public String getsubtitle(int Pagenum,int id)
{
	try
	{
		String R = "select txt from Sub where subid=" + id;		
		Cursor cr = GetDb().rawQuery(R, null);
		try {
		if (cr.moveToFirst())
			return cr.getString(0);		
		} finally {
			cr.close();
		}
	} 
	catch (Exception e) 
	{
		e.getMessage(); 
	}
	return "";
}
public Cursor getNotes()
{
	Cursor cursor=null;
	try
	{
		cursor = GetDb().rawQuery("select n_Text,n_id from Notes order by n_text", null);		 
	}
	catch(Exception e)
	{
		e.getMessage();
	}	
	return cursor;	
}

public CharSequence getNote(int noteid) 
{
	try
	{
		String R = "select n_text from Notes where n_id=" + noteid;		
		Cursor cr = GetDb().rawQuery(R, null);
		try {
		if (cr.moveToFirst())
			return cr.getString(0);		
		} finally {
			cr.close();
		}
	} 
	catch (Exception e) 
	{
		e.getMessage(); 
	}
	return "";
}

/**
 * Returns the first column of the first row as an int, or 0 when there is no row or the query
 * fails. ToggleFave uses it for its id lookups.
 */
public int GetNum(String R)
{
	int i = 0;
	try
	{
		Cursor cr = GetDb().rawQuery(R, null);
		if (cr.moveToFirst())i = cr.getInt(0);
		cr.close();
	}
	catch(Exception e)
	{
		e.getMessage(); 
	}
	return i;
}

public int AddNote(int noteid,String  N)
{
	String R = "";
	// noteid 0 means a new note. The id starts at 1 and becomes max(n_id)+1 when the query returns
	// a row, so ids 1 to 4 give 5.
	if(noteid==0)
	{
		noteid=1;
		try
		{
			String R2 = "select max(n_id) from Notes";		
			Cursor cr = GetDb().rawQuery(R2, null);
			if (cr.moveToFirst())
				noteid = cr.getInt(0)+1;			
			cr.close();
		} 
		catch (Exception e) 
		{
			e.getMessage(); 
		}
		R = "Insert into Notes (n_text,n_id) values (?," + noteid + ")";		
	}
	else
		R = "Update Notes set n_text=? where n_id=" + noteid ;

	try
	{
		GetDb().execSQL(R, new Object[]{String.valueOf(N)});		
	} 
	catch (Exception e) 
	{
		e.getMessage(); 
	}

	return noteid;
}

public Cursor getFavorites() 
{
	Cursor cursor = null;
	try 
	{
		
		// Left joins keep a favourite whose book, chapter or section is gone, with NULL titles in
		// its place.
		cursor = GetDb().rawQuery("select books.[bookname],Chaps.[title],Sections.[title] as st,f_secid from fav left join books on books.[bookid]==fav.f_bookid \n" +
								"left join Chaps on Chaps.[cid]=fav.f_chapid and Chaps.bookid=fav.f_bookid\n" + 
								"left join Sections on Sections.[Secid] =fav.f_secid and Sections.[Chapid]=fav.f_chapid order by f_bookid,f_chapid,f_secid",null);		
	} 
	catch (Exception e) 
	{
		e.getMessage(); 
	}
	return cursor;
} 

public boolean isFavorites(int sec) 
{
	boolean z = false;
	try
	{
		String R = "select count(*) from Fav where f_secid=" + sec;		
		Cursor cr = GetDb().rawQuery(R, null);
		if (cr.moveToFirst()) if(cr.getInt(0)>0)z=true;		
		cr.close();
	} 
	catch (Exception e) 
	{
		e.getMessage(); 
	}
	return z;
}
/**
 * Derives the chapter and book from the section, inserts when the section is not yet a favourite
 * and deletes otherwise, and returns the new state. An unknown section gives 0 for both ids, so
 * (0,0,sec) is stored. The existence test uses f_secid alone, while the delete matches all three
 * ids.
 */
public boolean ToggleFave(int sec) 
{
	boolean z = false;
	int chap = GetNum("select Chapid from Sections where secid=" + sec);	
	int book = GetNum("select bookid from Chaps where cid=" + chap);
	if(!isFavorites(sec))
	{
		GetDb().execSQL("insert into fav (f_bookid,f_chapid,f_secid) values (" + book + "," + chap + "," + sec + ") ");
		z=true;
	}
	else
	{
		GetDb().execSQL("delete from fav where f_secid=" + sec+" and f_bookid="+book+" and f_chapid="+chap);
		z=false;
	}
	return z;
}

/**
 * Runs caller-built SQL with no arguments and no catch, so query errors reach the caller.
 */
public Cursor GetQuery(String q) 
{
	return GetDb().rawQuery(q, null);		
}

int GetExecount() 
{
	return getVali(Setting_Execount);
}

void CheckDB()
{
	 
	try
	{	
		// If GetDb returns null this throws, and the catch ends the check without a recopy.
		Cursor cr =  GetDb().rawQuery("select count(*) from Settings",null);
		// An empty or unreadable Settings table triggers a recopy: the open database is closed
		// first, and the copy is opened in its place.
		boolean filled = cr.moveToFirst() && cr.getInt(0)>0;
		cr.close();
		if(filled)
			return;
		myDataBase.close();
		myDataBase = null;
		// The file is overwritten while no handle is open. If the open then fails, myDataBase
		// stays null and the next GetDb retries.
		copyDataBase();
		openDataBase();
	}
	catch(Exception e)
	{}
	
	
}

int getMessageCount() {
	// Counts every message, whatever its m_Seen state.
	return GetNum("select count(*) from Messages");
}

}
