/*
 * Decodes the video track of wallpaperPath onto a Surface with MediaCodec, paces frames to their
 * timestamps, and can also decode the audio track. A caller sets wallpaperPath, surface and the
 * callbacks, then calls prepare() to open the extractor and decoder, and play() to start a decode
 * thread that runs until end of stream, release(), or more than ten accumulated errors. The
 * volatile flags playing and released are shared between the caller's thread and the decode
 * thread, which rechecks released between codec calls. setVolume can tear the player down and
 * rebuild it when sound is turned on.
 */
package com.gardelia.tools;

import android.annotation.SuppressLint;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;

import com.mimetia.service.GardeLiaService.Callbacks.WallpaperCompletionListener;
import com.mimetia.service.GardeLiaService.Callbacks.WallpaperErrorListener;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint({"WrongConstant"})
public final class VideoPlayer {
    public MediaExtractor videoExtractor;
    public String wallpaperPath;
    public MediaCodec videoCodec;
    public Surface surface;

    // Defaults used until prepare() reads the track format; prepare swaps width and height for
    // rotated video.
    public int videoHeight = 1920;
    public int videoWidth = 1080;
    public int frameRate = 22;
    public int volume = 0; // 初始静音

    // Written by the caller's thread and read by the decode thread, so they are volatile; play()
    // sets playing, release() sets released.
    public volatile boolean playing = false;
    public volatile boolean released = false;
    public volatile boolean resumeOnReady = false;
    public boolean hasAudio = false;
    public MediaCodec audioCodec;
    public MediaExtractor audioExtractor;
    public AudioTrack audioTrack;

    // Decode-loop state: baseTimeMs is the wall-clock time matching presentation time 0, and
    // firstFrame marks that it has not been set yet.
    public long baseTimeMs = 0;
    public boolean firstFrame = true;
    public boolean inputEnded = false;
    public boolean eosQueued = false;
    public MediaCodec.BufferInfo outputBufferInfo;
    public MediaCodec.BufferInfo spareBufferInfo;
    // Set in prepare() to the track's durationUs divided by 1000, the whole track's length in
    // milliseconds.
    public long frameDurationMs;
    // Raised by each failed codec call and lowered by each rendered frame; the decode thread gives
    // up once it goes above 10.
    public int errorCount = 0;

    // Set only when prepare() succeeds; play() does nothing until it is true.
    public boolean prepared = false;
    public ErrorCallback errorCallback;
    public CompletionCallback completionCallback;
    public Thread decodeThread;


    // Scans the tracks in order and returns the first whose mime starts with mimePrefix, or -1.
    // For example, tracks [audio/mp4a-latm, video/avc] with "video/" give 1.
    public static int findTrack(MediaExtractor extractor, String mimePrefix) {
        int index = 0;
        while (true) {
            if (index >= extractor.getTrackCount()) {
                index = -1;
                break;
            } else if (extractor.getTrackFormat(index).getString("mime").startsWith(mimePrefix)) {
                break;

            } else {
                index++;
            }

        }
        return index;
    }

    // Returns whether the file has an audio track. The audio decoder is built only when volume is
    // above 0; with volume 0 it still returns true with no codec, so hasAudio stays true and
    // setVolume can later rebuild the player with sound. A failed decoder build returns false.
    public final boolean prepareAudio() {
        try {
            this.audioExtractor = new MediaExtractor();
            this.audioExtractor.setDataSource(this.wallpaperPath);
            int audioTrackIndex = findTrack(this.audioExtractor, "audio/");
            if (audioTrackIndex >= 0) {
                if (this.volume > 0) {
                    MediaFormat audioFormat = this.audioExtractor.getTrackFormat(audioTrackIndex);
                    this.audioExtractor.selectTrack(audioTrackIndex);
                    try {
                        this.audioCodec = MediaCodec.createDecoderByType(audioFormat.getString("mime"));
                        this.audioCodec.configure(audioFormat, null, null, 0);
                        if (this.audioCodec != null) {
                            this.audioCodec.start();
                            return true;
                        }
                        return false;
                    } catch (IOException | IllegalArgumentException e) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        } catch (IOException e2) {
            return false;
        } catch (Exception e3) {
            return false;
        }
    }

    // Frees only the audio objects and leaves video playing; setVolume calls it when volume drops
    // to 0.
    public final void releaseAudio() {
        if (this.audioExtractor != null) {
            this.audioExtractor.release();
            this.audioExtractor = null;
        }
        if (this.audioCodec != null) {
            this.audioCodec.stop();
            this.audioCodec.release();
            this.audioCodec = null;
        }
        if (this.audioTrack != null) {
            try {
                this.audioTrack.stop();
            } catch (Exception e) {
            }
            this.audioTrack.release();
            this.audioTrack = null;
        }
    }

    // Error codes: 0 when the file can't be opened, -1 when the device's decoder rejects the
    // format, 1 when no decoder was made, which includes a file with no video track. A failed
    // createDecoderByType returns false without a callback.
    public final boolean prepare() {
        this.playing = false;
        this.videoExtractor = new MediaExtractor();
        try {
            this.videoExtractor.setDataSource(this.wallpaperPath);
        } catch (IOException e) {
            this.errorCallback.onError(0, "本软件仅支持视频:" + 0);
            return false;
        }
        int videoTrackIndex = findTrack(this.videoExtractor, "video/");
        if (videoTrackIndex >= 0) {
            MediaFormat videoFormat = this.videoExtractor.getTrackFormat(videoTrackIndex);
            try {
                // A 1920x1080 stream with rotation 90 gives videoWidth 1080 and videoHeight 1920.
                // When the format has no rotation key, getInteger throws and the catch uses the
                // stream's own size.
                if (videoFormat.getInteger("rotation-degrees") == 90 || videoFormat.getInteger("rotation-degrees") == 270) {
                    this.videoHeight = videoFormat.getInteger("width");
                    this.videoWidth = videoFormat.getInteger("height");
                } else {
                    this.videoWidth = videoFormat.getInteger("width");
                    this.videoHeight = videoFormat.getInteger("height");
                }
            } catch (Exception e2) {
                this.videoWidth = videoFormat.getInteger("width");
                this.videoHeight = videoFormat.getInteger("height");
            }
            try {
                this.frameRate = videoFormat.getInteger("frame-rate");
            } catch (Exception e) {
                this.frameRate = 22;
            }
            this.frameDurationMs = videoFormat.getLong("durationUs") / 1000;
            this.videoExtractor.selectTrack(videoTrackIndex);
            try {
                this.videoCodec = MediaCodec.createDecoderByType(videoFormat.getString("mime"));
                this.videoCodec.configure(videoFormat, this.surface, null, 0);
            } catch (IOException e3) {
                e3.printStackTrace();
                return false;
            } catch (IllegalArgumentException e4) {
                this.errorCallback.onError(-1, "本设备不支持该视频:" + (-1));
                return false;
            }
        }
        if (this.videoCodec == null) {
            this.errorCallback.onError(1, "本设备不支持该视频:" + 1);
            return false;
        }
        this.videoCodec.start();
        // Audio is set up only after the video decoder has started; its failure leaves hasAudio
        // false but does not fail prepare.
        this.hasAudio = prepareAudio();
        this.prepared = true;
        return true;

    }

    public final void release() {
        // Set before freeing anything so the decode thread stops at its next check of released
        // instead of starting new codec calls.
        this.released = true;
        if (this.videoExtractor != null) {
            this.videoExtractor.release();
            this.videoExtractor = null;
        }
        if (this.videoCodec != null) {
            stopCodec(this.videoCodec);
            this.videoCodec.release();
        }
        if (this.audioExtractor != null) {
            this.audioExtractor.release();
            this.audioExtractor = null;
        }
        if (this.audioCodec != null) {
            stopCodec(this.audioCodec);
            this.audioCodec.release();
            this.audioCodec = null;
        }
        if (this.audioTrack != null) {
            try {
                this.audioTrack.stop();
            } catch (Exception e) {
            }
            this.audioTrack.release();
            this.audioTrack = null;
        }

    }

    // A codec that the service has already reset can't be stopped again; it is released all the same.
    public static void stopCodec(MediaCodec codec) {
        try {
            codec.stop();
        } catch (IllegalStateException e) {
        }
    }

    // Synchronized so calls from different threads don't rebuild the player at once. Nothing
    // beyond storing the volume happens when the file had no audio track.
    public final void setVolume(int volume) {
        synchronized (this) {
            this.volume = volume;
            if (this.hasAudio) {
                if (volume > 0) {
                    // The audio decoder only exists if volume was above 0 during prepareAudio, so
                    // sound coming on from silence needs a full release, prepare and play.
                    if (this.audioCodec == null) {
                        this.resumeOnReady = false;
                        this.playing = false;
                        release();
                        // The old decode thread ends at its next check of released; it must be
                        // gone before play() clears that flag for the new one.
                        if (this.decodeThread != null) {
                            try {
                                this.decodeThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        prepare();
                        play();
                        SystemClock.sleep(100L);
                    } else if (this.audioTrack != null) {
                        // Maps 0-100 to a 0.0-1.0 gain, for example 50 gives 0.5 on both channels.
                        float gain = (volume * 1.0f) / 100.0f;
                        this.audioTrack.setStereoVolume(gain, gain);
                    }
                } else if (this.audioCodec != null) {
                    // Turning sound off keeps video running and frees only the audio objects,
                    // after clearing resumeOnReady and pausing 100 ms.
                    this.resumeOnReady = false;
                    SystemClock.sleep(100L);
                    releaseAudio();
                }
            }
        }
    }

    public final void play() {
        // Guards against starting a second decode thread and against running before prepare.
        if (this.playing || !this.prepared) {
            return;
        }
        this.playing = true;
        this.released = false;
        this.errorCount = 0;
        if (this.hasAudio && this.volume > 0) {
            this.resumeOnReady = true;
            // The audio feeder gets its own thread only when there is audio and the volume is
            // above 0.
            new Thread(new AudioFeeder(this)).start();
        }
        this.decodeThread = new Thread(new Runnable() {
            @Override
            @SuppressLint({"WrongConstant"})
            public final void run() {
                VideoPlayer.this.firstFrame = true;
                VideoPlayer.this.inputEnded = false;
                VideoPlayer.this.outputBufferInfo = new MediaCodec.BufferInfo();
                // Each pass queues at most one input sample, then tries to take one decoded frame
                // without waiting.
                while (!Thread.interrupted() && VideoPlayer.this.playing) {
                    try {
                        if (!VideoPlayer.this.inputEnded) {
                            if (VideoPlayer.this.released) {
                                return;
                            }
                            int inIndex = -1;
                            try {
                                // The timeout in microseconds is a little over one frame: at 22
                                // fps it is 1100000 / 22 = 50000, so 50 ms.
                                inIndex = VideoPlayer.this.videoCodec.dequeueInputBuffer(1100000 / VideoPlayer.this.frameRate);
                            } catch (IllegalStateException e2) {
                                VideoPlayer.this.errorCount++;
                                if (!VideoPlayer.this.released) {
                                    VideoPlayer.this.errorCallback.onError(2, "数据填充错误");
                                    if (VideoPlayer.this.errorCount > 10) {
                                        VideoPlayer.this.errorCallback.onError(555, "累计错误过多");
                                        return;
                                    }
                                }
                            }
                            if (inIndex >= 0) {
                                // released is rechecked between calls because release() may free
                                // the codec and extractor on another thread at any moment.
                                if (VideoPlayer.this.released) {
                                    return;
                                }
                                ByteBuffer inputBuf = VideoPlayer.this.videoCodec.getInputBuffer(inIndex);
                                if (VideoPlayer.this.released) {
                                    return;
                                }
                                int chunkSize = VideoPlayer.this.videoExtractor.readSampleData(inputBuf, 0);
                                int sampleFlags = VideoPlayer.this.videoExtractor.getSampleFlags();
                                if (VideoPlayer.this.released) {
                                    return;
                                }
                                // A negative size means the extractor has no more samples, so an
                                // empty buffer flagged end of stream is queued and input stops.
                                if (chunkSize < 0) {
                                    VideoPlayer.this.inputEnded = true;
                                    VideoPlayer.this.eosQueued = true;
                                    VideoPlayer.this.videoCodec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                } else {
                                    VideoPlayer.this.videoCodec.queueInputBuffer(inIndex, 0, chunkSize, VideoPlayer.this.videoExtractor.getSampleTime(), sampleFlags);
                                    VideoPlayer.this.videoExtractor.advance();
                                }
                            } else {
                                // No free input buffer within the timeout counts as an error too,
                                // reported as code 3.
                                VideoPlayer.this.errorCount++;
                                if (!VideoPlayer.this.released) {
                                    VideoPlayer.this.errorCallback.onError(3, "数据填充失败-1");
                                    if (VideoPlayer.this.errorCount > 10) {
                                        VideoPlayer.this.errorCallback.onError(555, "累计错误过多");
                                        return;
                                    }
                                }
                            }
                        }
                        if (!VideoPlayer.this.released) {
                            int outIndex = -10;
                            try {
                                outIndex = VideoPlayer.this.videoCodec.dequeueOutputBuffer(VideoPlayer.this.outputBufferInfo, 0L);
                            } catch (IllegalStateException e3) {
                                VideoPlayer.this.errorCount++;
                                if (!VideoPlayer.this.released) {
                                    VideoPlayer.this.errorCallback.onError(4, "数据解码错误");
                                    if (VideoPlayer.this.errorCount > 10) {
                                        VideoPlayer.this.errorCallback.onError(555, "累计错误过多");
                                        return;
                                    }
                                }
                            }
                            // Status codes carry no frame, so only a real buffer index goes on to
                            // be timed and rendered.
                            if (outIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && outIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && outIndex != MediaCodec.INFO_TRY_AGAIN_LATER && !VideoPlayer.this.released) {
                                long current = System.currentTimeMillis();
                                // The first frame is shown at once. Each later one sleeps until
                                // its presentation time: if baseTimeMs is 1000 and a 40 ms frame
                                // arrives at 1020, elapsed 20 ≤ 40, so it sleeps 20 ms.
                                if (current - VideoPlayer.this.baseTimeMs <= VideoPlayer.this.outputBufferInfo.presentationTimeUs / 1000 && !VideoPlayer.this.firstFrame) {
                                    try {
                                        Thread.sleep((VideoPlayer.this.outputBufferInfo.presentationTimeUs / 1000) - (current - VideoPlayer.this.baseTimeMs));
                                    } catch (InterruptedException e4) {
                                        e4.printStackTrace();
                                    }
                                }
                                if (!VideoPlayer.this.released) {
                                    try {
                                        // true renders the buffer to the surface given to
                                        // configure.
                                        VideoPlayer.this.videoCodec.releaseOutputBuffer(outIndex, true);
                                        if (VideoPlayer.this.errorCount > 0) {
                                            VideoPlayer.this.errorCount--;
                                        }
                                        // After the first frame, baseTimeMs is set so that wall
                                        // clock minus baseTimeMs equals presentation time; a first
                                        // frame at 30 ms shown at 5000 gives baseTimeMs 4970.
                                        if (VideoPlayer.this.firstFrame) {
                                            if (VideoPlayer.this.outputBufferInfo.presentationTimeUs > 0) {
                                                VideoPlayer.this.baseTimeMs = System.currentTimeMillis() - (VideoPlayer.this.outputBufferInfo.presentationTimeUs / 1000);
                                            } else {
                                                VideoPlayer.this.baseTimeMs = System.currentTimeMillis();
                                            }
                                            VideoPlayer.this.firstFrame = false;
                                        }
                                    } catch (IllegalStateException e5) {
                                        VideoPlayer.this.errorCount++;
                                        if (!VideoPlayer.this.released) {
                                            VideoPlayer.this.errorCallback.onError(5, "数据显示错误");
                                            if (VideoPlayer.this.errorCount > 10) {
                                                VideoPlayer.this.errorCallback.onError(555, "累计错误过多");
                                            }


                                        }
                                    }
                                }
                            }
                            // The flags are compared with ==, so only a buffer carrying just the
                            // end-of-stream flag ends playback. The codec is flushed and the
                            // completion callback runs once before the thread exits.
                            if (VideoPlayer.this.outputBufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                                VideoPlayer.this.resumeOnReady = false;
                                VideoPlayer.this.playing = false;
                                VideoPlayer.this.videoCodec.flush();
                                if (VideoPlayer.this.completionCallback != null) {
                                    VideoPlayer.this.completionCallback.onCompletion();
                                    return;
                                }
                                return;
                            }
                        } else {
                            return;
                        }
                    } catch (NullPointerException e) {
                        return;
                    } catch (IllegalStateException e6) {
                        // Any other codec state error is counted and reported as 10086, and the
                        // loop goes on until more than ten have built up.
                        VideoPlayer.this.errorCount++;
                        if (!VideoPlayer.this.released) {
                            VideoPlayer.this.errorCallback.onError(10086, "未知错误");
                            if (VideoPlayer.this.errorCount > 10) {
                                VideoPlayer.this.errorCallback.onError(555, "累计错误过多");
                                return;
                            }
                            continue;
                        } else {
                            return;
                        }
                    }

                }
            }
        });
        // The thread is kept in decodeThread so setVolume can join it before a restart.
        this.decodeThread.start();
    }

    // 循环播放前重启解码器：清空视频与音频解码器中残留的数据
    public final void restartCodecs() {
        // A flush that fails on a codec in the wrong state is printed and skipped; the remaining
        // flush in that try is skipped with it.
        try {
            if (this.videoCodec != null) {
                this.videoCodec.flush();
            }
            if (this.audioCodec != null) {
                this.audioCodec.flush();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // 循环播放前重置缓冲与计时状态
    public final void resetBuffers() {
        this.firstFrame = true;
        this.inputEnded = false;
        this.eosQueued = false;
        this.baseTimeMs = 0;
        // Fresh BufferInfo objects so no flags from the last pass, such as end of stream, carry
        // over.
        this.outputBufferInfo = new MediaCodec.BufferInfo();
        this.spareBufferInfo = new MediaCodec.BufferInfo();
    }

    public interface OnErrorListener {
    }

    public interface OnLoopListener {
    }

    // 播放器的回调类型，即壁纸服务的监听器类型
    public interface CompletionCallback extends WallpaperCompletionListener {
        void onComplete();

        @Override
        default void onCompletion() {
            onComplete();
        }
    }

    // Adds nothing to the service's listener; the player calls its onError(int, String) with a
    // code and a message.
    public interface ErrorCallback extends WallpaperErrorListener {
    }


}
