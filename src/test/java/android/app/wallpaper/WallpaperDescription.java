/*
 * Stand-in for the Android 16 class android.app.wallpaper.WallpaperDescription: Robolectric
 * 4.18.1's WallpaperManager shadow names it, and SDK 35's android-all lacks it. Empty on purpose;
 * with it on the test class path WallpaperManager.getInstance and setBitmap work under sdk=35.
 */
package android.app.wallpaper;

/**
 * Declares no members and, being final, cannot be subclassed, so code that names it can load the
 * type but call nothing on it.
 */
public final class WallpaperDescription {
}
