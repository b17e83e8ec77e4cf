/*
 * Turns an image file into a wallpaper. The image is decoded at a reduced sample size, optionally
 * converted to grayscale or sepia, scaled by the fit mode, and then cropped or centered to the
 * wallpaper manager's desired size. applyWallpaper also blurs the result if the folder asks for
 * it, passes it to WallpaperApplier.processBitmap, sets it as the system wallpaper and recycles
 * it. prepareBitmap runs the same filter, scale and crop steps on a thumbnail of the file and
 * returns the bitmap instead.
 */
package com.draritro.autochangewallpaper.imaging;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.WindowManager;

import com.draritro.autochangewallpaper.MyApplication;
import com.draritro.autochangewallpaper.WallpaperApplier;
import com.draritro.autochangewallpaper.WallpaperThumbnails;
import com.draritro.autochangewallpaper.data.FolderInfo;
import com.draritro.autochangewallpaper.data.WallpaperImage;
import com.image.blur.BlurFilter;

import java.io.File;

public class WallpaperSetter {
	final WallpaperManager wallpaperManager = WallpaperManager.getInstance(MyApplication.appContext);
	final ImageProcessor processor = new ImageProcessor();
	/**
	 * Both defaults are replaced by the constructor arguments.
	 */
	String filterMode = "original";
	String fitMode = "autofill";

	public WallpaperSetter(String filterMode, String fitMode) {
		this.filterMode = filterMode;
		this.fitMode = fitMode;
	}
	
	public Bitmap prepareBitmap(String path, WindowManager wm) { 
		Bitmap wallpaperBitmap = processor.decodeSampledFile(path, wallpaperManager);
		
		final Uri uri = Uri.fromFile(new File(path));
		final int orientation = WallpaperThumbnails.getExifRotation(MyApplication.appContext, uri);
		final Point size = WallpaperThumbnails.getThumbnailSize(MyApplication.appContext.getResources());
		
		// The decoded bitmap is replaced here by a thumbnail rotated by the EXIF orientation, so
		// the steps below work on the thumbnail.
		wallpaperBitmap = WallpaperThumbnails.createThumbnail(size, MyApplication.appContext, uri, null, null, 0, orientation, false);
		
		if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
			// Only "grayscale" and "sepia" change the colors; any other filterMode leaves them as
			// decoded.
			if (filterMode.equals("grayscale"))  
				wallpaperBitmap = processor.toGrayscale(wallpaperBitmap);
	
			if (filterMode.equals("sepia")) 
				wallpaperBitmap = processor.toSepia(wallpaperBitmap);
				
			// Scaling comes before cropping, so autofill's overflow is trimmed around the center;
			// e.g. 1440x1920 on 1080x1920 gives diffX 180 and keeps x 180..1260.
			wallpaperBitmap = processor.scaleByMode(wallpaperBitmap, fitMode, wallpaperManager);
			wallpaperBitmap = processor.cropToScreen(wallpaperBitmap, wallpaperManager);
	             
			if( wallpaperBitmap != null)
				wallpaperBitmap.isRecycled(); 
		} else {			
			if( wallpaperBitmap != null)
				wallpaperBitmap.isRecycled(); 
		}
			
		if( wallpaperBitmap != null)
			wallpaperBitmap.isRecycled(); 
		
		return wallpaperBitmap;
	}

	public void applyWallpaper(String path, WindowManager wm, FolderInfo folder, WallpaperImage image) {
		try {
		
			Bitmap wallpaperBitmap = processor.decodeSampledFile(path, wallpaperManager);
			
			if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
				if (filterMode.equals("grayscale"))  
					wallpaperBitmap = processor.toGrayscale(wallpaperBitmap);
		
				if (filterMode.equals("sepia")) 
					wallpaperBitmap = processor.toSepia(wallpaperBitmap);
					
				wallpaperBitmap = processor.scaleByMode(wallpaperBitmap, fitMode, wallpaperManager);
				wallpaperBitmap = processor.cropToScreen(wallpaperBitmap, wallpaperManager);
		             
				if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
					// A blur is applied only when getBlur() is exactly 1, using the folder's own
					// radius.
					if (folder.getBlur() == 1) {
						wallpaperBitmap = BlurFilter.blur(wallpaperBitmap, folder.getBlurRadius());
					}
					
					// processBitmap receives the final, blurred bitmap before it becomes the
					// wallpaper.
					WallpaperApplier.processBitmap(wallpaperBitmap, MyApplication.appContext, folder, image, wm);
					wallpaperManager.setWallpaperOffsetSteps(1, 1);
					wallpaperManager.setBitmap(wallpaperBitmap);
				}
			} else {			
				if( wallpaperBitmap != null)
					wallpaperBitmap.isRecycled(); 
			}
			
			// The bitmap is recycled after setBitmap has returned, freeing its pixel memory.
			if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) { 
				wallpaperBitmap.recycle(); 
			}
		} catch (Exception e) { }
	}
}
