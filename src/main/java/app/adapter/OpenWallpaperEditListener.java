/*
 * Opens GardeLiaEditActivity for the row's work, putting holder.work.id in the 壁纸id extra. The id
 * is read at click time, so it follows whatever work the holder was bound to last.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.GardeLiaEditActivity;

public final class OpenWallpaperEditListener implements View.OnClickListener {
    public final WorkListAdapter.WorkViewHolder holder;

    public OpenWallpaperEditListener(WorkListAdapter.WorkViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(
                holder.activity,
                GardeLiaEditActivity.class
        );
        intent.putExtra("壁纸id", holder.work.id);
        holder.activity.startActivity(intent);
    }
}
