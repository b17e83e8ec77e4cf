// Stand-in for the wallpaper picker library, which no registry serves: its picker screen. Started
// with ACTION_SET_WALLPAPER and the extra "imageuri" (a file path), it shows that image, turned
// upright by its EXIF orientation and subsampled to about the screen size, above a
// "Set wallpaper" button that sets it with WallpaperManager.setBitmap and closes the screen.
package com.lb.wallpaper_picker_library;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;

public class WallpaperPickerActivity extends Activity {

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("imageuri");
        if (path != null && path.startsWith("file:")) path = Uri.parse(path).getPath();
        if (path != null && path.length() > 0) bitmap = load(path);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button set = new Button(this);
        set.setText("Set wallpaper");
        set.setEnabled(bitmap != null);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    WallpaperManager.getInstance(WallpaperPickerActivity.this).setBitmap(bitmap);
                    finish();
                } catch (IOException e) {
                    Toast.makeText(WallpaperPickerActivity.this, "Could not set the wallpaper", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(set, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (bitmap == null) {
            Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show();
        }
        setContentView(root);
    }

    /** Decodes the file no smaller than the screen needs and turns it upright; null if unreadable. */
    private Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int need = Math.max(1, Math.max(dm.widthPixels, dm.heightPixels));
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= need) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) return null;
        int degrees = 0;
        ExifInterface exif = new ExifInterface();
        try {
            exif.readExif(path);
            Integer orientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) degrees = ExifInterface.getRotationForOrientationValue((short) (int) orientation);
        } catch (IOException e) {
            // No EXIF: keep the image as stored.
        }
        if (degrees == 0) return decoded;
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
    }
}
