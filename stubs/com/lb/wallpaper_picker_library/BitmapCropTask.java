// Stand-in for the wallpaper picker library, which no registry serves: its crop task. The
// source is a URI, a byte array or a resource; the crop rect is given in the coordinates of the
// source after rotation. cropBitmap() decodes (subsampled when the output is much smaller), rotates,
// crops and scales to the out size; it keeps the result for getCroppedBitmap() when asked, and then runs
// onEndCrop. No caller asks it to set the wallpaper, so that flag is not acted on.
package com.lb.wallpaper_picker_library;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapCropTask {

    private final Context context;
    private Uri uri;
    private byte[] data;
    private Resources resources;
    private int resId;
    private RectF cropRect;
    private final int rotation;
    private final int outWidth;
    private final int outHeight;
    private final boolean saveCroppedBitmap;
    private final Runnable onEndCrop;
    private Bitmap result;

    public BitmapCropTask(Context context, Uri uri, RectF cropRect, int rotation, int outWidth, int outHeight,
            boolean setWallpaper, boolean saveCroppedBitmap, Runnable onEndCrop) {
        this(context, cropRect, rotation, outWidth, outHeight, saveCroppedBitmap, onEndCrop);
        this.uri = uri;
    }

    public BitmapCropTask(Context context, byte[] data, RectF cropRect, int rotation, int outWidth, int outHeight,
            boolean setWallpaper, boolean saveCroppedBitmap, Runnable onEndCrop) {
        this(context, cropRect, rotation, outWidth, outHeight, saveCroppedBitmap, onEndCrop);
        this.data = data;
    }

    public BitmapCropTask(Context context, Resources resources, int resId, RectF cropRect, int rotation, int outWidth,
            int outHeight, boolean setWallpaper, boolean saveCroppedBitmap, Runnable onEndCrop) {
        this(context, cropRect, rotation, outWidth, outHeight, saveCroppedBitmap, onEndCrop);
        this.resources = resources;
        this.resId = resId;
    }

    private BitmapCropTask(Context context, RectF cropRect, int rotation, int outWidth, int outHeight,
            boolean saveCroppedBitmap, Runnable onEndCrop) {
        this.context = context;
        this.cropRect = cropRect;
        this.rotation = rotation;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.saveCroppedBitmap = saveCroppedBitmap;
        this.onEndCrop = onEndCrop;
    }

    private InputStream open() throws IOException {
        if (uri != null) return context.getContentResolver().openInputStream(uri);
        if (data != null) return new ByteArrayInputStream(data);
        return resources.openRawResource(resId);
    }

    private Bitmap decode(BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = open();
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            Utils.closeSilently(in);
        }
    }

    /** The size of the source image (before rotation), or null when it cannot be read. */
    public Point getImageBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        return new Point(options.outWidth, options.outHeight);
    }

    /** The part to keep, in source pixels after rotation. */
    public void setCropBounds(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public boolean cropBitmap() {
        boolean ok = false;
        try {
            ok = crop();
        } finally {
            if (onEndCrop != null) onEndCrop.run();
        }
        return ok;
    }

    private boolean crop() {
        Point bounds = getImageBounds();
        if (bounds == null) return false;
        Matrix rotate = new Matrix();
        rotate.setRotate(rotation);
        RectF rotated = new RectF(0, 0, bounds.x, bounds.y);
        rotate.mapRect(rotated);
        RectF crop = cropRect != null ? new RectF(cropRect) : new RectF(0, 0, rotated.width(), rotated.height());
        if (crop.width() <= 0 || crop.height() <= 0) return false;
        int w = outWidth > 0 ? outWidth : Math.round(crop.width());
        int h = outHeight > 0 ? outHeight : Math.round(crop.height());

        // Halve while the crop stays at least the out size, to save memory on big photos.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (crop.width() / (options.inSampleSize * 2) >= w && crop.height() / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        Bitmap source = decode(options);
        if (source == null) return false;
        Bitmap turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotate, true);

        // The crop rect scaled from full-size rotated pixels to the decoded ones, kept inside.
        float sx = turned.getWidth() / rotated.width();
        float sy = turned.getHeight() / rotated.height();
        Rect r = new Rect(Math.round(crop.left * sx), Math.round(crop.top * sy),
                Math.round(crop.right * sx), Math.round(crop.bottom * sy));
        if (!r.intersect(0, 0, turned.getWidth(), turned.getHeight()) || r.isEmpty()) return false;
        Bitmap cropped = Bitmap.createBitmap(turned, r.left, r.top, r.width(), r.height());
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, w, h, true);

        if (saveCroppedBitmap) result = scaled;
        return true;
    }

    /** The cropped bitmap of the last successful cropBitmap(), when saveCroppedBitmap was set. */
    public Bitmap getCroppedBitmap() {
        return result;
    }
}
