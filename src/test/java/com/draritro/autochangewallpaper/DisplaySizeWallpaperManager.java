package com.draritro.autochangewallpaper;

import android.app.WallpaperManager;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Host patch, test class path only: Robolectric's WallpaperManager reports 0x0 desired dimensions, which makes
 * ImageProcessor throw; a device reports its display size, and so does this shadow (registered in
 * robolectric.properties).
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
}
