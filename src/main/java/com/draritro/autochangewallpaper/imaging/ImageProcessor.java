package com.draritro.autochangewallpaper.imaging;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.image.blur.BlurFilter;

/**
 * Bitmap steps that fit a decoded image to the size WallpaperManager reports as desired.
 */
public class ImageProcessor {
	/**
	 * Apply a blurred background for the wallpaper. At first it enlarges the source image and blurs the image. Then
	 * composites the image onto the blurred backdrop.
	 *
	 * @param source       source image
	 * @param width        backdrop width
	 * @param height       backdrop height
	 * @return blurred background image
	 */
	private Bitmap createBackdrop(final Bitmap source, final int width, final int height) {
		//enlarge the bitmap and apply blurring
		final Bitmap enlargedBitmap = Bitmap.createScaledBitmap(source, width, height, true);
		// The enlarged copy is blurred, so the source stays sharp for the overlay drawn on top.
		Bitmap blurred = BlurFilter.blur(enlargedBitmap, 80);

		final int blurredWidth = blurred.getWidth();
		final int blurredHeight = blurred.getHeight();
		final int sourceWidth = source.getWidth();
		final int sourceHeight = source.getHeight();

		// These offsets center the source. They are negative when the source is larger, and then
		// its edges are clipped. Example: a 1080x1350 source on 1080x1920 gives leftX 0, topY 285.
		final double leftX = blurredWidth * 0.5 - sourceWidth * 0.5;
		final double topY = blurredHeight * 0.5 - sourceHeight * 0.5;

		/* center and overlay the scaled image on the blurred backdrop */
		final Bitmap output = Bitmap.createBitmap(blurredWidth, blurredHeight, blurred.getConfig());
		final Canvas canvas = new Canvas(output);
		canvas.drawBitmap(blurred, new Matrix(), null);
		canvas.drawBitmap(source, (float) leftX, (float) topY, null);

		return output;
	}

	/**
	 * Finds the appropriate sample size for generating
	 * a downsampled bitmap of the wallpaper.
	 *
	 * @param options        BitmapFactory bounds options
	 * @param wallpaper      WallpaperManager instance
	 * @return recommended sample size
	 */
	public int calculateSampleSize(BitmapFactory.Options options, WallpaperManager wallpaper) {
		// These bounds come from the inJustDecodeBounds pass. The limits are 1.5x the desired
		// size, and one dimension over a limit is enough. Example: desired 1080x1920 gives limits
		// 1620x2880; 4000 wide (>3240) gives 4, 2000 wide gives 2.
		final int imgHeight = options.outHeight;
		final int imgWidth = options.outWidth;

		final int lowerHeightLimit = (int)(wallpaper.getDesiredMinimumHeight()*1.5);
		final int lowerWidthLimit = (int)(wallpaper.getDesiredMinimumWidth()*1.5);

		/* This code utilizes Android's built-in inSampleSize functionality
		 * for faster decoding and less memory usage	*/

		if( (imgHeight > lowerHeightLimit*2) || ( imgWidth > lowerWidthLimit*2) )
			return 4;
		else if( (imgHeight > lowerHeightLimit) || ( imgWidth > lowerWidthLimit) )
			return 2;
		else
			return 1;
	}


	/**
	 * Applies a colorfilter to the source bitmap converting it to grayscale
	 *
	 * @param source           source bitmap to convert
	 * @return                 grayscale bitmap
	 */
	public Bitmap toGrayscale(Bitmap source) {
	    float saturationLevel = 0;
	    ColorMatrix cm = new ColorMatrix();
	    cm.setSaturation(saturationLevel);

	    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

	    // A mutable ARGB_8888 copy is needed so the canvas can draw the filtered pixels back onto
	    // the same bitmap.
	    Bitmap gray = source.copy(Bitmap.Config.ARGB_8888, true);

	    Paint paint = new Paint();
	    paint.setColorFilter(f);
	    (new Canvas(gray)).drawBitmap(gray, 0, 0, paint);

        return gray;
	}

	/**
	 * Crops the wallpaper to screen borders, or centers it on a screen-sized bitmap when it is smaller
	 *
	 * @param wallpaperBitmap             source bitmap
	 * @return                            cropped bitmap
	 */
	public Bitmap cropToScreen(Bitmap wallpaperBitmap, WallpaperManager wallpaper) {
		final int height = wallpaperBitmap.getHeight();
		final int width = wallpaperBitmap.getWidth();

		final int displayWidth = wallpaper.getDesiredMinimumWidth();
		final int displayHeight = wallpaper.getDesiredMinimumHeight();

		// Cropping happens only when the image covers the desired size on both axes. Each larger
		// axis is cropped.
		if (displayWidth <= width && displayHeight <= height) {
			if (width > displayWidth || height > displayHeight) {
				Bitmap croppedBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
				Rect backdrop = new Rect( 0,0,displayWidth,displayHeight);

				// The crop window is centered. Example: width 1280 on display 1080 gives diff
				// 100 and a crop of 100..1180; an equal axis gives diff 0.
				final int diffX = (width - displayWidth) / 2;
				final int diffY = (height - displayHeight) / 2;
				Rect crop = new Rect(diffX, diffY, width - diffX, height - diffY);
				(new Canvas(croppedBitmap)).drawBitmap(wallpaperBitmap,crop,backdrop, null);
				wallpaperBitmap = croppedBitmap;
			}
		} else {
			//center the image on a screen-sized bitmap; an axis larger than the screen keeps its middle
			final int copyWidth = Math.min(width, displayWidth);
			final int copyHeight = Math.min(height, displayHeight);
			int diffX = displayWidth - width;
			int diffY = displayHeight - height;

			diffX = Math.max(0, diffX);
			diffY = Math.max(0, diffY);

			diffX = diffX / 2;
			diffY = diffY / 2;

			final Bitmap centeredBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
			int[] imgPixels = new int[copyWidth * copyHeight];

			wallpaperBitmap.getPixels(imgPixels, 0, copyWidth, (width - copyWidth) / 2, (height - copyHeight) / 2, copyWidth, copyHeight);
			centeredBitmap.setPixels(imgPixels, 0, copyWidth, diffX, diffY, copyWidth, copyHeight);
			wallpaperBitmap = centeredBitmap;
		}

		return wallpaperBitmap;
	}

	/**
	 * Scales the bitmap to appropriate size, respecting the fit mode
	 *
	 * @param wallpaperBitmap          bitmap to scale
	 * @param fitMode                  fit mode
	 * @return                         scaled bitmap
	 */
	public Bitmap scaleByMode(Bitmap wallpaperBitmap, String fitMode, WallpaperManager wallpaper) {
			//how much the wallpaper needs to be scaled
			double factorX = 0.0;
			double factorY = 0.0;

			//actual scale
			double scaleX = 0.0;
			double scaleY = 0.0;

			//scaled input dimens
			double scaledHeight = 0.0;
			double scaledWidth = 0.0;

			//bitmap dimens
			final double bitmapWidth = wallpaperBitmap.getWidth();
			final double bitmapHeight = wallpaperBitmap.getHeight();

			//display dimens
			final double displayHeight = wallpaper.getDesiredMinimumHeight();
			final double displayWidth = wallpaper.getDesiredMinimumWidth();

			//calculate the factors to get the wallpaper desired dimensions
			factorX = displayWidth / bitmapWidth;
			factorY = displayHeight / bitmapHeight;

			// fitMode must be one of the four strings below. Any other value leaves the scale at
			// 0, and createScaledBitmap rejects a 0 size. autofit takes the smaller factor, so the
			// whole image is visible. autofill takes the larger factor, so the screen is covered.
			if (fitMode.equals("height")) {
				scaleX = factorY;
				scaleY = factorY;

			} else if (fitMode.equals("width")) {
				scaleX = factorX;
				scaleY = factorX;

			} else if (fitMode.equals("autofit")) {
				//source bitmap is taller in proportion than the screen
				if (factorY <= factorX) {
					scaleX = factorY;
					scaleY = factorY;
				//source bitmap is wider in proportion than the screen
				} else {
					scaleX = factorX;
					scaleY = factorX;
				}
			} else if (fitMode.equals("autofill")) {
				//source bitmap is taller in proportion than the screen
				if (factorY <= factorX) {
					scaleX = factorX;
					scaleY = factorX;
				//source bitmap is wider in proportion than the screen
				} else {
					scaleX = factorY;
					scaleY = factorY;
				}
			}

			// Example: a 3000x4000 image in autofill on 1080x1920 uses factorY 0.48, giving
			// 1440x1920.
			scaledWidth = Math.round(bitmapWidth * scaleX);
			scaledHeight = Math.round(bitmapHeight * scaleY);

			wallpaperBitmap = Bitmap.createScaledBitmap(wallpaperBitmap,(int)scaledWidth,(int)scaledHeight, true);
			//apply background
			if(fitMode.equals("autofit")) {
				// Only autofit can leave screen area uncovered, so only it gets the blurred
				// backdrop.
				wallpaperBitmap = createBackdrop(wallpaperBitmap,(int)displayWidth,(int)displayHeight);
			}

			return wallpaperBitmap;
		}

	/**
	 * Decodes a downsampled file from the path
	 *
	 * @param path               absolute path to the file
	 * @param wallpaper          WallpaperManager instance
	 * @return                   downsampled BitmapFactory result
	 */
	public Bitmap decodeSampledFile(String path, WallpaperManager wallpaper) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only dimensions, without allocating pixels. calculateSampleSize
		// needs these before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		opts.inSampleSize = calculateSampleSize(opts, wallpaper);
		opts.inPreferQualityOverSpeed = true;
		opts.inJustDecodeBounds = false;
		opts.inMutable = true;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Applies a sepia filter on the bitmap
	 *
	 * @param source         source bitmap to convert
	 * @return               sepia bitmap
	 */
	public Bitmap toSepia(Bitmap source) {
		ColorMatrix cm = new ColorMatrix();
		// Each output channel is a weighted sum of the input R, G and B. The fourth row passes
		// alpha through unchanged.
		cm.set(new float[]{
				.393f, .769f, .189f, 0, 0,
				.349f, .686f, .168f, 0, 0,
				.272f, .534f, .131f, 0, 0,
				0,     0,     0,     1, 0,
				0,     0,     0,     0, 1});

	    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

	    Bitmap sepia = source.copy(Bitmap.Config.ARGB_8888, true);

	    Paint paint = new Paint();
	    paint.setColorFilter(f);
	    (new Canvas(sepia)).drawBitmap(sepia, 0, 0, paint);

	    return sepia;
	}
}
