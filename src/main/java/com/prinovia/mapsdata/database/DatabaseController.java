/*
 * Stores map markers in a SQLite table named maps, with a generated id plus seven text columns for
 * title, description, city, latitude, longitude, category and contact number. insertMarker and
 * updateMarker copy a MyMapsDBHelper into the columns by name. getAllMarkers and getMarkerByID
 * read the columns back by position, so they depend on the column order in onCreate. Markers can
 * be fetched all at once or by id, and looked up or deleted by title. All rows are lost when the
 * constructor's version rises, because onUpgrade drops the table.
 */
package com.prinovia.mapsdata.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/* 
 * Database Controller Class 
 */
public class DatabaseController extends SQLiteOpenHelper{

	String LOGCAT = "LOG";
    public DatabaseController(Context applicationcontext) {
        super(applicationcontext, "mymapsappsland.db", null, 1);
    }
    //Creates Table
    @Override
    public void onCreate(SQLiteDatabase database) {
        // markerId is an INTEGER PRIMARY KEY, so inserts that leave it out get an id assigned;
        // latitude and longitude are kept as TEXT and turned back into doubles on read.
        String query = "CREATE TABLE maps(markerId INTEGER PRIMARY KEY, markerTitle TEXT, markerDescription TEXT, markerCity TEXT, markerLattitude TEXT, markerLongitude TEXT, markerCategory TEXT, markerContactNumber TEXT)";
        database.execSQL(query);
        Log.d(LOGCAT, "maps Created");
    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        String query = "DROP TABLE IF EXISTS maps";
        database.execSQL(query);
        onCreate(database);
    }
    
    public void insertMarker(MyMapsDBHelper queryValues) 
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("markerTitle", queryValues.getTitle());
        values.put("markerDescription", queryValues.getDescription());
        values.put("markerCity", queryValues.getCity());
        values.put("markerLattitude", queryValues.getLattitude());
        values.put("markerLongitude", queryValues.getLongitude());
        values.put("markerCategory", queryValues.getCategory());
        values.put("markerContactNumber", queryValues.getContactNumber());
        
        database.insert("maps", null, values);
        database.close();
    }
    
    /*
     * Get list of All Maps Markers
     */
    public ArrayList<MyMapsDBHelper> getAllMarkers() 
    {
    	ArrayList<MyMapsDBHelper> markers = new ArrayList<MyMapsDBHelper>();
        
        String selectQuery = "SELECT * FROM maps";
        
        SQLiteDatabase database = this.getReadableDatabase();
        
        Cursor cursor = database.rawQuery(selectQuery, null);
                
        if (cursor.moveToFirst()) {
            do {
                MyMapsDBHelper marker = new MyMapsDBHelper();
                marker.setId(Integer.parseInt(cursor.getString(0)));
                marker.setTitle(cursor.getString(1));
                marker.setDescription(cursor.getString(2));
                marker.setCity(cursor.getString(3));
                // Coordinates come back as strings and are parsed, so a stored "48.85" becomes
                // 48.85; a stored value that is not a number throws NumberFormatException out of
                // this method.
                marker.setLattitude(Double.parseDouble(cursor.getString(4)));
                marker.setLongitude(Double.parseDouble(cursor.getString(5)));
                marker.setCategory(cursor.getString(6));
                marker.setContactNumber(cursor.getString(7));
                
                markers.add(marker);
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        return markers;
    }
    
    public int updateMarker(MyMapsDBHelper myMaps)
    {
    	SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The row to change is chosen by markerId from myMaps.getId(). The returned count is 1
        // when that id exists and 0 when it does not, because the id is the primary key.
        values.put("markerTitle", myMaps.getTitle());
        values.put("markerDescription", myMaps.getDescription());
        values.put("markerCity", myMaps.getCity());
        values.put("markerLattitude", myMaps.getLattitude());
        values.put("markerLongitude", myMaps.getLongitude());
        values.put("markerCategory", myMaps.getCategory());
        values.put("markerContactNumber", myMaps.getContactNumber());
     // updating row
        return database.update("maps", values, "markerId = ?",
                new String[] { String.valueOf(myMaps.getId()) });
        
    }
    public void deleteMarker(String title)
    {
    	 Log.d(LOGCAT, "delete");
    	 SQLiteDatabase database = this.getWritableDatabase();
    	 // Titles are not unique in the schema, so every marker sharing this title is deleted; the
    	 // title goes in as a bound argument, not as part of the SQL text.
    	 String deleteQuery = "DELETE FROM maps where markerTitle=?";
         Log.d("query",deleteQuery);
         database.execSQL(deleteQuery, new Object[] { String.valueOf(title) });
    }
    public MyMapsDBHelper getMarkerByID(String id)
    {
    	// A new object is returned even when no row matches, and its fields then keep
    	// MyMapsDBHelper's defaults; because markerId is the primary key, the loop runs at most
    	// once.
    	MyMapsDBHelper marker = new MyMapsDBHelper();
    	SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM maps where markerId=?";
       
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });
                
        if (cursor.moveToFirst()) {
            do {
            	
                marker.setTitle(cursor.getString(1));
                marker.setDescription(cursor.getString(2));
                marker.setCity(cursor.getString(3));
                marker.setLattitude(Double.parseDouble(cursor.getString(4)));
                marker.setLongitude(Double.parseDouble(cursor.getString(5)));
                marker.setCategory(cursor.getString(6));
                marker.setContactNumber(cursor.getString(7));
                
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        return marker;
    }
    public String getMarkerIDByTitle(String markerTitle)
    {
    	SQLiteDatabase database = this.getReadableDatabase();
    	// Stays the empty string when no marker has this title; if several markers share it, each
    	// pass overwrites markerId, so the id of the last row the cursor yields is returned.
    	String markerId="";
        String selectQuery = "SELECT markerId FROM maps where markerTitle=?";
       
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(markerTitle) });
                
        if (cursor.moveToFirst()) {
            do {
            	
            	markerId=cursor.getString(0);
                
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        return markerId;
    }
    
}
