package android.app.wallpaper;

/**
 * Host patch, test class path only: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, so
 * WallpaperManager fails with NoClassDefFoundError on SDK 35 until a class of this name exists.
 */
public class WallpaperDescription {
}
