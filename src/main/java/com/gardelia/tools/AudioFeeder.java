/*
 * Runs on its own thread and moves audio from the player's extractor through its codec into an
 * AudioTrack. Each pass feeds one input sample if possible and drains one output buffer. It stops
 * when resumeOnReady drops, the player is released, its codec or extractor becomes null, or end of
 * stream comes out. At the end it pauses and flushes the track, so buffered audio is dropped.
 */
package com.gardelia.tools;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Feeds the player's audio track while it plays: audioExtractor → audioCodec → AudioTrack. The
 * blocking AudioTrack write paces the loop; it ends when the player stops feeding or at the end of
 * the stream.
 */
public final class AudioFeeder implements Runnable {
    public final VideoPlayer player;

    public AudioFeeder(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // One BufferInfo is reused for every output dequeue and is also stored on the player.
        MediaCodec.BufferInfo info = player.spareBufferInfo = new MediaCodec.BufferInfo();
        boolean inputEnded = false;
        try {
            // Re-checked on every pass, so clearing resumeOnReady or setting released stops
            // feeding within about one pass.
            while (player.resumeOnReady && !player.released) {
                MediaCodec codec = player.audioCodec;
                if (codec == null || player.audioExtractor == null) {
                    break;
                }
                if (!inputEnded) {
                    // Waits up to 10 ms for a free input buffer. A negative index just skips input
                    // for this pass.
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        int size = player.audioExtractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                        // A negative size means the extractor has no more samples. End of stream
                        // is queued once, and the loop goes on draining output until that flag
                        // comes out.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEnded = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, player.audioExtractor.getSampleTime(), 0);
                            player.audioExtractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    // The track is created lazily from the codec's output format, so its sample
                    // rate and channels match the decoded audio.
                    if (player.audioTrack == null) {
                        player.audioTrack = createTrack(codec.getOutputFormat(), player.volume);
                    }
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    // Copies the PCM out and releases the codec buffer before the blocking write,
                    // so the decoder can reuse that buffer.
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    codec.releaseOutputBuffer(outIndex, false);
                    // Starts the track on the first chunk and again after anything paused it.
                    if (player.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        player.audioTrack.play();
                    }
                    player.audioTrack.write(chunk, 0, chunk.length);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (IllegalStateException | NullPointerException e) {
            // released by another thread while feeding
        }
        AudioTrack track = player.audioTrack;
        if (track != null) {
            try {
                // Pause then flush discards queued audio, so a later play does not replay stale
                // sound.
                track.pause();
                track.flush();
            } catch (IllegalStateException e) {
            }
        }
    }

    static AudioTrack createTrack(MediaFormat format, int volume) {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // A count of 1 gives mono; any other count is treated as stereo.
        int channelMask = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // Twice the minimum buffer for 16-bit PCM at this rate and channel mask.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT) * 2;
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // Maps volume 0..100 to gain 0..1. For example, 50 gives 0.5 on both channels.
        float gain = (volume * 1.0f) / 100.0f;
        track.setStereoVolume(gain, gain);
        return track;
    }
}
