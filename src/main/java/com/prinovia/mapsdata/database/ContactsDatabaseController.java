/*
 * Keeps name and number pairs in one SQLite table named contacts, in its own database file. The
 * helper creates the table on first open and drops and rebuilds it when the constructor's version
 * rises. Callers add one contact at a time, read every row back as MyContactsDBHelper objects,
 * empty the table or count its rows. Each method gets its own database handle from the helper, and
 * only insertContact closes it afterwards.
 */
package com.prinovia.mapsdata.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class ContactsDatabaseController extends SQLiteOpenHelper{

	String LOGCAT = "LOG";
    public ContactsDatabaseController(Context applicationcontext) {
        super(applicationcontext, "mycontacts.db", null, 1);
    }
    //Creates Table
    @Override
    public void onCreate(SQLiteDatabase database) {
        // contactId is an INTEGER PRIMARY KEY, so SQLite fills it in when insertContact leaves it
        // out; getAllContacts reads by index 0, 1 and 2 and relies on this column order.
        String query = "CREATE TABLE contacts(contactId INTEGER PRIMARY KEY, contactName TEXT, contactsNumber TEXT)";
        database.execSQL(query);
        Log.d(LOGCAT, "contacts Created");
    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        // Runs only when the constructor's version number is raised above the stored one, and
        // every stored contact is discarded before the empty table is recreated.
        String query = "DROP TABLE IF EXISTS contacts";
        database.execSQL(query);
        onCreate(database);
    }
    
    public void insertContact(MyContactsDBHelper queryValues) 
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("contactName", queryValues.getContactName());
        values.put("contactsNumber", queryValues.getContactNumber());
        database.insert("contacts", null, values);
        database.close();
    }
    
    /*
     * Get list of All contacts
     */
    public ArrayList<MyContactsDBHelper> getAllContacts() 
    {
    	ArrayList<MyContactsDBHelper> contacts = new ArrayList<MyContactsDBHelper>();
    	
        
        String selectQuery = "SELECT * FROM contacts";
        
        SQLiteDatabase database = this.getReadableDatabase();
        
        Cursor cursor = database.rawQuery(selectQuery, null);
                
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list
        // comes back; the id arrives as text, for example "7", and is parsed to the int 7.
        if (cursor.moveToFirst()) {
            do {
                MyContactsDBHelper contact = new MyContactsDBHelper();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setContactName(cursor.getString(1));
                contact.setContactNumber(cursor.getString(2));
                
                contacts.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        return contacts;
    }
    
    public void deleteAllContacts()
    {
    	try
    	{
    		String deleteAllRowsQuery = "DELETE FROM contacts";
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL(deleteAllRowsQuery);
    	}catch(Exception e){}

    }
    
    public int getContactsDBSize(){
    	int returnValue=0;
    	try
    	{
	    	// Counts by loading every row and reading the cursor's row count; the result is 0 both
	    	// for an empty table and when any exception is thrown.
	    	String countQuery = "SELECT * FROM contacts";
	        SQLiteDatabase db = this.getReadableDatabase();
	        Cursor cursor = db.rawQuery(countQuery, null);
	        returnValue = cursor.getCount();
	        cursor.close();
	        
    	}catch(Exception e){
    		returnValue=0;
    	}
        	
    	return returnValue;
        
    }
}
