/*
 * Serves the ImagesMaster table through content URIs the same way the folder provider serves
 * folders, using its own DatabaseHelper on the same database file. URIs are matched as either the
 * whole images table or one image by numeric id. Writes notify observers of the URI they were
 * called with, and query cursors register on their URI. The database opens lazily on the first
 * read or write.
 */
package com.draritro.autochangewallpaper.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class ImagesContentProvider extends ContentProvider {

private DatabaseHelper dbHelper;
	
	/**
	 * Single images are addressed by appending /<id>: .../images/5 matches URI_SINGLE_IMAGE (310),
	 * and the bare path matches URI_ALL_IMAGES (300).
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.draritro.autochangewallpaper.data.ImagesContentProvider/images");
	public static final int URI_ALL_IMAGES = 300;
	public static final int URI_SINGLE_IMAGE = 310;
	
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
    	uriMatcher.addURI("com.draritro.autochangewallpaper.data.ImagesContentProvider", "images", URI_ALL_IMAGES);
    	uriMatcher.addURI("com.draritro.autochangewallpaper.data.ImagesContentProvider", "images/#", URI_SINGLE_IMAGE);
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int type = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		switch (type) {
		case URI_SINGLE_IMAGE:
			String items = uri.getLastPathSegment();
			// The path id is always part of the clause. Without a selection only _id=5 is used;
			// otherwise the selection comes first, is joined with and, and its arguments are
			// passed through.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("ImagesMaster", "_id=" + items, null);
			} else {
				rowsDeleted = sqlDB.delete("ImagesMaster", selection + " and _id=" + items, selectionArgs);
			}
			break;
		case URI_ALL_IMAGES:
			// The whole-table form deletes whatever the selection matches; a null selection
			// removes every image row.
			rowsDeleted = sqlDB.delete("ImagesMaster", selection, selectionArgs);
			break;
		
		default:
			throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		String contentType = null;
        switch(uriMatcher.match(uri)) {
        case URI_ALL_IMAGES:
        	contentType = "vnd.android.cursor.dir/mt-images";
            break;
        case URI_SINGLE_IMAGE:
        	contentType = "vnd.android.cursor.item/mt-image";
            break;
        default:
            contentType = null;
        }
        return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = uriMatcher.match(uri);
	    SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
	    long id = 0;
	    // Only .../images inserts; posting to .../images/5 is not matched here and ends in the
	    // exception below.
	    switch (uriType) {
	    case URI_ALL_IMAGES:
	      id = sqlDB.insert("ImagesMaster", null, values);
	      break;
	    }
	    // Unknown URIs and failed inserts both end here
	    if (id <= 0) {
	      throw new SQLException("Failed to insert row into " + uri);
	    }
	    // Returns the request URI with the new row id appended, for example .../images/42.
	    Uri insertedItemUri = ContentUris.withAppendedId(uri, id);
	    getContext().getContentResolver().notifyChange(uri, null);
	    return insertedItemUri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Special sort orders mark the selection as a complete raw SQL query
		if (sortOrder != null && (sortOrder.equalsIgnoreCase("DISTINCT_AUTHOR") || sortOrder.equalsIgnoreCase("DISTINCT_CATEGORY")))
		{
			// The selection string is run as the whole statement. The URI, projection and
			// arguments are not used, and no notification URI is set.
			Cursor c = dbHelper.getReadableDatabase().rawQuery(selection, null);
			return c;
		}
		int uriType = uriMatcher.match(uri);
		
		switch(uriType) {
		case URI_ALL_IMAGES:
			qb.setTables("ImagesMaster");
			break;
		case URI_SINGLE_IMAGE:
			qb.setTables("ImagesMaster");
			// The id from the path is added to the WHERE clause and combined with any caller
			// selection, so only that image can be returned.
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
		
		
		Cursor c = qb.query(dbHelper.getReadableDatabase(), 
				projection, 
				selection, 
				selectionArgs, 
				null, 
				null, 
				sortOrder);
		
		// Lets observers of this cursor learn of the notifyChange calls made by the write methods
		// for a matching URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
		case URI_ALL_IMAGES:
			rowsUpdated  = sqlDB.update("ImagesMaster",
					values, 
					selection, 
					selectionArgs);
			break;
		case URI_SINGLE_IMAGE:
			String currentItemId = uri.getLastPathSegment();
			// The id clause comes first, then the caller's: .../images/5 with iscompleted=0 gives
			// _id=5 AND iscompleted=0.
			StringBuilder selectionBuilder = new StringBuilder("_id=" + currentItemId);
			if (!TextUtils.isEmpty(selection)) {
			    selectionBuilder.append(" AND ").append(selection);
			}
			rowsUpdated = sqlDB.update("ImagesMaster", values, selectionBuilder.toString(), selectionArgs);
			
			break;
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
		
		// Observers are notified even when no row changed, since this call does not depend on
		// rowsUpdated.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

}
