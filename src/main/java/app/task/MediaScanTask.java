package app.task;

import androidx.recyclerview.widget.RecyclerView;

import com.mimetia.activity.ImageSelectActivity;

/**
 * Reads up to batchSize image paths from the cursor per run and appends them to imagePaths.
 * Later runs continue where the cursor stopped.
 */
public final class MediaScanTask implements Runnable {
    public final ImageSelectActivity activity;

    public MediaScanTask(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int count = 0;
        while (true) {
            // batchSize is reset to 60 after each batch.
            if (count < this.activity.batchSize && this.activity.cursor.moveToNext()) {
                count++;
                activity.imagePaths.add(activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("_data")));
            } else {
                activity.batchSize = 60;
                final int added = count;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        RecyclerView.Adapter adapter = MediaScanTask.this.activity.adapter;
                        // Skips the refresh when this batch added nothing, for example when the
                        // cursor is exhausted.
                        if (adapter != null && added != 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                // Cleared on the worker thread, possibly before the adapter refresh has run.
                activity.loading = false;
                return;
            }
        }
    }
}
