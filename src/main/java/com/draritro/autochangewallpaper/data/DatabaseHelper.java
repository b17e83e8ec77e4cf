/*
 * Defines and creates the SQLite database shared by the folder and image providers. FolderMaster
 * holds each folder's schedule and display settings, and ImagesMaster holds images linked to a
 * folder by folderid. Each provider builds its own helper on the same database file, and the
 * column arrays serve as projections when rows are read back.
 */
package com.draritro.autochangewallpaper.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper 
{
	/**
	 * Projection for FolderMaster reads. Its order differs from the CREATE TABLE order, which is
	 * harmless because readers look columns up by name with getColumnIndex. A new column has to be
	 * added here, in onCreate, and in the code that writes and reads folders.
	 */
	public static final String[] FOLDER_COLUMNS = {
		"_id",
		"name",
		"description",
		"days",
		"isblur",
		"blurradius",
		"ispopup",
		"isvibrate",
		"iswakeup",
		"isenabled",
		"smallicon",
		"bigicon",
		"notificationsounduri",
		"isnotification",
		"occurinminutes",
		"starthours",
		"startminutes",
		"imagechangeorder",
		"endhours",
		"endminutes",
		"statusreason",
		"createddatetime",
		"filltype",
		"filtertype",
		"lastexecutiondatetime"
	};
	
	public static final String[] IMAGE_COLUMNS = {
		"_id",
		"folderid",
		"imageuri",
		"executiondatetime",
		"ischanged",
		"iscompleted",
		"comment",
		"statusreason"
	};
	Context context;
    public DatabaseHelper(Context context)
    {
        // Version 1; raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
        super(context, "randomwallpapersDB", null, 1);
        this.context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // DATE columns get numeric affinity in SQLite, so the long values written for the date
        // fields are stored as integers.
        db.execSQL("CREATE TABLE FolderMaster" 
                + "(_id INTEGER PRIMARY KEY,"
                + "name TEXT,"
                + "description TEXT,"
                + "days TEXT,"
                + "ispopup INTEGER,"
                + "isenabled INTEGER,"
                + "filltype INTEGER,"
                + "filtertype INTEGER,"
                + "isblur INTEGER,"
                + "blurradius INTEGER,"
                + "isvibrate INTEGER,"
                + "iswakeup INTEGER,"
                + "isnotification INTEGER,"
                + "occurinminutes INTEGER,"
                + "starthours INTEGER,"
                + "startminutes INTEGER,"
                + "endhours INTEGER,"
                + "smallicon INTEGER,"
                + "bigicon INTEGER,"
                + "imagechangeorder INTEGER,"
                + "createddatetime DATE,"
                + "lastexecutiondatetime DATE,"
                + "notificationsounduri TEXT,"
                + "statusreason TEXT,"
                + "endminutes INTEGER)");
        
        db.execSQL("CREATE TABLE ImagesMaster" 
                + "(_id INTEGER PRIMARY KEY,"
                + "folderid INTEGER,"
                + "iscompleted INTEGER,"
                + "comment TEXT,"
                + "imageuri TEXT," 
                + "statusreason TEXT," 
                + "executiondatetime DATE, "
                + "ischanged INTEGER )");
    }

   
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	// Any version change drops both tables and recreates them empty, so every stored folder
    	// and image row is discarded rather than migrated.
    	db.execSQL("DROP TABLE IF EXISTS " + "FolderMaster");
	    
	    db.execSQL("DROP TABLE IF EXISTS " + "ImagesMaster");
	    
	    onCreate(db);
    }   
}
