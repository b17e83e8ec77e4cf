/*
 * A Robolectric shadow of WallpaperManager for tests. Both desired-size getters return the system
 * display's pixel size, and setBitmap stores an immutable copy in place of the caller's bitmap.
 */
package com.draritro.autochangewallpaper;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Host patch, test class path only: Robolectric's WallpaperManager reports 0x0 desired dimensions, which makes
 * ImageProcessor throw; a device reports its display size, and so does this shadow (registered in
 * robolectric.properties). Robolectric also keeps the very bitmap given to setBitmap, which the app recycles
 * right after; a device stores the pixels at once, so this shadow keeps a copy.
 */
@Implements(WallpaperManager.class)
public class DisplaySizeWallpaperManager extends ShadowWallpaperManager {

    @Implementation
    protected int getDesiredMinimumWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        // A null bitmap passes through unchanged. Otherwise the copy keeps the source's config, so
        // when the caller later recycles its bitmap, the stored pixels are unaffected.
        return super.setBitmap(bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false),
                visibleCropHint, allowBackup, which);
    }
}
