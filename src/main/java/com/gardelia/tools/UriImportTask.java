/*
 * Imports a video named by a content Uri into app storage, doing all work on the thread that calls
 * run() and reporting the result to the callback on the activity's UI thread. Checks come first: a
 * first frame must decode, an extractor must open the Uri, a video track must exist, a decoder
 * must be creatable for its MIME, and the track must report a duration; any failure posts an error
 * and returns before a file is written. Then a folder named by a random numeric id receives
 * cover.webp, a byte copy of the stream as wallpaper.mp4, and info.json. Last, the id is appended
 * to myapp.play_manager and success is posted.
 */
package com.gardelia.tools;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.timeout.FileUtils;
import com.mimetia.myapp;
import app.model.FeatureFlag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class UriImportTask implements Runnable {
    public final Uri uri;
    /**
     * Always true in this class, so every Uri import is appended to the end of the play queue,
     * while VideoImportTask puts its imports at the front.
     */
    public final boolean enqueueLast;
    /**
     * Its activity is the Context for opening the Uri, the source of the files directory and the
     * thread every callback is posted to.
     */
    public final ImportHelper helper;
    public final ImportHelper.ImportCallback callback;

    public UriImportTask(ImportHelper helper, Uri video, ImportHelper.ImportCallback callback) {
        this.helper = helper;
        this.uri = video;
        this.callback = callback;
        enqueueLast = true;
    }

    @Override
    public void run() {
        Bitmap first_frame = null;
        MediaFormat mediaFormat = null;
        MediaCodec mediaCodec = null;
        int index;
        // Stays -1 unless the video track reports KEY_DURATION, and -1 later counts as an
        // unsupported video.
        int duration = -1;
        // 0. get first frame of the video
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(helper.activity, uri);
            first_frame = mmr.getFrameAtTime(0);
        }catch (Exception e){
            // Every outcome reaches callback through runOnUiThread, so its methods run on the
            // activity's UI thread, not on the thread running this task.
            helper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onImportError("您的设备不支持该视频");
                }
            });
            return;
        } finally {
            // Released on every path, a source that can't be opened included.
            try { mmr.release(); } catch (IOException ignored) { }
        }

        // getFrameAtTime can return null without throwing when no frame can be produced, and that
        // case is reported the same way as an exception.
        if (first_frame == null) {
            helper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onImportError("您的设备不支持该视频");
                }
            });
            return;
        }
        MediaExtractor mediaExtractor_video = new MediaExtractor();
        /// 1.check if video file is a valid video file
        try {
            // The Uri is opened a second time here, now to inspect tracks, since the retriever
            // above has already been released.
            mediaExtractor_video.setDataSource(helper.activity, uri, null);
        } catch (IOException e) {

            helper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onImportError("您的设备不支持该视频");
                }
            });
            mediaExtractor_video.release();
            return;
        }
        // With no video/ track the index is -1, so mediaCodec stays null and the null check below
        // reports the error.
        if ((index = ImportHelper.findTrackIndex(helper, mediaExtractor_video, "video/")) >= 0) {
            mediaFormat = mediaExtractor_video.getTrackFormat(index);
            // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds. Example:
            // 12,345,678 µs → 12345 ms. A track without a duration keeps -1 and ends the import
            // below.
            if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) duration = (int) (mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000);
            mediaExtractor_video.selectTrack(index);
            try {
                // The decoder is created only to prove the device has one for this MIME type; it
                // is never configured and is released right after the null check.
                mediaCodec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
            } catch (IOException e) {
                helper.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImportError("您的设备不支持该视频");
                    }
                });
                mediaExtractor_video.release();
                return;
            }catch (IllegalArgumentException e){
                helper.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImportError("您的设备不支持该视频");
                    }
                });
                mediaExtractor_video.release();
                return;
            }
        }
        if (mediaCodec == null) {
            helper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onImportError("您的设备不支持该视频");
                }
            });
            mediaExtractor_video.release();
            return;
        }else {
            mediaCodec.release();
        }
        // Only reached once a decoder was found, so -1 here means the video track carried no
        // KEY_DURATION.
        if(duration == -1){
            helper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onImportError("您的设备不支持该视频");
                }
            });
            mediaExtractor_video.release();
            return;
        }
        // find if has audio
        boolean has_audio = false;
        // Reuses the still-open extractor; has_audio is only recorded in info.json and does not
        // stop the import.
        if (ImportHelper.findTrackIndex(helper, mediaExtractor_video, "audio/") >= 0) {
            has_audio = true;
        }
        mediaExtractor_video.release();
        // 2. create app dir for this video
        String id = FileUtils.randomNumericString();
        File file = new File(helper.activity.getFilesDir() + "/wallpaper_import/" + id + "/");
        if (!file.exists()) {
            file.mkdirs();
        }
        // scale down covers taller than 960 px
        if (first_frame.getHeight() > 960) {
            // A frame 1920 px tall goes through scaleBitmap first, while one exactly 960 px tall
            // is saved as it is.
            Bitmap scaled_resource = MediaUtils.scaleBitmap(first_frame);
            MediaUtils.saveBitmapAsWebp(helper.activity.getFilesDir() + "/wallpaper_import/" + id + "/cover.webp", scaled_resource);
        } else {
            MediaUtils.saveBitmapAsWebp(helper.activity.getFilesDir() + "/wallpaper_import/" + id + "/cover.webp", first_frame);
        }

        ContentResolver resolver = helper.activity.getContentResolver();
        // Both streams are closed when the block ends, on success or exception; bytes move 1024 at
        // a time until read returns -1.
        try (InputStream inputStream = resolver.openInputStream(uri);
             FileOutputStream fileOutputStream = new FileOutputStream(helper.activity.getFilesDir() + "/wallpaper_import/" + id + "/wallpaper.mp4")) {

            byte[] temp = new byte[1024];
            int len;
            while ((len = inputStream.read(temp)) != -1) {
                fileOutputStream.write(temp, 0, len);
            }
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            helper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onImportError(uri.getPath());
                }
            });
            return;
        } catch (IOException e) {
            helper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onImportError(uri.getPath());
                }
            });
            return;
        }

        // 3. get infos & write info.json

        File video_file = new File(helper.activity.getFilesDir() + "/wallpaper_import/" + id + "/wallpaper.mp4");
        String uri_path = uri.getPath();
        // Keeps the last path segment, then drops everything from its first dot:
        // /media/clip.final.mp4 gives clip.
        String video_name = uri_path.substring(uri_path.lastIndexOf("/") + 1, uri_path.length());
        if (video_name.contains(".")) {
            video_name = video_name.split("\\.")[0];
        }
        long import_time = System.currentTimeMillis();
        // Milliseconds become seconds as a float, so 12345 ms is stored as 12.345.
        float video_duration = duration * 1.0f / 1000;
        // Measured on the copied file, in whole KiB rounded down: 2,500,000 bytes gives 2441.
        int video_size = (int) (video_file.length() / 1024);
        JSONObject info = new JSONObject();
        try {
            info.put("id", id);
            info.put("name", video_name);
            info.put("import_time", import_time);
            info.put("duration", video_duration);
            info.put("size", video_size);
            info.put("has_audio", has_audio);
        } catch (JSONException e) {
            // A JSONException is only logged, and info.json is still written with whichever keys
            // were put before it.
            e.printStackTrace();
        }
        FileUtils.writeStringToFile(info.toString(), helper.activity.getFilesDir() + "/wallpaper_import/" + id + "/info.json");
        // add to play manager
        FeatureFlag element_info = new FeatureFlag();
        element_info.key = id;
        if (enqueueLast) {
            myapp.play_manager.addLast(element_info);
        } else {
            myapp.play_manager.addFirst(element_info);
        }
        // callback
        helper.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onImportSuccess();
            }
        });
    }
}
