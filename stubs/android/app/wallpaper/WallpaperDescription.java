/*
 * A stand-in for the Android 16 class of this name, for the Robolectric host only. Robolectric
 * 4.18.1's WallpaperManager shadow declares fields and methods of this type, which the SDK 35
 * framework jar lacks, so WallpaperManager could not load. Nothing creates one.
 */
package android.app.wallpaper;

/**
 * Has no members, unlike the Android 16 class, which describes a wallpaper.
 */
public final class WallpaperDescription {
}
