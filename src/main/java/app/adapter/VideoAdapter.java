/*
 * Binds wallpaper items as small tiles, used as the inner horizontal list of each ranking row.
 * Each bind sets the title, a downloaded marker, a resolution badge and a center-cropped cover.
 * The holder keeps the bound item so its tile click listener opens that item.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.model.WallpaperItem;

import com.bumptech.glide.Glide;
import com.mimetia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class VideoAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    public final List<WallpaperItem> videos;

    /**
     * The list is kept by reference, not copied, so changes the caller makes appear after it calls
     * notifyDataSetChanged; its elements are read as WallpaperItem.
     */
    public VideoAdapter(FragmentActivity activity, ArrayList videos) {
        this.videos = videos;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoHolder videoHolder = (VideoHolder) holder;
        videoHolder.video = videos.get(position);
        videoHolder.titleView.setText(videoHolder.video.name);
        // Same check as the follow feed: a file named by the item's id in the files directory's
        // wallpaper_downloaded folder marks the item as downloaded.
        if(new File(activity.getFilesDir() + "/wallpaper_downloaded/" + videoHolder.video.id).exists()) {
            videoHolder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            videoHolder.downloadedIcon.setVisibility(View.GONE);
        }
        // Levels 2, 3 and 4 show 2K, 4K and 8K; every other level hides the badge so a recycled
        // tile does not keep a stale label.
        if(videoHolder.video.maxResLevel == 2) {
            videoHolder.resolutionView.setText("2K");
            videoHolder.resolutionView.setVisibility(View.VISIBLE);
        } else if(videoHolder.video.maxResLevel == 3) {
            videoHolder.resolutionView.setText("4K");
            videoHolder.resolutionView.setVisibility(View.VISIBLE);
        } else if(videoHolder.video.maxResLevel == 4) {
            videoHolder.resolutionView.setText("8K");
            videoHolder.resolutionView.setVisibility(View.VISIBLE);
        } else {
            videoHolder.resolutionView.setVisibility(View.GONE);
        }
        // Tiles load the 540 cover size rather than the original size used by the follow feed;
        // this is the same URL the tile click passes on.
        Glide.with(activity).load("http://image.wallpaper-site.example/cover/540/" + videoHolder.video.cover).dontAnimate().centerCrop().into(videoHolder.coverView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(activity).inflate(R.layout.recommend_play_video_layout, parent, false), activity);
    }

    public final class VideoHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        public WallpaperItem video;
        public final AppCompatTextView titleView;
        public final AppCompatImageView coverView;
        public final AppCompatTextView resolutionView;
        public final AppCompatImageView downloadedIcon;

        public VideoHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            LinearLayout root = itemView.findViewById(R.id.root);
            coverView = itemView.findViewById(R.id.cover);
            resolutionView = itemView.findViewById(R.id.resolution);
            downloadedIcon = itemView.findViewById(R.id.downloadedIcon);
            titleView = itemView.findViewById(R.id.title);
            // Only the root layout is clickable; the listener gets this holder and reads its video
            // field when tapped.
            root.setOnClickListener(new VideoTileClickListener(VideoHolder.this));
        }
    }
}
