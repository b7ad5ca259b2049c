/*
 * Imports a video given as a file path into app storage, running on whatever thread calls run()
 * and posting the outcome to the callback on the activity's UI thread. It reads a first frame,
 * opens the file with an extractor, requires a video track with a creatable decoder and a known
 * duration, and notes whether an audio track exists. A failed check posts an error and returns. On
 * success it fills a folder named by a random numeric id with cover.webp, a copy of the file as
 * wallpaper.mp4 and info.json, then puts the id at the front of myapp.play_manager.
 */
package com.gardelia.tools;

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
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoImportTask implements Runnable {

    public final String path;
    /**
     * Always false in this class, so each file import goes to the front of the play queue, unlike
     * UriImportTask, which appends.
     */
    public final boolean enqueueLast;
    /**
     * Its activity provides the Context for the retriever, the files directory and the UI thread
     * for callbacks.
     */
    public final ImportHelper helper;
    public final ImportHelper.ImportCallback callback;

    public VideoImportTask(ImportHelper helper, String path, ImportHelper.ImportCallback callback) {
        this.helper = helper;
        this.path = path;
        this.callback = callback;
        enqueueLast = false;
    }

    @Override
    public void run() {
        Bitmap first_frame = null;
        MediaFormat mediaFormat = null;
        MediaCodec mediaCodec = null;
        int index;
        // Set from KEY_DURATION only; if it stays -1 the import ends with an error.
        int duration = -1;
        // 0. get first frame of the video
        // The first frame is also the cover. Any exception here or a null frame ends the import
        // before any file is written.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try{
            // The retriever gets the path wrapped by Uri.parse, while the extractor below is
            // handed the raw path string.
            mmr.setDataSource(helper.activity, Uri.parse(path));
            first_frame = mmr.getFrameAtTime(0);
        }catch (Exception e){
            // Each outcome is posted with runOnUiThread, so callback methods always run on the
            // activity's UI thread.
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
            mediaExtractor_video.setDataSource(path);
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
        // No video/ track leaves index at -1 and mediaCodec null, which the check below turns into
        // an error.
        if ((index = ImportHelper.findTrackIndex(helper, mediaExtractor_video, "video/")) >= 0) {
            mediaFormat = mediaExtractor_video.getTrackFormat(index);
            // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds. Example:
            // 12,345,678 µs → 12345 ms. A track without a duration keeps -1 and ends the import
            // below.
            if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) duration = (int) (mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000);
            mediaExtractor_video.selectTrack(index);
            try {
                // Creating the decoder only proves the device supports this MIME type; it is
                // released unused once the null check passes.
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
        // Reached only with a decoder, so -1 means the video track had no duration key.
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
        // Uses the same open extractor; the result is only stored in info.json.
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
            // A 1920 px tall frame is passed through scaleBitmap; one 960 px tall is saved
            // unchanged.
            Bitmap scaled_resource = MediaUtils.scaleBitmap(first_frame);
            MediaUtils.saveBitmapAsWebp(helper.activity.getFilesDir() + "/wallpaper_import/" + id + "/cover.webp", scaled_resource);
        } else {
            MediaUtils.saveBitmapAsWebp(helper.activity.getFilesDir() + "/wallpaper_import/" + id + "/cover.webp", first_frame);
        }
        // Copies the source into the folder as wallpaper.mp4, whatever the source's own extension.
        MediaUtils.copyFile(path, helper.activity.getFilesDir() + "/wallpaper_import/" + id + "/wallpaper.mp4");
        // 3. get infos & write info.json
        File video_file = new File(path);
        String video_name = video_file.getName();
        if (video_name.contains(".")) {
            // Everything from the first dot is dropped: /sdcard/Movies/beach.mp4 gives beach, and
            // beach.2.mp4 also gives beach.
            video_name = video_name.split("\\.")[0];
        }
        long import_time = System.currentTimeMillis();
        // 12345 ms becomes 12.345 seconds.
        float video_duration = duration * 1.0f / 1000;
        // Whole KiB, rounded down: a 2,500,000-byte file gives 2441.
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
            // Only logged; info.json is written with whatever keys were already put.
            e.printStackTrace();
        }
        FileUtils.writeStringToFile(info.toString(), helper.activity.getFilesDir() + "/wallpaper_import/" + id + "/info.json");
        // add to play manager
        FeatureFlag element_info = new FeatureFlag();
        // The entry holds only the folder id, which links the queue to the files just written.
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
