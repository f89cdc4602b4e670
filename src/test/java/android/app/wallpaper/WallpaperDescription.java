package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in its methods, and SDK 35
 * has none, so without this empty class every WallpaperManager call fails to load the shadow.
 */
public final class WallpaperDescription {
}
