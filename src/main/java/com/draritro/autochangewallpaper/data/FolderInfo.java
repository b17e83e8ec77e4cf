/*
 * Maps FolderMaster rows to plain objects and back, reaching the table only through the folders
 * content provider via the application-wide context. insertFolder copies every setting into
 * ContentValues and stores the generated id on the same object. getFolder and getAllFolders walk a
 * cursor and fill a fresh object per row through the setters. updateFolder and updateLastExecution
 * change columns of one row addressed by a .../folders/<id> URI. deleteFolder also clears the
 * folder's saved preferences and its images, so folder and image data stay in step.
 */
package com.draritro.autochangewallpaper.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.draritro.autochangewallpaper.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class FolderInfo 
{
	/**
	 * Each field mirrors one FolderMaster column: yes/no settings such as enabled, blur and popup
	 * keep the int stored in their INTEGER columns, and the two date fields are held as long.
	 */
	int folderId;
	int enabled;
	String name;
	String notificationSoundUri;
	int blurRadius;
	String description;
	String days;
	int smallIcon;
	int bigIcon;
	int notification;
	int vibrate;
	int wakeUp;
	int popup;
	int blur;
	int fillType;
	int filterType;
	int startHours;
	int startMinutes;
	int endHours;
	int endMinutes;
	int occurInMinutes;
	int imageChangeOrder;
	long createdDateTime;
	String statusReason;
	long lastExecutionDateTime;
	

	
	/**
	 * Writes every column except _id so SQLite assigns the row id. It then reads that id back from
	 * the last segment of the returned URI (for example, .../folders/12 gives 12) and stores it on
	 * the passed object, which is also the return value.
	 */
	public static FolderInfo insertFolder(FolderInfo folderInfo)
	{
		try{
			ContentValues values = new ContentValues();
			values.put("bigicon",folderInfo.getBigIcon());
			values.put("createddatetime",folderInfo.getCreatedDateTime());
			values.put("lastexecutiondatetime",folderInfo.getLastExecutionDateTime());
			values.put("description",folderInfo.getDescription());
			values.put("days",folderInfo.getDays());
			values.put("endhours",folderInfo.getEndHours());
			values.put("endminutes",folderInfo.getEndMinutes());
			values.put("isenabled",folderInfo.getEnabled());
			values.put("isnotification",folderInfo.getNotification());
			values.put("ispopup",folderInfo.getPopup());
			values.put("isvibrate",folderInfo.getVibrate());
			values.put("iswakeup",folderInfo.getWakeUp());
			values.put("name",folderInfo.getName());
			values.put("isblur",folderInfo.getBlur());
			values.put("blurradius",folderInfo.getBlurRadius());
			values.put("occurinminutes",folderInfo.getOccurInMinutes());
			values.put("smallicon",folderInfo.getSmallIcon());
			values.put("starthours",folderInfo.getStartHours());
			values.put("imagechangeorder",folderInfo.getImageChangeOrder());
			values.put("startminutes",folderInfo.getStartMinutes());
			values.put("statusreason",folderInfo.getStatusReason());
			values.put("notificationsounduri",folderInfo.getNotificationSoundUri());
			values.put("filltype",folderInfo.getFillType());
			values.put("filtertype",folderInfo.getFilterType());
			// The provider throws when SQLite returns no row id, and that exception lands in the
			// catch below.
			Uri insertedFolderUri = MyApplication.appContext.getContentResolver().insert(FoldersContentProvider.CONTENT_URI, values);
			// parseId returns a long, which is narrowed to int to fit folderId.
			int id = (int) ContentUris.parseId(insertedFolderUri);
			folderInfo.setFolderId(id);
		}
		catch(Exception ex){
			// A failed insert leaves the folder id unchanged
		}
		return folderInfo;
 	}
	/**
	 * Changes only the lastexecutiondatetime column of one folder; the other columns are untouched
	 * because the ContentValues carry just that key.
	 */
	public static void updateLastExecution(long lastExecutionDate, int folderId)
	{
		ContentValues newValues = new ContentValues();

		newValues.put("lastexecutiondatetime", lastExecutionDate);
		updateFolder(newValues, folderId);
	
	}
	/**
	 * Builds the single-row URI, so folder 7 becomes .../folders/7. The provider matches it as one
	 * folder and turns the id into an _id=7 clause, so with no extra selection only that row, and
	 * only the columns named in values, change.
	 */
	public static void updateFolder(ContentValues values,int folderId)
	{
		Uri folderUri = Uri.parse(FoldersContentProvider.CONTENT_URI + "/"+ folderId);
		MyApplication.appContext.getContentResolver().update(folderUri, values, null , null);
	}
	/**
	 * Returns a fully populated object for the given id, or null when the provider finds no such
	 * row. Keep the columns read here in step with getAllFolders and insertFolder when the schema
	 * changes.
	 */
	public static FolderInfo getFolder(int folderId)
	{
		FolderInfo currentFolder = new FolderInfo();
		String[] projection = DatabaseHelper.FOLDER_COLUMNS;
		Uri item = Uri.parse(FoldersContentProvider.CONTENT_URI + "/"+ folderId);
		// The folder id travels in the URI rather than in a selection, so selection, arguments and
		// sort order are all null.
		Cursor c = MyApplication.appContext.getContentResolver().query(item, projection, null , null, null);
		// An empty cursor means there is no folder with that id; the cursor is closed before
		// returning null.
		if (c != null && !c.moveToFirst()) {
			c.close();
			return null;
		}
		
		currentFolder.setBigIcon(c.getInt(c.getColumnIndex("bigicon")));
		currentFolder.setCreatedDateTime(c.getLong(c.getColumnIndex("createddatetime")));
		currentFolder.setLastExecutionDateTime(c.getLong(c.getColumnIndex("lastexecutiondatetime")));
		currentFolder.setDays(c.getString(c.getColumnIndex("days")));
		currentFolder.setDescription(c.getString(c.getColumnIndex("description")));
		currentFolder.setEndHours(c.getInt(c.getColumnIndex("endhours")));
		currentFolder.setEndMinutes(c.getInt(c.getColumnIndex("endminutes")));
		currentFolder.setImageChangeOrder(c.getInt(c.getColumnIndex("imagechangeorder")));
		currentFolder.setFolderId(c.getInt(c.getColumnIndex("_id")));
		currentFolder.setEnabled(c.getInt(c.getColumnIndex("isenabled")));
		currentFolder.setNotification(c.getInt(c.getColumnIndex("isnotification")));
		currentFolder.setPopup(c.getInt(c.getColumnIndex("ispopup")));
		currentFolder.setBlur(c.getInt(c.getColumnIndex("isblur")));
		currentFolder.setBlurRadius(c.getInt(c.getColumnIndex("blurradius")));
		currentFolder.setVibrate(c.getInt(c.getColumnIndex("isvibrate")));
		currentFolder.setWakeUp(c.getInt(c.getColumnIndex("iswakeup")));
		currentFolder.setName(c.getString(c.getColumnIndex("name")));
		currentFolder.setOccurInMinutes(c.getInt(c.getColumnIndex("occurinminutes")));
		currentFolder.setSmallIcon(c.getInt(c.getColumnIndex("smallicon")));
		currentFolder.setStartHours(c.getInt(c.getColumnIndex("starthours")));
		currentFolder.setStartMinutes(c.getInt(c.getColumnIndex("startminutes")));
		currentFolder.setStatusReason(c.getString(c.getColumnIndex("statusreason")));
		currentFolder.setNotificationSoundUri(c.getString(c.getColumnIndex("notificationsounduri")));
		currentFolder.setFillType(c.getInt(c.getColumnIndex("filltype")));
		currentFolder.setFilterType(c.getInt(c.getColumnIndex("filtertype")));
		// Closed only after every value has been copied out, since each c.get call reads from the
		// cursor's current row.
		c.close();
		return currentFolder;	
	}
	
	/**
	 * Removes everything tied to one folder, in order: its two SharedPreferences entries keyed by
	 * id (for example, visited_images_7 and last_shown_image_7), then the FolderMaster row, then
	 * its images through WallpaperImage.deleteFolderImages.
	 */
	public static void deleteFolder(int folderId)
	{
		// commit writes each removal synchronously before the next step runs.
		MyApplication.prefs.edit().remove("visited_images_"+folderId).commit();
		MyApplication.prefs.edit().remove("last_shown_image_"+folderId).commit();
		// The row is addressed through the all-folders URI with an _id selection, so the provider
		// hands that clause straight to SQLite.
		MyApplication.appContext.getContentResolver().delete(FoldersContentProvider.CONTENT_URI,
				"_id=" + folderId,null);
		WallpaperImage.deleteFolderImages(folderId);
	}
	
	
	/**
	 * Reads every folder ordered by _id descending, so the highest id comes first, and builds one
	 * object per row.
	 */
	public static List<FolderInfo> getAllFolders() {
		List<FolderInfo> folderList = new ArrayList<FolderInfo>();
        String[] projection = DatabaseHelper.FOLDER_COLUMNS;
        Cursor c = MyApplication.appContext.getContentResolver().query(FoldersContentProvider.CONTENT_URI, projection, null, null, "_id DESC ");
        // moveToFirst returns false on an empty cursor, which skips the loop and returns an empty
        // list.
        if(c.moveToFirst()){
	      do {
	    	  FolderInfo currentFolder = new FolderInfo();
	    	  // Uses the same column-by-name copying as getFolder; any column not copied here
	    	  // stays at its Java default of 0 or null in the returned objects.
	    	  currentFolder.setBigIcon(c.getInt(c.getColumnIndex("bigicon")));
	    	  currentFolder.setCreatedDateTime(c.getLong(c.getColumnIndex("createddatetime")));
	    	  currentFolder.setLastExecutionDateTime(c.getLong(c.getColumnIndex("lastexecutiondatetime")));
	    	  currentFolder.setDays(c.getString(c.getColumnIndex("days")));
	    	  currentFolder.setDescription(c.getString(c.getColumnIndex("description")));
	    	  currentFolder.setEndHours(c.getInt(c.getColumnIndex("endhours")));
	    	  currentFolder.setEndMinutes(c.getInt(c.getColumnIndex("endminutes")));
	    	  currentFolder.setImageChangeOrder(c.getInt(c.getColumnIndex("imagechangeorder")));
	    	  currentFolder.setFolderId(c.getInt(c.getColumnIndex("_id")));
	    	  currentFolder.setEnabled(c.getInt(c.getColumnIndex("isenabled")));
	    	  currentFolder.setNotification(c.getInt(c.getColumnIndex("isnotification")));
	    	  currentFolder.setBlur(c.getInt(c.getColumnIndex("isblur")));
	    	  currentFolder.setBlurRadius(c.getInt(c.getColumnIndex("blurradius")));
	    	  currentFolder.setPopup(c.getInt(c.getColumnIndex("ispopup")));
	    	  currentFolder.setVibrate(c.getInt(c.getColumnIndex("isvibrate")));
	    	  currentFolder.setWakeUp(c.getInt(c.getColumnIndex("iswakeup")));
	    	  currentFolder.setName(c.getString(c.getColumnIndex("name")));
	    	  currentFolder.setOccurInMinutes(c.getInt(c.getColumnIndex("occurinminutes")));
	    	  currentFolder.setSmallIcon(c.getInt(c.getColumnIndex("smallicon")));
	    	  currentFolder.setStartHours(c.getInt(c.getColumnIndex("starthours")));
	    	  currentFolder.setStartMinutes(c.getInt(c.getColumnIndex("startminutes")));
	    	  currentFolder.setStatusReason(c.getString(c.getColumnIndex("statusreason")));
	    	  currentFolder.setNotificationSoundUri(c.getString(c.getColumnIndex("notificationsounduri")));
	    	  currentFolder.setFillType(c.getInt(c.getColumnIndex("filltype")));
	    	  currentFolder.setFilterType(c.getInt(c.getColumnIndex("filtertype")));
	    	  folderList.add(currentFolder);
	      } while (c.moveToNext());
		}
		// Closed after the loop, so the cursor is released whether or not any rows were read.
		c.close();
	      return folderList;
	}
	public int getBlurRadius() {
		return blurRadius;
	}
	public void setBlurRadius(int blurRadius) {
		this.blurRadius = blurRadius;
	}
	public void setCreatedDateTime(long createdDateTime) {
		this.createdDateTime = createdDateTime;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getBlur() {
		return blur;
	}
	public void setBlur(int blur) {
		this.blur = blur;
	}
	public void setLastExecutionDateTime(long lastExecutionDateTime) {
		this.lastExecutionDateTime = lastExecutionDateTime;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getImageChangeOrder() {
		return imageChangeOrder;
	}
	public void setImageChangeOrder(int imageChangeOrder) {
		this.imageChangeOrder = imageChangeOrder;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public int getWakeUp() {
		return wakeUp;
	}
	public void setWakeUp(int wakeUp) {
		this.wakeUp = wakeUp;
	}
	public void setNotificationSoundUri(String notificationSoundUri) {
		this.notificationSoundUri = notificationSoundUri;
	}
	public int getFillType() {
		return fillType;
	}
	public void setFillType(int fillType) {
		this.fillType = fillType;
	}
	
	public void setStatusReason(String statusReason) {
		this.statusReason = statusReason;
	}
	public int getFilterType() {
		return filterType;
	}
	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}
	/**
	 * Stays 0 on a new object until insertFolder or one of the read methods sets it.
	 */
	public int getFolderId() {
		return folderId;
	}
	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}
	public String getName() {
		return name;
	}
	public void setPopup(int popup) {
		this.popup = popup;
	}
	public String getDescription() {
		return description;
	}
	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}
	public String getDays() {
		return days;
	}
	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}
	public int getPopup() {
		return popup;
	}
	public void setSmallIcon(int smallIcon) {
		this.smallIcon = smallIcon;
	}
	public int getVibrate() {
		return vibrate;
	}
	public void setBigIcon(int bigIcon) {
		this.bigIcon = bigIcon;
	}
	public int getEnabled() {
		return enabled;
	}
	public void setNotification(int notification) {
		this.notification = notification;
	}
	public int getSmallIcon() {
		return smallIcon;
	}
	public void setOccurInMinutes(int occurInMinutes) {
		this.occurInMinutes = occurInMinutes;
	}
	public int getBigIcon() {
		return bigIcon;
	}
	public void setStartHours(int startHours) {
		this.startHours = startHours;
	}
	public String getNotificationSoundUri() {
		return notificationSoundUri;
	}
	public void setStartMinutes(int startMinutes) {
		this.startMinutes = startMinutes;
	}
	public int getNotification() {
		return notification;
	}
	public void setEndHours(int endHours) {
		this.endHours = endHours;
	}
	
	public int getOccurInMinutes() {
		return occurInMinutes;
	}
	public void setEndMinutes(int endMinutes) {
		this.endMinutes = endMinutes;
	}
	public int getStartHours() {
		return startHours;
	}
	public int getStartMinutes() {
		return startMinutes;
	}
	public int getEndHours() {
		return endHours;
	}
	public int getEndMinutes() {
		return endMinutes;
	}
	public String getStatusReason() {
		return statusReason;
	}
	public long getCreatedDateTime() {
		return createdDateTime;
	}
	public long getLastExecutionDateTime() {
		return lastExecutionDateTime;
	}
}
