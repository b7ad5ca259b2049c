/*
 * Helpers for wallpaper media: resolution and duration labels, recursive deletion, detecting video
 * files by extension, shrinking and saving cover bitmaps as WebP, and copying files, including
 * into the shared Movies folder. All methods are static and keep no state. copyFile and
 * saveVideoToGallery share the private copy loop, and the gallery path falls back to copyFile on
 * older Android versions. IO failures are printed and reported as false or ignored, never thrown.
 */
package com.gardelia.tools;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** File, cover and label helpers for wallpapers. */
public class MediaUtils {

    /** Largest cover height; taller covers are scaled down to it. */
    private static final int COVER_HEIGHT = 960;

    private static final String[] VIDEO_EXTENSIONS = {"mp4", "m4v", "3gp", "mkv", "webm", "mov", "avi", "ts", "flv"};

    /** Label of a resolution level: 1 = 1080P, 2 = 2K, 3 = 4K, 4 = 8K. */
    public static String resolutionLabel(int resLevel) {
        // Any level other than 2, 3 or 4, such as 0 or 5, also gives "1080P".
        switch (resLevel) {
            case 2:
                return "2K";
            case 3:
                return "4K";
            case 4:
                return "8K";
            default:
                return "1080P";
        }
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(int seconds) {
        // For example, 3725 gives h=1, m=2, s=5, shown as "1:02:05", and 125 gives "2:05";
        // Locale.ROOT keeps the digits ASCII on every device locale.
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%d:%02d", m, s);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, so a file skips the loop and is deleted
        // directly. A folder's children go first because a folder must be empty to be deleted;
        // failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean isVideoFile(File file) {
        // The name is lower-cased first, so "Clip.MP4" matches "mp4"; a name with no dot never
        // matches.
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : VIDEO_EXTENSIONS) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    /** Scales a bitmap down to the cover height, keeping its ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap.getHeight() <= COVER_HEIGHT) {
            return bitmap;
        }
        // For example, a 1920x3840 bitmap gives round(1920 * 960 / 3840) = 480, so 480x960;
        // Math.max keeps a very tall, thin image at least 1 pixel wide.
        int width = Math.max(1, Math.round(bitmap.getWidth() * (float) COVER_HEIGHT / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, COVER_HEIGHT, true);
    }

    public static void saveBitmapAsWebp(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality is 90; a failure to open or write the file is printed and the method returns
            // normally.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean copyFile(String src, String dst) {
        // Both streams are closed by try-with-resources; an existing dst is overwritten. The
        // result is true only when the whole copy ends without an IOException.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies a video into the public Movies/示例应用/ folder under the given name; true on success. */
    public static boolean saveVideoToGallery(Context context, String srcPath, String displayName) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        String folder = Environment.DIRECTORY_MOVIES + "/示例应用";
        try {
            // From API 29 the file goes through MediaStore, with RELATIVE_PATH picking the folder;
            // the MIME type is always video/mp4, whatever the source's format.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, folder);
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                try (InputStream in = new FileInputStream(src); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    if (out == null) {
                        return false;
                    }
                    copy(in, out);
                }
                return true;
            }
            // Before API 29 the file is written directly under external storage, and the broadcast
            // then asks the media scanner to index it.
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            dir.mkdirs();
            File dst = new File(dir, displayName);
            if (!copyFile(srcPath, dst.getPath())) {
                return false;
            }
            context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        // read returns -1 at end of stream, which ends the loop; chunks of up to 64 KiB are
        // written as read.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
