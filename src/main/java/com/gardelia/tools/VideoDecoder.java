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
public final class VideoDecoder {
    public MediaExtractor videoExtractor;
    public String sourcePath;
    public MediaCodec videoCodec;
    public Surface surface;

    public int height = 1920;
    public int width = 1080;
    public int frameRate = 22;
    public int volume = 0; // 初始静音

    public boolean running = false;
    public boolean released = false;
    public boolean feedingAudio = false;
    public boolean hasAudio = false;
    public MediaCodec audioCodec;
    public MediaExtractor audioExtractor;
    public AudioTrack audioTrack;

    public long baseTimeMs = 0;
    public boolean firstFrame = true;
    public boolean inputEnded = false;
    public boolean eosQueued = false;
    public MediaCodec.BufferInfo outputBufferInfo;
    public MediaCodec.BufferInfo spareBufferInfo;
    public long durationMs;
    public int errorCount = 0;

    public boolean prepared = false;
    public OnErrorListener errorListener;
    public OnLoopListener loopListener;


    public static int findTrack(MediaExtractor extractor, String MimeType) {
        int index = 0;
        while (true) {
            if (index >= extractor.getTrackCount()) {
                index = -1;
                break;
            } else if (extractor.getTrackFormat(index).getString("mime").startsWith(MimeType)) {
                break;

            } else {
                index++;
            }

        }
        return index;
    }

    public final boolean prepareAudio() {
        try {
            this.audioExtractor = new MediaExtractor();
            this.audioExtractor.setDataSource(this.sourcePath);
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

    public final boolean prepare() {
        this.running = false;
        this.videoExtractor = new MediaExtractor();
        try {
            this.videoExtractor.setDataSource(this.sourcePath);
        } catch (IOException e) {
            ((WallpaperErrorListener) this.errorListener).onError(0, "本软件仅支持视频:" + 0);
            return false;
        }
        int videoTrackIndex = findTrack(this.videoExtractor, "video/");
        if (videoTrackIndex >= 0) {
            MediaFormat videoFormat = this.videoExtractor.getTrackFormat(videoTrackIndex);
            try {
                if (videoFormat.getInteger("rotation-degrees") == 90 || videoFormat.getInteger("rotation-degrees") == 270) {
                    this.height = videoFormat.getInteger("width");
                    this.width = videoFormat.getInteger("height");
                } else {
                    this.width = videoFormat.getInteger("width");
                    this.height = videoFormat.getInteger("height");
                }
            } catch (Exception e2) {
                this.width = videoFormat.getInteger("width");
                this.height = videoFormat.getInteger("height");
            }
            try {
                this.frameRate = videoFormat.getInteger("frame-rate");
            } catch (Exception e) {
                this.frameRate = 22;
            }
            this.durationMs = videoFormat.getLong("durationUs") / 1000;
            this.videoExtractor.selectTrack(videoTrackIndex);
            try {
                this.videoCodec = MediaCodec.createDecoderByType(videoFormat.getString("mime"));
                this.videoCodec.configure(videoFormat, this.surface, null, 0);
            } catch (IOException e3) {
                e3.printStackTrace();
                return false;
            } catch (IllegalArgumentException e4) {
                ((WallpaperErrorListener) this.errorListener).onError(-1, "本设备不支持该视频:" + (-1));
                return false;
            }
        }
        if (this.videoCodec == null) {
            ((WallpaperErrorListener) this.errorListener).onError(1, "本设备不支持该视频:" + 1);
            return false;
        }
        this.videoCodec.start();
        this.hasAudio = prepareAudio();
        this.prepared = true;
        return true;

    }

    public final void release() {
        this.released = true;
        if (this.videoExtractor != null) {
            this.videoExtractor.release();
            this.videoExtractor = null;
        }
        if (this.videoCodec != null) {
            this.videoCodec.stop();
            this.videoCodec.release();
        }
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

    public final void setVolume(int volume) {
        synchronized (this) {
            this.volume = volume;
            if (this.hasAudio) {
                if (volume > 0) {
                    if (this.audioCodec == null) {
                        this.feedingAudio = false;
                        this.running = false;
                        release();
                        prepare();
                        startPlayback();
                        SystemClock.sleep(100L);
                    } else if (this.audioTrack != null) {
                        float gain = (volume * 1.0f) / 100.0f;
                        this.audioTrack.setStereoVolume(gain, gain);
                    }
                } else if (this.audioCodec != null) {
                    this.feedingAudio = false;
                    SystemClock.sleep(100L);
                    releaseAudio();
                }
            }
        }
    }

    public final void startPlayback() {
        if (this.running || !this.prepared) {
            return;
        }
        this.running = true;
        this.released = false;
        this.errorCount = 0;
        if (this.hasAudio && this.volume > 0) {
            this.feedingAudio = true;
            new Thread(new AudioFeeder(this)).start();
        }
        new Thread(new Runnable() {
            @Override
            @SuppressLint({"WrongConstant"})
            public final void run() {
                VideoDecoder.this.firstFrame = true;
                VideoDecoder.this.inputEnded = false;
                VideoDecoder.this.outputBufferInfo = new MediaCodec.BufferInfo();
                while (!Thread.interrupted() && VideoDecoder.this.running) {
                    try {
                        if (!VideoDecoder.this.inputEnded) {
                            if (VideoDecoder.this.released) {
                                return;
                            }
                            int inIndex = -1;
                            try {
                                inIndex = VideoDecoder.this.videoCodec.dequeueInputBuffer(1100000 / VideoDecoder.this.frameRate);
                            } catch (IllegalStateException e2) {
                                VideoDecoder.this.errorCount++;
                                if (!VideoDecoder.this.released) {
                                    ((WallpaperErrorListener) VideoDecoder.this.errorListener).onError(2, "数据填充错误");
                                    if (VideoDecoder.this.errorCount > 10) {
                                        ((WallpaperErrorListener) VideoDecoder.this.errorListener).onError(555, "累计错误过多");
                                        return;
                                    }
                                }
                            }
                            if (inIndex >= 0) {
                                if (VideoDecoder.this.released) {
                                    return;
                                }
                                ByteBuffer inputBuf = VideoDecoder.this.videoCodec.getInputBuffer(inIndex);
                                if (VideoDecoder.this.released) {
                                    return;
                                }
                                int chunkSize = VideoDecoder.this.videoExtractor.readSampleData(inputBuf, 0);
                                int sampleFlags = VideoDecoder.this.videoExtractor.getSampleFlags();
                                if (VideoDecoder.this.released) {
                                    return;
                                }
                                if (chunkSize < 0) {
                                    VideoDecoder.this.inputEnded = true;
                                    VideoDecoder.this.eosQueued = true;
                                    VideoDecoder.this.videoCodec.queueInputBuffer(inIndex, 0, 0, 0L, 4);
                                } else {
                                    VideoDecoder.this.videoCodec.queueInputBuffer(inIndex, 0, chunkSize, VideoDecoder.this.videoExtractor.getSampleTime(), sampleFlags);
                                    VideoDecoder.this.videoExtractor.advance();
                                }
                            } else {
                                VideoDecoder.this.errorCount++;
                                if (!VideoDecoder.this.released) {
                                    ((WallpaperErrorListener) VideoDecoder.this.errorListener).onError(3, "数据填充失败-1");
                                    if (VideoDecoder.this.errorCount > 10) {
                                        ((WallpaperErrorListener) VideoDecoder.this.errorListener).onError(555, "累计错误过多");
                                        return;
                                    }
                                }
                            }
                        }
                        if (!VideoDecoder.this.released) {
                            int dequeueOutputBuffer = -10;
                            try {
                                dequeueOutputBuffer = VideoDecoder.this.videoCodec.dequeueOutputBuffer(VideoDecoder.this.outputBufferInfo, 0L);
                            } catch (IllegalStateException e3) {
                                VideoDecoder.this.errorCount++;
                                if (!VideoDecoder.this.released) {
                                    ((WallpaperErrorListener) VideoDecoder.this.errorListener).onError(4, "数据解码错误");
                                    if (VideoDecoder.this.errorCount > 10) {
                                        ((WallpaperErrorListener) VideoDecoder.this.errorListener).onError(555, "累计错误过多");
                                        return;
                                    }
                                }
                            }
                            if (dequeueOutputBuffer != -3 && dequeueOutputBuffer != -2 && dequeueOutputBuffer != -1 && !VideoDecoder.this.released) {
                                long current = System.currentTimeMillis();
                                if (current - VideoDecoder.this.baseTimeMs <= VideoDecoder.this.outputBufferInfo.presentationTimeUs / 1000 && !VideoDecoder.this.firstFrame) {
                                    try {
                                        Thread.sleep((VideoDecoder.this.outputBufferInfo.presentationTimeUs / 1000) - (current - VideoDecoder.this.baseTimeMs));
                                    } catch (InterruptedException e4) {
                                        e4.printStackTrace();
                                    }
                                }
                                if (!VideoDecoder.this.released) {
                                    try {
                                        VideoDecoder.this.videoCodec.releaseOutputBuffer(dequeueOutputBuffer, true);
                                        if (VideoDecoder.this.errorCount > 0) {
                                            VideoDecoder videoDecoder = VideoDecoder.this;
                                            videoDecoder.errorCount--;
                                        }
                                        if (VideoDecoder.this.firstFrame) {
                                            if (VideoDecoder.this.outputBufferInfo.presentationTimeUs > 0) {
                                                VideoDecoder.this.baseTimeMs = System.currentTimeMillis() - (VideoDecoder.this.outputBufferInfo.presentationTimeUs / 1000);
                                            } else {
                                                VideoDecoder.this.baseTimeMs = System.currentTimeMillis();
                                            }
                                            VideoDecoder.this.firstFrame = false;
                                        }
                                    } catch (IllegalStateException e5) {
                                        VideoDecoder.this.errorCount++;
                                        if (!VideoDecoder.this.released) {
                                            ((WallpaperErrorListener) VideoDecoder.this.errorListener).onError(5, "数据显示错误");
                                            if (VideoDecoder.this.errorCount > 10) {
                                                ((WallpaperErrorListener) VideoDecoder.this.errorListener).onError(555, "累计错误过多");
                                            }


                                        }
                                    }
                                }
                            }
                            if (VideoDecoder.this.outputBufferInfo.flags == 4) {
                                VideoDecoder.this.feedingAudio = false;
                                VideoDecoder.this.running = false;
                                VideoDecoder.this.videoCodec.flush();
                                if (VideoDecoder.this.loopListener != null) {
                                    ((WallpaperCompletionListener) VideoDecoder.this.loopListener).onCompletion();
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
                        VideoDecoder.this.errorCount++;
                        if (!VideoDecoder.this.released) {
                            ((WallpaperErrorListener) VideoDecoder.this.errorListener).onError(10086, "未知错误");
                            if (VideoDecoder.this.errorCount > 10) {
                                ((WallpaperErrorListener) VideoDecoder.this.errorListener).onError(555, "累计错误过多");
                                return;
                            }
                            continue;
                        } else {
                            return;
                        }
                    }

                }
            }
        }).start();
    }

    public interface OnErrorListener {
    }

    public interface OnLoopListener {
    }


}
