/*
 * Must be started with the fragment's loading flag already set, since its UI-thread callback is
 * what clears it; each run also sets pageLimit to 60.
 */
package app.feed;

import android.app.Activity;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Reads one page of rows from the fragment's cursor on a worker thread; their paths are appended
 * on the UI thread, where the adapter reads the list.
 */
public final class VideoScanTask implements Runnable {
    public final VideoGridFragment fragment;

    public VideoScanTask(VideoGridFragment fragment) { this.fragment = fragment; }

    @Override
    public void run() {
        int count = 0;
        final ArrayList<String> page = new ArrayList<>();

        // Stops at pageLimit rows or at the cursor's end; once the end is reached, every later run
        // reads nothing.
        while (count < this.fragment.pageLimit && this.fragment.videoCursor.moveToNext()) {
            Cursor cursor = this.fragment.videoCursor;
            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            page.add(path);
            count++;
        }

        this.fragment.pageLimit = 60;
        final int loadedCount = count;
        Activity activity = this.fragment.getActivity();
        // With no activity the page is dropped and loading is left set.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoScanTask.this.fragment.paths.addAll(page);
                RecyclerView.Adapter adapter = VideoScanTask.this.fragment.adapter;
                // An empty page skips the redraw but still clears loading.
                if (adapter != null && loadedCount != 0) {
                    adapter.notifyDataSetChanged();
                }

                VideoScanTask.this.fragment.loading = false;
            }
        });
    }
}
