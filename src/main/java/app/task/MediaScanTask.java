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
        int i = 0;
        int i2 = 0;
        while (true) {
            ImageSelectActivity activity;
            // batchSize is reset to 60 after each batch.
            if (i < this.activity.batchSize && this.activity.cursor.moveToNext()) {
                i++;
                activity = this.activity;
                activity.imagePaths.add(activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("_data")));
                i2++;
            } else {
                activity = this.activity;
                activity.batchSize = 60;
                final int i3 = i2;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        RecyclerView.Adapter adapter;
                        adapter = MediaScanTask.this.activity.adapter;
                        // Skips the refresh when this batch added nothing, for example when the
                        // cursor is exhausted.
                        if (adapter != null && i3 != 0) {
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
