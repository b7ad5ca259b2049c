/*
 * Carries the activity that import tasks use as Context and UI-thread poster, the callback
 * contract they report through, and a lookup of media tracks by MIME prefix.
 */
package com.gardelia.tools;

import android.app.Activity;
import android.media.MediaExtractor;
import android.media.MediaFormat;

public final class ImportHelper {
    public interface ImportCallback {
        void onImportSuccess();

        void onImportError(String msg);
    }

    public final Activity activity;

    public ImportHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Scans tracks in index order and returns the first whose MIME starts with mimePrefix, else
     * -1; tracks audio/mp4a-latm, video/avc with "video/" give 1.
     */
    public static int findTrackIndex(ImportHelper helper, MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
