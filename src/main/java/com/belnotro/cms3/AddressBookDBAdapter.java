/*
 * Stores server and connection settings in one SQLite table and maps its rows to and from
 * ServerAddress3 objects. Each row has a recType: type 1 rows are connections, type 2 rows are
 * servers, and type 3 rows place a server in a connection, holding that server's name in the
 * address column and the connection number in idConnect. The nested helper creates the table, the
 * constructor opens it for writing, and every query reads columns by their position in COLS. The
 * name-list methods also record the largest idConnect and the next display index in fields that
 * getMaxConnectionId and getMaxIndex return, so they must run before those getters.
 */
package com.belnotro.cms3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AddressBookDBAdapter  {

	// Odczyt z bazy danych do konfiguracji
	// zarówne lokalnych jak i pilotuj¹cych serwerów!
	
	
	// CLASSNAME - nazwa klasy
    private static final String CLASSNAME = AddressBookDBAdapter.class.getSimpleName();

    
  //
    // Pola bazy danych
    //

   
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";

    /**
     * Projection used by every query. Cursor reads use these positions, from 0 for _id to 14 for
     * idConnect, so the order must stay in step with those reads and with the column order in
     * DATABASE_CREATE.
     */
    private static final String[] COLS= new String [] { 
        KEY_ROWID,
       KEY_NAME,
        "address",
        "port",
        "login",
        "password",
        "indeks"  ,   		// 6
        "inputWithSound" ,	// 7	 /long
        "cameraWithInput",	// 8	 /long
        "layout"		,	// 9	 / string
        "inputStr"		,	// 10	 / string
        "aspectRatio"	,	// 11	 / string
        "cameraAccess" ,	// 12    / long
        "recType"	   ,	// 13	
        "idConnect"      	// 14
    };	
    /**
     * Rows with exactly this name are left out of every list the getters build, but get(String)
     * and the delete methods still reach them.
     */
    public static final String DEVICE_ALERT_ENABLED_ZIP= "DAEZ99";

    private static final String TAG = "AddressBookDBAdapter";

    /** Database creation sql statement */
    private static final String DATABASE_CREATE =
        "CREATE TABLE address (_id INTEGER PRIMARY KEY, " +
        "name TEXT UNIQUE NOT NULL, "+
        "address TEXT NOT NULL,"+
        "port INTEGER,"+
        "login TEXT, "+
        "password TEXT, "+
        "indeks INTEGER,"+	//6
        "inputWithSound INTEGER, "+
        "cameraWithInput INTEGER, "+
        "layout TEXT, "+
        "inputStr TEXT, "+
        "aspectRatio TEXT,"+
        "cameraAccess INTEGER, "+
        "recType INTEGER, "+
        "idConnect INTEGER);";
    

    /** Database attributes */
    private static final String DATABASE_NAME = "CMSAddressList3";
    private static final String DATABASE_TABLE = "address";
    /**
     * Raising this makes onUpgrade drop the table on the next open, so every stored row is lost.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String KEY_INDEX="indeks";
   

    /** Database open/upgrade helper */
    private static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // The drop lets onUpgrade reuse this method. A failure in either statement is only
                // logged and not rethrown, so opening goes on.
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
                db.execSQL(DATABASE_CREATE);
            }
            catch (SQLException e) {
            	Log.e("AddressBookDBAdapter",CLASSNAME, e);
            }
        }
    
        @Override public void onOpen(SQLiteDatabase db){
        	super.onOpen(db);
	        if (db.isReadOnly()){
	        	Log.e("addressBookDBAdapter", "Baza tylko do odczytu! ");
	        }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Any version change discards all rows instead of migrating them, because onCreate
        	// rebuilds an empty table.
        	db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
            onCreate(db);
        }
    }


    
    /**
     * Shared by every method. It is opened in the constructor and set to null by cleanup, and no
     * method reopens it, so the adapter must not be used after cleanup.
     */
    private SQLiteDatabase db;
    private final DBOpenHelper dbOpenHelper; 
    /**
     * Set only by getAllServerNamesForCon, to one past the last display index it saw or assigned,
     * or 0 when the connection has no link rows.
     */
    public int max_index=0;
    /**
     * Largest idConnect seen by the last name-list call, or -1 when that call saw no row.
     */
    public int max_id_connection=-1;
    
    
    /** Constructor - takes the context to allow the database to be opened/created
     * @param context the Control context within which to work
     */
    public AddressBookDBAdapter(Context context) {
    	this.dbOpenHelper = new DBOpenHelper(context);
    	// Opens the database at once, so any table creation or upgrade runs here on the caller's
    	// thread.
    	establishDb();
    }

    private void establishDb() {
    	if(this.db == null) {
    		this.db = this.dbOpenHelper.getWritableDatabase();
    	}
    }
    
    public void cleanup() {
    	if(this.db != null) {
    		this.db.close();
    		this.db = null;
    	}
    }

    /**
     * Adds a row with every column from ca except id, which SQLite assigns as the new _id. The
     * table requires name to be non-null and not already stored, and address to be non-null.
     * SQLiteDatabase.insert reports a constraint failure by returning -1 rather than throwing.
     */
    public void insert(final ServerAddress3 ca) {
        ContentValues content = new ContentValues();
        content.put(KEY_NAME,ca.name);
        content.put("address", ca.address);
        content.put("port", ca.port);
        content.put("login",ca.login);
        content.put("password",ca.password);
        content.put("indeks",ca.index);
        content.put("inputWithSound",ca.inputWithSound);
        content.put("cameraWithInput",ca.cameraWithInput);
        content.put("layout",ca.layout);
        content.put("inputStr", ca.inputStr);
        content.put("aspectRatio",ca.cameraAspectStr);
        content.put("cameraAccess",ca.cameraAcc);
        content.put("recType", ca.recType);
        content.put("idConnect", ca.idConnect);
        db.insert(DATABASE_TABLE, null,content);
    }

    
  //** Update a ServerAddress record   */
   
    public void update(final ServerAddress3 ca) {
        // Overwrites every column of the row whose _id equals ca.id, including name, which must
        // stay unique. If no row matches, nothing changes.
        ContentValues content = new ContentValues();
        content.put(KEY_NAME,ca.name);
        content.put("address", ca.address);
        content.put("port", ca.port);
        content.put("login",ca.login);
        content.put("password",ca.password);
        content.put("indeks",ca.index);
        content.put("inputWithSound",ca.inputWithSound);
        content.put("cameraWithInput",ca.cameraWithInput);
        content.put("layout",ca.layout);
        content.put("InputStr", ca.inputStr);
        content.put("aspectRatio",ca.cameraAspectStr);
        content.put("cameraAccess",ca.cameraAcc);        
        content.put("recType", ca.recType);
        content.put("idConnect", ca.idConnect);
        db.update(DATABASE_TABLE, content, KEY_ROWID + "=" + ca.id, null);
    }

    /** update id   */
    public void update_id(long id_rek, int indx) {
        // Writes only the indeks column of row id_rek. The name-list methods use it to number rows
        // stored with indeks -1.
        ContentValues content = new ContentValues();
        content.put(KEY_INDEX,indx);
        db.update(DATABASE_TABLE, content, KEY_ROWID + "=" + id_rek, null);
    }
    
    
    
   // @ Delete a ServerAddress by id.
    public void delete(final long id) {
        db.delete(DATABASE_TABLE, KEY_ROWID + "=" + id, null);
    }

    // @ Delete a ServerAddress by its name. Nazwa usuwanego serwera, id, conenction;
    public int deleteServer(final String name, int id, int recT) {
    	// Returns the number of rows deleted. An id of -1 drops the idConnect condition, so rows
    	// with this name and recType are deleted from every connection.
    	int c = -1;
    	if (id != -1){
            c = db.delete(DATABASE_TABLE, "name=?" +" and idConnect="+ id+ " and recType = "+recT,new String[] {String.valueOf(name)});
    	}else{
        	c = db.delete(DATABASE_TABLE, "name=?" +" and recType = "+recT,new String[] {String.valueOf(name)});
        }
    	return c;
    }

    //  @ Delete a connection by its id.
    public void deleteConnection(final int id) {
        // Removes every row with this idConnect, whatever its recType.
        db.delete(DATABASE_TABLE,"idConnect="+id, null);
    }

    // @ Fetch a ServerAddress by its name. 
    public ServerAddress3 get(final String name) {
        // name is UNIQUE, so at most one row matches. The method returns null when none matches or
        // when the query throws SQLException.
        final String query = KEY_NAME + " = ?";
        Cursor c = null;
        ServerAddress3 ca = null;
        try {
            c = db.query(true, DATABASE_TABLE, COLS, query, new String[] {String.valueOf(name)}, null, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                ca = new ServerAddress3();
                ca.id = c.getLong(0);
                ca.name = c.getString(1);
               
                ca.address  = c.getString(2);
                ca.port  = c.getInt(3);
                ca.login = c.getString(4);
                ca.password = c.getString(5);
                ca.index = c.getInt(6);
                ca.inputWithSound=c.getLong(7);
                ca.cameraWithInput=c.getLong(8);
                ca.layout=c.getString(9);
                ca.inputStr=c.getString(10);
                ca.cameraAspectStr =c.getString(11);
                ca.cameraAcc=c.getLong(12);
                ca.recType = c.getInt(13);
                ca.idConnect =c.getInt(14);
            }
        }
        catch (SQLException e) {
            Log.v("AddressBookDBAdapter",CLASSNAME,e);
        }
        finally {
            if (c !=null && !c.isClosed()) {
                c.close();
            }
        }
        return ca;
    }
    
  //@  Fetch a connection record by its connection id. 
    public ServerAddress3 get(final int id) {
        // Takes the first recType 1 row with this idConnect. With no ORDER BY, SQLite decides
        // which row comes first if several match. The method returns null when none matches.
        final String query = "recType = 1 and idConnect = "+id;
        Cursor c = null;
        ServerAddress3 ca = null;
        try {
            c = db.query(true, DATABASE_TABLE, COLS, query, null, null, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                ca = new ServerAddress3();
                ca.id = c.getLong(0);
                ca.name = c.getString(1);
               
                ca.address  = c.getString(2);
                ca.port  = c.getInt(3);
                ca.login = c.getString(4);
                ca.password = c.getString(5);
                ca.index = c.getInt(6);
                ca.inputWithSound=c.getLong(7);
                ca.cameraWithInput=c.getLong(8);
                ca.layout=c.getString(9);
                ca.inputStr=c.getString(10);
                ca.cameraAspectStr =c.getString(11);
                ca.cameraAcc=c.getLong(12);
                ca.recType = c.getInt(13);
                ca.idConnect =c.getInt(14);
            }
        }
        catch (SQLException e) {
            Log.v("AddressBookDBAdapter",CLASSNAME,e);
        }
        finally {
            if (c !=null && !c.isClosed()) {
                c.close();
            }
        }
        return ca;
    }
    
   
    // Fetch all sever addresses in the Table as a List.
     public List<ServerAddress3> getAll() {
    	 
    	ServerAddress3 ca;
    	Cursor c = null;
    	final ArrayList<ServerAddress3> ret = new ArrayList<ServerAddress3>();
        
        // Returns rows of every recType sorted by name, minus the marked name. An empty table
        // gives an empty list rather than null, since the loop runs getCount times.
        try {
            // Specify null selection and selection args to retrieve all data.
            c = db.query(DATABASE_TABLE, COLS, null, null, null, null, KEY_NAME);
            final int numRows = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < numRows; i++) {
                ca = new ServerAddress3();
                ca.id = c.getLong(0);
                ca.name = c.getString(1);
              
                ca.address  = c.getString(2);
                ca.port  = c.getInt(3);
                ca.login = c.getString(4);
                ca.password = c.getString(5);
                ca.index = c.getInt(6);
                ca.inputWithSound=c.getLong(7);
                ca.cameraWithInput=c.getLong(8);
                ca.layout=c.getString(9);
                ca.inputStr=c.getString(10);
                ca.cameraAspectStr =c.getString(11);
                ca.cameraAcc=c.getLong(12);
                ca.recType = c.getInt(13);
                ca.idConnect =c.getInt(14);
                if (!ca.name.equals(DEVICE_ALERT_ENABLED_ZIP)){
            	ret.add(ca);
                }
                c.moveToNext();
            }
        }
        catch (SQLException e) {
        	Log.v("AddressBookDBAdapter",CLASSNAME,e);
        }
        finally {
            if (c !=null && !c.isClosed()) {
                c.close();
            }
        }
    	
    	return ret;
    }

    
    
    /** Get all connection parameters by connectionId
     * @return All parameters as a connection.
     */
    public ServerAddress3 getConnectionParameters(final int id) {
    	Cursor c2 = null;
    	ServerAddress3 ca = new ServerAddress3 ();
    	try {
    		// If several rows match, the one with the lowest indeks supplies the values. Only the
    		// display fields are filled in. id, name and the address fields are not set, and with
    		// no matching row none is.
    		c2 = db.query(true, DATABASE_TABLE, COLS, "recType = 1 and idConnect = "+id, null, null, null, "indeks", null);
    		 if (c2.moveToFirst()) {
             ca.inputWithSound=c2.getLong(7);
             ca.cameraWithInput=c2.getLong(8);
             ca.layout=c2.getString(9);
             ca.inputStr=c2.getString(10);
        	 ca.cameraAspectStr=c2.getString(11);
        	 }
    	}catch (SQLException e) {
		Log.v("AddressBookDBAdapter",CLASSNAME,e);
		}
		finally {
            if (c2 !=null && !c2.isClosed()) {
                c2.close();
            }
        }
    	return ca;
    }
    
   /** Get all server addresses as list. 
     * @return All connections.
     */
    public List<ServerAddress3> getServerAddress( int idI) {
    	// Builds the servers of connection idI in indeks order. Each recType 3 row supplies index,
    	// recType, idConnect, and its cameraAccess as cameraSelected. Its address names the
    	// recType 2 row that supplies id, name, the address fields and the display fields, and the
    	// address is then replaced by that server row's own address.
    	ServerAddress3 ca;
    	Cursor c1 = null;
    	Cursor c2 = null;
    	final ArrayList<ServerAddress3> ret = new ArrayList<ServerAddress3>();
    	// Reset to -1 but never raised in this method, so getMaxConnectionId returns -1 right
    	// after it.
    	this.max_id_connection=-1;
    	int numRows =0;
        try {
            c1 = db.query(true, DATABASE_TABLE, COLS, "recType = 3 and idConnect = "+idI, null, null, null, "indeks", null);
            numRows = c1.getCount();
            // at most 10 servers per connection
            if (numRows>10){
            	numRows=10;
            }
            c1.moveToFirst();
            for (int i = 0; i < numRows; i++) {
                /// dla kazdego poloczenia nalezy pobrac parametry
            	ca = new ServerAddress3();
            	ca.address=c1.getString(2);
            	ca.index=c1.getInt(6);
            	ca.cameraSelected=c1.getLong(12);
            	ca.idConnect=c1.getInt(14);
            	ca.recType=c1.getInt(13);
                // Matched by exact name. If no server row matches, the fields not copied from the
                // link row keep whatever the ServerAddress3 constructor set.
                c2 = db.query(true, DATABASE_TABLE, COLS, "recType = 2 and name = ?", new String[] {String.valueOf(ca.address)}, null, null, null, null);
                int numRows1 = c2.getCount();
                if (numRows1 >0){
                	c2.moveToFirst();
                    ca.id = c2.getLong(0);
                    ca.name = c2.getString(1);
                    ca.address  = c2.getString(2);
                    ca.port  = c2.getInt(3);
                    ca.login = c2.getString(4);
                    ca.password = c2.getString(5);
                    ca.inputWithSound=c2.getLong(7);
                    ca.cameraWithInput=c2.getLong(8);
                    ca.layout=c2.getString(9);
                    ca.inputStr=c2.getString(10);
                    ca.cameraAspectStr =c2.getString(11);
                    ca.cameraAcc=c2.getLong(12);
                   }
                // Closed on every pass because c2 is reassigned on the next one. The finally block
                // covers an exception thrown partway through a pass.
                if (c2 !=null && !c2.isClosed()) {
                    c2.close();
                }
                if (!ca.name.equals(DEVICE_ALERT_ENABLED_ZIP)){
                	ret.add(ca);
                }
                c1.moveToNext();
            }
        }
        catch (SQLException e) {
        	Log.v("AddressBookDBAdapter",CLASSNAME,e);
        }
        finally {
            if (c1 !=null && !c1.isClosed()) {
                c1.close();
            }
            if (c2 !=null && !c2.isClosed()) {
                c2.close();
            }
        }
        return ret;
    }
    /** Get all server names with index
     * @return All names.
     */
    public String[] getAllServerNamesForCon(int idI) {
    	// Slots follow cursor positions, so a skipped marked name leaves a null gap and unused
    	// slots stay null.
    	String[] ret=new String[CMS_Settings.MAX_SERVER_ADDRESSES];  // max 100 serverów;
    	Cursor c = null;
    	this.max_id_connection=-1;
    	this.max_index=0;
        try {
            // Link rows of connection idI in indeks order. Since -1 sorts before stored positive
            // values, unnumbered rows are numbered from 1 before the stored ones are read.
            c = db.query(true, DATABASE_TABLE, COLS, "recType = 3"+" and idConnect = "+idI, null, null, null, "indeks", null);
            int tmp_indeks=1;
            final int numRows = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < numRows; i++) {
            	long id_rek=c.getLong(0);
            	String str = c.getString(2);
            	final int tmp_id = c.getInt(14); // idConection
            	int ind = c.getInt(6);
            	    // Example: indeks -1, -1, 4 become 1 and 2 in the table, then 4 sets
            	    // tmp_indeks to 5, so max_index ends at 5. A stored value only moves the
            	    // counter and is never rewritten.
            	    if (ind == -1){
            		update_id(id_rek,tmp_indeks++);
            		}else{
             		tmp_indeks=ind+1;
            	}           	
            	this.max_index=tmp_indeks; // ostatni +1 
            	if (tmp_id>this.max_id_connection){
            		this.max_id_connection = tmp_id;
            	}
            	if (!str.equals(DEVICE_ALERT_ENABLED_ZIP)){
                	ret[i] = str;
                }
                c.moveToNext();
            	
            }
        }
        catch (SQLException e) {
            Log.v("AddressBookDBAdapter",CLASSNAME,e);
        }
        finally {
            if (c !=null && !c.isClosed()) {
                c.close();
            }
        }
        return ret;
    }
    /**
     * Only meaningful after getAllServerNamesForCon, because no other method changes max_index.
     */
    public int getMaxIndex(){
    	return this.max_index;
    }
    /** Get all server names
     * @return All names.
     */
    public String[] getAllServersName() {
    	// Lists recType 2 names sorted by name in a fixed array of MAX_SERVER_ADDRESSES slots,
    	// with null where a marked name was skipped or no row exists.
    	String[] ret=new String[CMS_Settings.MAX_SERVER_ADDRESSES];  // max 100 serverów;
    	Cursor c = null;
    	this.max_id_connection=-1;
        try {
        	c = db.query(true, DATABASE_TABLE, COLS, "recType = 2", null, null, null, "name", null);
            int tmp_indeks=1;
            final int numRows = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < numRows; i++) {
            	long id_rek=c.getLong(0);
            	String str = c.getString(1);
            	final int tmp_id = c.getInt(14); // idConection
            	int ind = c.getInt(6);
            	    // Rows come in name order here, so a row stored with -1 gets the number after
            	    // the previous row's indeks. For example, a row at 3 followed by one at -1
            	    // gives the second row 4, and a -1 row that comes first gets 1. Unlike
            	    // getAllServerNamesForCon, this method does not keep the counter in max_index.
            	    if (ind == -1){
            		update_id(id_rek,tmp_indeks++);
            		}else{
            		tmp_indeks=ind+1;
            	}
            	if (tmp_id>this.max_id_connection){
            		this.max_id_connection = tmp_id;
            	}
            	if (!str.equals(DEVICE_ALERT_ENABLED_ZIP)){
                	ret[i] = str;
                }
                c.moveToNext();
            }
        }
        catch (SQLException e) {
            Log.v("AddressBookDBAdapter",CLASSNAME,e);
        }
        finally {
            if (c !=null && !c.isClosed()) {
                c.close();
            }
        }
        return ret;
    }
    /** Get all connections names
     * @return All connection names.
     */
    public String[] getConnectionName() {
    	// Lists recType 1 names sorted by name, using slots and nulls as getAllServersName does,
    	// and records the largest idConnect. indeks is not renumbered here.
    	String[] ret=new String[CMS_Settings.MAX_SERVER_ADDRESSES];  // max 100 serverów;
    	Cursor c = null;
    	this.max_id_connection=-1;
        try {
            c = db.query(true, DATABASE_TABLE, COLS, "recType = 1", null, null, null, "name", null);
            final int numRows = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < numRows; i++) {
            	String str = c.getString(1);
            	final int tmp_id = c.getInt(14); // idConection
            	if (tmp_id>this.max_id_connection){
            		this.max_id_connection = tmp_id;
            	}
            	if (!str.equals(DEVICE_ALERT_ENABLED_ZIP)){
                	ret[i] = str;
                }
                c.moveToNext();
            }
        }
        catch (SQLException e) {
            Log.v("AddressBookDBAdapter",CLASSNAME,e);
        }
        finally {
            if (c !=null && !c.isClosed()) {
                c.close();
            }
        }
        return ret;
    }
    /**
     * Reflects the last of getConnectionName, getAllServersName, getAllServerNamesForCon or
     * getServerAddress to run. It is -1 initially, after getServerAddress, or when that call saw
     * no row.
     */
    public int getMaxConnectionId(){
    	return this.max_id_connection;
    }
    
    /**
     * Link rows store their name as the server name with the connection number appended, so
     * svrName srv and idCon 2 look up srv2, matching what updateAccess writes. Returns the
     * cameraAccess of the last matching row, or 0 when none matches. Because name is UNIQUE, at
     * most one row can match.
     */
    public long getAccess(String svrName, int idCon){
    	
    	Cursor c = null;
    	long ret=0;
       try {
           c = db.query(true, DATABASE_TABLE, COLS, "recType = 3 and idConnect = "+idCon+" and name = ?", new String[] {svrName+idCon}, null, null, null, null);
           final int numRows = c.getCount();
           c.moveToFirst();
           for (int i = 0; i < numRows; i++) {
           	ret = c.getLong(12);             
            c.moveToNext();
           }
       }
       catch (SQLException e) {
           Log.v("AddressBookDBAdapter",CLASSNAME,e);
       }
       finally {
           if (c !=null && !c.isClosed()) {
               c.close();
           }
       }
       return ret;
    }
    /**
     * Updates the link row's cameraAccess. When no row matched, it inserts a new recType 3 row
     * with that appended name, the bare server name as address, and idCon, leaving indeks and the
     * other columns NULL.
     */
    public void updateAccess(String svrName, int idCon, long cameraAcc) {
        ContentValues content = new ContentValues();
        content.put("cameraAccess",cameraAcc);
        int t = db.update(DATABASE_TABLE, content, "recType = 3 and name =? and idConnect = "+idCon, new String[] {svrName+idCon});
        // update returns the number of rows changed, so 0 means no link row exists yet for this
        // server and connection pair.
        if (t==0){
        	  content.put("recType", 3);
        	  content.put("name",svrName+idCon);
        	  content.put("address",svrName);
              content.put("idConnect",idCon);
        	  db.insert(DATABASE_TABLE, null,content);
        	  }
    }
    
}
