/*
 * Reads and writes a folder's wallpaper image rows through the app's images content provider, and
 * picks which image to show next. Each query copies every column of a row into the matching field
 * of a new WallpaperImage. Two pickers keep their progress in shared preferences, keyed by folder
 * id. pickRandomImage stores a "~"-separated list of shown ids and skips those images until every
 * image of the folder has been picked. getNextImage stores the last shown id, so images come in
 * ascending id order and then wrap to the first.
 */
package com.draritro.autochangewallpaper.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.draritro.autochangewallpaper.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WallpaperImage {
	/**
	 * The two flags are kept as ints, matching how they are read with getInt and written back as
	 * integer column values.
	 */
	int imageId, folderId, isChanged, isCompleted;
	String comment, statusReason, imageUri;

	/**
	 * Read with getLong from the executiondatetime column, and written back unchanged by
	 * insertImage.
	 */
	long executionDateTime;

	/**
	 * Returns a random image of the folder that is not yet in its visited list, then adds that
	 * image to the list. fromDismiss is not read here.
	 */
	public static WallpaperImage pickRandomImage(int folderId, int fromDismiss) {
		String whereClause = "folderid = ? AND ";

		ArrayList<String> whereClauseArgs = new ArrayList<>();
		whereClauseArgs.add(String.valueOf(folderId));

		// Visited ids are stored like "3~7~12": every id except the newest is followed by "~".
		String visitedIDs = MyApplication.prefs.getString("visited_images_"+folderId, "");
		String finalVisitedIDs = "";
		if(visitedIDs.length() > 0) {
			String IDs[] = visitedIDs.split("~");
			// Each visited id adds one "_id != ?" term with its own argument and is copied into
			// finalVisitedIDs with a trailing "~". Empty segments from the split are skipped, so
			// they are dropped from the saved list.
			for (int i = 0; i < IDs.length; i++) {
				if (IDs[i].length() > 0) {
					whereClause += "_id != ? AND ";
					whereClauseArgs.add(IDs[i]);
					finalVisitedIDs += IDs[i] + "~";
				}
			}
		}
		// The clause starts with an AND, so this cuts the last four characters "AND ". With
		// visited ids 3 and 7 the result is "folderid = ? AND _id != ? AND _id != ? ", and with
		// none it is "folderid = ? ".
		if(whereClause.contains("AND")) {
			whereClause = whereClause.substring(0, whereClause.length()-4);
		}

		String[] whereClauseArgsArray = whereClauseArgs.toArray(new String[0]);

		List<WallpaperImage> lstImages = new ArrayList<>();
		Cursor cursor =
				MyApplication.appContext.getContentResolver().query(ImagesContentProvider.CONTENT_URI, DatabaseHelper.IMAGE_COLUMNS, whereClause, whereClauseArgsArray,
						"_id ASC");


		// No unvisited image is left. The visited list is cleared in memory and in preferences,
		// and the whole folder is queried again, so this pick starts a new round.
		if(cursor == null || cursor.getCount() == 0) {
			if (cursor != null)
				cursor.close();
			finalVisitedIDs = "";
			MyApplication.prefs.edit().remove("visited_images_"+folderId).commit();
			cursor = MyApplication.appContext.getContentResolver().query(ImagesContentProvider.CONTENT_URI, DatabaseHelper.IMAGE_COLUMNS, "folderid = ? ",
					new String[] { String.valueOf(folderId) }, "_id ASC");
		}

		// Every row of the cursor becomes a new WallpaperImage; column indexes are looked up by
		// name on each row.
		if (cursor.moveToFirst()) {
			do {
				WallpaperImage img = new WallpaperImage();
				img.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				img.setExecutionDateTime(cursor.getLong(cursor.getColumnIndex("executiondatetime")));
				img.setFolderId(cursor.getInt(cursor.getColumnIndex("folderid")));
				img.setImageId(cursor.getInt(cursor.getColumnIndex("_id")));
				img.setImageUri(cursor.getString(cursor.getColumnIndex("imageuri")));
				img.setIsChanged(cursor.getInt(cursor.getColumnIndex("ischanged")));
				img.setIsCompleted(cursor.getInt(cursor.getColumnIndex("iscompleted")));
				img.setStatusReason(cursor.getString(cursor.getColumnIndex("statusreason")));
				lstImages.add(img);
			} while (cursor.moveToNext());
		}
		cursor.close();

		Random r = new Random();
		// nextInt(n) returns 0 to n-1, so each row of the query has the same chance of being
		// chosen.
		int imageIndex = r.nextInt(lstImages.size());
		// The chosen id is appended without a trailing "~", and the next call's split still
		// separates it. Example: "3~7~" plus id 12 gives "3~7~12".
		finalVisitedIDs += lstImages.get(imageIndex).getImageId();
		// commit writes the preference synchronously, so the next call already sees the updated
		// list.
		MyApplication.prefs.edit().putString("visited_images_" + folderId, finalVisitedIDs).commit();

		return lstImages.get(imageIndex);
	}

	/**
	 * Stores every field except the id as a new row. It then sets the id from the last path
	 * segment of the returned row URI and returns the same object. If any step throws, the
	 * exception is dropped and the id keeps its earlier value.
	 */
	public static WallpaperImage insertImage(WallpaperImage img) {
		try {
			ContentValues values = new ContentValues();
			values.put("comment", img.getComment());
			values.put("folderid", img.getFolderId());
			values.put("ischanged", img.getIsChanged());
			values.put("iscompleted", img.getIsCompleted());
			values.put("statusreason", img.getStatusReason());
			values.put("imageuri", img.getImageUri());
			values.put("executiondatetime", img.getExecutionDateTime());
			Uri uri =
					MyApplication.appContext.getContentResolver().insert(ImagesContentProvider.CONTENT_URI,
							values);
			img.setImageId((int) ContentUris.parseId(uri));

		} catch (Exception e) {

		}
		return img;
	}

	/**
	 * Removes the folder's rows whose imageuri matches the given text exactly; rows in other
	 * folders with the same URI stay.
	 */
	public static void deleteImage(int folderId, String uri) {

		MyApplication.appContext.getContentResolver().delete(ImagesContentProvider.CONTENT_URI,
				"folderid=? AND imageuri=?",
				new String[] { String.valueOf(folderId), String.valueOf(uri) });

	}

	/**
	 * Returns the stored URI text of each image in the folder, parsed into Uri objects, in
	 * ascending id order.
	 */
	public static ArrayList<Uri> getImageUris(int folderId) {
		ArrayList<Uri> lstUris = new ArrayList<>();

		Cursor cursor =
				MyApplication.appContext.getContentResolver().query(ImagesContentProvider.CONTENT_URI, DatabaseHelper.IMAGE_COLUMNS, "folderid = ? ",
						new String[] { String.valueOf(folderId) }, "_id ASC ");

		if (cursor.moveToFirst()) {
			do {
				WallpaperImage img = new WallpaperImage();
				img.setImageUri(cursor.getString(cursor.getColumnIndex("imageuri")));
				lstUris.add(Uri.parse(img.getImageUri()));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return lstUris;
	}

	/**
	 * Removes every row of the folder. The id is an int, so it is joined straight into the
	 * selection instead of being passed as an argument.
	 */
	public static void deleteFolderImages(int folderId) {

		MyApplication.appContext.getContentResolver().delete(ImagesContentProvider.CONTENT_URI,
				"folderid=" + folderId, null);

	}

	/**
	 * Returns all images of the folder as full objects in ascending id order, without reading or
	 * changing any preference state.
	 */
	public static List<WallpaperImage> getImagesForFolder(int folderId) {
		List<WallpaperImage> lstImages = new ArrayList<>();
		Cursor cursor =
				MyApplication.appContext.getContentResolver().query(ImagesContentProvider.CONTENT_URI, DatabaseHelper.IMAGE_COLUMNS, "folderid = ? ",
						new String[] { String.valueOf(folderId) }, "_id ASC");

		if (cursor.moveToFirst()) {
			do {
				WallpaperImage img = new WallpaperImage();
				img.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				img.setExecutionDateTime(cursor.getLong(cursor.getColumnIndex("executiondatetime")));
				img.setFolderId(cursor.getInt(cursor.getColumnIndex("folderid")));
				img.setImageId(cursor.getInt(cursor.getColumnIndex("_id")));
				img.setImageUri(cursor.getString(cursor.getColumnIndex("imageuri")));
				img.setIsChanged(cursor.getInt(cursor.getColumnIndex("ischanged")));
				img.setIsCompleted(cursor.getInt(cursor.getColumnIndex("iscompleted")));
				img.setStatusReason(cursor.getString(cursor.getColumnIndex("statusreason")));
				lstImages.add(img);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return lstImages;
	}

	/**
	 * Returns the folder's image with the smallest id above the one saved as last shown, and saves
	 * its id. Repeated calls therefore walk the folder in id order and then wrap around.
	 */
	public static WallpaperImage getNextImage(int folderId) {
		// With no saved id the filter is _id > 0, so the walk starts from the lowest positive id.
		int lastShownImageID = MyApplication.prefs.getInt("last_shown_image_"+folderId, 0);
		WallpaperImage img;
		List<WallpaperImage> lstImages = new ArrayList<>();
		// The sort string carries LIMIT 1, so at most one row is requested.
		Cursor cursor =
				MyApplication.appContext.getContentResolver().query(ImagesContentProvider.CONTENT_URI, DatabaseHelper.IMAGE_COLUMNS, "folderid = ? and _id > ?",
						new String[] { String.valueOf(folderId), String.valueOf(lastShownImageID) }, "_id ASC LIMIT 1");

		// Nothing lies above the saved id, so the saved id is removed and the folder's lowest-id
		// image is fetched instead. Example: with ids 4, 9 and 15 and 15 saved, the result is 4.
		if(cursor == null || cursor.getCount() == 0) {
			if (cursor != null)
				cursor.close();
			MyApplication.prefs.edit().remove("last_shown_image_"+folderId).commit();
			cursor = MyApplication.appContext.getContentResolver().query(ImagesContentProvider.CONTENT_URI, DatabaseHelper.IMAGE_COLUMNS, "folderid = ? ",
					new String[] { String.valueOf(folderId) }, "_id ASC LIMIT 1");
		}

		// With LIMIT 1 this loop runs at most once, and the fetched row's id is saved as soon as
		// the row is read.
		if (cursor.moveToFirst()) {
			do {
				img = new WallpaperImage();
				img.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				img.setExecutionDateTime(cursor.getLong(cursor.getColumnIndex("executiondatetime")));
				img.setFolderId(cursor.getInt(cursor.getColumnIndex("folderid")));
				img.setImageId(cursor.getInt(cursor.getColumnIndex("_id")));
				img.setImageUri(cursor.getString(cursor.getColumnIndex("imageuri")));
				img.setIsChanged(cursor.getInt(cursor.getColumnIndex("ischanged")));
				img.setIsCompleted(cursor.getInt(cursor.getColumnIndex("iscompleted")));
				img.setStatusReason(cursor.getString(cursor.getColumnIndex("statusreason")));
				lstImages.add(img);
				//save last id
				MyApplication.prefs.edit().putInt("last_shown_image_"+folderId, img.getImageId()).commit();

			} while (cursor.moveToNext());
		}
		cursor.close();


		return lstImages.get(0);
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public void setImageId(int id) {
		imageId = id;
	}

	public void setExecutionDateTime(long executionDateTime) {
		this.executionDateTime = executionDateTime;
	}

	public int getImageId() {
		return imageId;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setStatusReason(String reason) {
		this.statusReason = reason;
	}

	public void setIsChanged(int ischanged) {
		isChanged = ischanged;
	}

	public long getExecutionDateTime() {
		return executionDateTime;
	}

	public void setIsCompleted(int iscompleted) {
		isCompleted = iscompleted;
	}

	public int getIsChanged() {
		return isChanged;
	}

	public int getIsCompleted() {
		return isCompleted;
	}

	public String getComment() {
		return comment;
	}

	public String getStatusReason() {
		return statusReason;
	}
}
