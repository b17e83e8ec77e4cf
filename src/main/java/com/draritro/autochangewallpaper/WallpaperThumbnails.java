package com.draritro.autochangewallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;

import com.lb.wallpaper_picker_library.BitmapCropTask;
import com.lb.wallpaper_picker_library.ExifInterface;
import com.lb.wallpaper_picker_library.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperThumbnails {

    /**
     * Returns the orientation in degrees for a content URI, or 0 if it cannot be read.
     */
    public static int getExifRotation(Context context, Uri uri) {
        return readExifRotation(null, null, 0, context, uri);
    }

    /**
     * The source is chosen in this order: filePath, then uri, then resId. An IOException or
     * NullPointerException on any of them gives 0.
     */
    private static int readExifRotation(String filePath, Resources res, int resId, Context context, Uri uri) {
        ExifInterface exif = new ExifInterface();
        BufferedInputStream is = null;
        InputStream inputStream = null;
        try {
            if (filePath != null) {
                exif.readExif(filePath);
            } else {
                if (uri != null) {
                    inputStream = context.getContentResolver().openInputStream(uri);
                    is = new BufferedInputStream(inputStream);
                } else {
                    inputStream = res.openRawResource(resId);
                    is = new BufferedInputStream(inputStream);
                }
                exif.readExif(is);
            }
            Integer orientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                return ExifInterface.getRotationForOrientationValue((short) ((int) orientation));
            }
        } catch (IOException e) {
            // Do nothing
        } catch (NullPointerException e) {
            // Do nothing
        } finally {
            // The finally block closes both the buffered wrapper and the raw stream on every path,
            // including the early return.
            Utils.closeSilently(is);
            Utils.closeSilently(inputStream);
        }
        return 0;
    }


    /**
     * Create a thumbnail from a URI, a byte array or a resource, checked in that order.
     *
     * @param size Desired thumbnail size.
     * @param context Context used for loading.
     * @param uri Content URI of the original picture, or null.
     * @param data Array with original picture data, or null.
     * @param resources The resources.
     * @param resId Original resource ID, or 0.
     * @param rotation Rotation of the image in degrees.
     * @param leftAlign Align left in case of image clamping.
     * @return A thumbnail for the specified input, or null.
     */
    public static Bitmap createThumbnail(Point size, Context context, Uri uri, byte[] data, Resources resources, int resId, int rotation, boolean leftAlign) {
        int width = size.x;
        int height = size.y;

        BitmapCropTask task;

        if (uri != null) {
            task = new BitmapCropTask(context, uri, null, rotation, width, height, false, true, null);
        } else if (data != null) {
            task = new BitmapCropTask(context, data, null, rotation, width, height, false, true, null);
        } else {
            task = new BitmapCropTask(context, resources, resId, null, rotation, width, height, false, true, null);
        }

        Point bounds = task.getImageBounds();
        // Missing or zero bounds return null before the ratio math in computeCropRect, which
        // divides by height.
        if (bounds == null || bounds.x == 0 || bounds.y == 0) return null;

        Matrix rotateMatrix = new Matrix();
        // Rotating the point swaps the sides for quarter turns. For example, 90° maps (4000, 3000)
        // to (-3000, 4000), and abs then gives 3000x4000.
        rotateMatrix.setRotate(rotation);
        float[] rotatedBounds = new float[]{ bounds.x, bounds.y };
        rotateMatrix.mapPoints(rotatedBounds);
        rotatedBounds[0] = Math.abs(rotatedBounds[0]);
        rotatedBounds[1] = Math.abs(rotatedBounds[1]);

        // The casts truncate the rotated sizes toward zero.
        RectF cropRect = computeCropRect((int)rotatedBounds[0], (int)rotatedBounds[1], width, height, leftAlign);
        task.setCropBounds(cropRect);

        Bitmap thumb = null;
        if (task.cropBitmap()) {
            thumb = task.getCroppedBitmap();
        }

        return thumb;
    }

    /**
     * Get the thumbnail size from the dimension resources.
     *
     * @param resources Resources for getting the dimension.
     * @return Thumbnail size.
     */
    public static Point getThumbnailSize(Resources resources) {
        return new Point(
            resources.getDimensionPixelSize(R.dimen.wallpaperThumbnailWidth),
            resources.getDimensionPixelSize(R.dimen.wallpaperThumbnailHeight));
    }

    /**
     * Get the part of the source image that matches the aspect ratio of the target size.
     *
     * @param srcWidth Original image width.
     * @param srcHeight Original image height.
     * @param targetWidth The target width.
     * @param targetHeight The target height.
     * @param leftAlign Align left in case of image clamping.
     * @return The crop rectangle within the source image.
     */
    protected static RectF computeCropRect(int srcWidth, int srcHeight, int targetWidth, int targetHeight, boolean leftAlign) {
        RectF r = new RectF();
        // Worked example with a 4000x1000 source and a 200x100 target: srcRatio 4 > targetRatio 2,
        // so left = (4000 - 2*1000)/2 = 1000 and right = 3000. With leftAlign, the crop becomes
        // 0..2000.
        float srcRatio = (float) srcWidth / srcHeight;
        float targetRatio = (float) targetWidth / targetHeight;
        if (srcRatio > targetRatio) {
            // Source wider than target - keep vertical
            r.top = 0;
            r.bottom = srcHeight;
            r.left = (srcWidth - targetRatio * srcHeight) / 2;
            r.right = srcWidth - r.left;
            // leftAlign applies only to the horizontal crop. The vertical crop is always centered.
            if (leftAlign) {
                r.right -= r.left;
                r.left = 0;
            }
        } else {
            // Source narrower than target - keep horizontal
            r.left = 0;
            r.right = srcWidth;
            // Example with a 4000x3000 source and a 200x100 target: top = (3000 - 0.5*4000)/2 =
            // 500, bottom = 2500.
            r.top = (srcHeight - (targetHeight / (float) targetWidth) * srcWidth) / 2;
            r.bottom = srcHeight - r.top;
        }
        return r;
    }
}
