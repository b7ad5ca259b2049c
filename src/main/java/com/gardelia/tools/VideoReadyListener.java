package com.gardelia.tools;

/** Called by a preview renderer when the first video frame has arrived. */
public interface VideoReadyListener {
    void onReady();
}
