/*
 * Stand-in for ijkplayer's IjkMediaPlayer (the ijkplayer library is not served by any registry):
 * the members the app calls, handing on to android.media.MediaPlayer. Options are kept but the
 * platform player chooses its own decoder.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer player = new MediaPlayer();
    public final Map<String, Long> options = new HashMap<>();

    public void setOption(int category, String name, long value) {
        // Options are only recorded here; ijkplayer passes them on to its native player.
        options.put(category + ":" + name, value);
    }

    public void reset() {
        player.reset();
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void stop() {
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // ijkplayer allows stop in any state
        }
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // This stub always reports the sample aspect ratio as 1:1; ijkplayer gives the stream's
        // own.
        player.setOnVideoSizeChangedListener((mp, w, h) -> listener.onVideoSizeChanged(this, w, h, 1, 1));
    }
}
