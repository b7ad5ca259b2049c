/*
 * Shows LocalVideoRecord items as cards with a cover image, a title and a multi-line stats text.
 * Each bind stores the record in the holder's wallpaper field. OpenWallpaperListener, attached
 * once per holder, reads that field when the card is tapped.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mimetia.R;

import app.model.LocalVideoRecord;

import java.util.List;

public final class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Activity activity;
    public final List<LocalVideoRecord> items;

    public WallpaperAdapter(Activity activity, List<LocalVideoRecord> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_creation, parent, false),
                activity
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) holder;
        wallpaperViewHolder.wallpaper = items.get(position);
        // Glide loads the cover from a fixed URL prefix plus the record's path into coverView.
        // dontAnimate skips the fade, and a reused holder's earlier request on the same view is
        // replaced.
        Glide.with(activity)
                .load("http://images.example/cover/540/" + wallpaperViewHolder.wallpaper.path)
                .dontAnimate()
                .into(wallpaperViewHolder.coverView);
        wallpaperViewHolder.titleView.setText(wallpaperViewHolder.wallpaper.title);
        // Five labelled lines from five record fields, then thumbnail unlabelled. For example,
        // resolution 3, sizeBytes 10, durationMs 7, addedAt 1, modifiedAt 0 and thumbnail "t" give
        // "热度：3\n曝光：10\n浏览：7\n下载：1\n收藏：0\nt".
        String stats = "热度：" + wallpaperViewHolder.wallpaper.resolution + "\n" + "曝光：" + wallpaperViewHolder.wallpaper.sizeBytes + "\n" + "浏览：" + wallpaperViewHolder.wallpaper.durationMs + "\n" + "下载：" + wallpaperViewHolder.wallpaper.addedAt + "\n" + "收藏：" + wallpaperViewHolder.wallpaper.modifiedAt + "\n" + wallpaperViewHolder.wallpaper.thumbnail;
        wallpaperViewHolder.statsView.setText(stats);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class WallpaperViewHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        /**
         * Reassigned on every bind; null until the first bind.
         */
        public LocalVideoRecord wallpaper;
        public final AppCompatTextView titleView, statsView;
        public final AppCompatImageView coverView;

        public WallpaperViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            RelativeLayout layout = itemView.findViewById(R.id.creation_item);
            coverView = itemView.findViewById(R.id.creation_cover);
            titleView = itemView.findViewById(R.id.creation_title);
            statsView = itemView.findViewById(R.id.creation_tips);
            layout.setOnClickListener(new OpenWallpaperListener(this));
        }
    }
}
