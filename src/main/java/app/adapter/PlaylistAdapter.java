/*
 * Binds FeatureFlag playlist entries to rows, choosing from the key length where each entry's data
 * lives: a 10-character key means a downloaded wallpaper under wallpaper_downloaded, and a
 * 12-character key means an imported one under wallpaper_import. Either way, the title, size,
 * duration and cover come from that folder's info.json and cover.webp. The enabled entry is drawn
 * as the playing one, with bold text, a loading indicator in place of the play button, and its
 * elapsed time. Each WallpaperHolder passes itself to four click listeners that read holder.item
 * and holder.activity, so bind must set item before any click is handled.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FeatureFlag;
import app.model.VideoMeta;
import app.model.Wallpaper;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;
import com.mimetia.R;
import com.mimetia.myapp;
import com.gardelia.tools.MediaUtils;

import app.timeout.FileUtils;

import java.io.File;
import java.util.List;

public final class PlaylistAdapter extends RecyclerView.Adapter {
    public final Fragment fragment;
    public final FragmentActivity activity;
    /**
     * The caller's list, read live by getItemCount and onBindViewHolder.
     */
    public final List<FeatureFlag> items;

    public PlaylistAdapter(Fragment fragment, List<FeatureFlag> items) {
        this.items = items;
        this.fragment = fragment;
        // Fetched once, so the fragment must already be attached; it supplies the files directory,
        // inflater, preferences and the Glide fallback.
        this.activity = fragment.getActivity();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final WallpaperHolder wallpaperHolder = ((WallpaperHolder) holder);
        // Stored so the listeners act on the entry bound to this row now, not on the row's first
        // entry.
        wallpaperHolder.item = items.get(position);
        // position + 1 is added as integers before the space is appended, so position 0 shows "1
        // ".
        wallpaperHolder.indexView.setText(position + 1 + " ");
        // Keys of any other length match neither branch, so for them only the item and index
        // number are updated.
        if (wallpaperHolder.item.key.length() == 10) {
            File file = new File(activity.getFilesDir() + "/wallpaper_downloaded/" + wallpaperHolder.item.key + "/info.json");
            // If info.json is missing, the row is titled "已删除的壁纸" in regular typefaces and
            // shows no cover, size or badge.
            if (file.exists()) {
                // The title, size, duration and resolution all come from this parsed info.json,
                // not from the playlist entry.
                Wallpaper info = Wallpaper.parse(FileUtils.readFileToString(file.getPath()));
                wallpaperHolder.titleView.setText(info.name);
                // enabled switches the row into its playing look; every other entry gets the idle
                // look in the else branch.
                if (wallpaperHolder.item.enabled) {

                    wallpaperHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    wallpaperHolder.indexView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
                    wallpaperHolder.playButton.setVisibility(View.GONE);
                    wallpaperHolder.loadingView.show();
                    // In "单张循环" mode, or with fewer than two entries, only the elapsed time is
                    // shown; otherwise it is followed by "/" and the cycle length.
                    if (myapp.play_manager.playMode.equals("单张循环") || myapp.play_manager.playlist.size() < 2) {
                        // MODE_MULTI_PROCESS reloads the preferences if another process changed
                        // them; a missing "当前播放时间" reads as 0.
                        wallpaperHolder.sizeView.setText(MediaUtils.formatDuration(activity.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0)));
                    } else {
                        // The minimum play time defaults to 60 when "最短播放时长" is unset.
                        int shortestPlayTime = activity.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getInt("最短播放时长", 60);
                        // Repeat the clip length until it reaches the minimum play time
                        float cycleTime = info.resource.duration;
                        // The cycleTime > 0 test stops the loop for a zero or negative duration,
                        // which would never grow. E.g. a 25 s clip with a 60 s minimum goes 25,
                        // 50, 75, so 75 is shown, while a 90 s clip stays 90.
                        while (cycleTime > 0 && cycleTime < shortestPlayTime * 1F) {
                            cycleTime += info.resource.duration;
                        }
                        // The cast to int drops any fraction of the cycle length before it is
                        // formatted.
                        wallpaperHolder.sizeView.setText(MediaUtils.formatDuration(activity.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0)) + "/" + MediaUtils.formatDuration((int) cycleTime));
                    }
                } else {
                    wallpaperHolder.titleView.setTypeface(Typeface.DEFAULT);
                    wallpaperHolder.indexView.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
                    wallpaperHolder.playButton.setVisibility(View.VISIBLE);
                    wallpaperHolder.loadingView.hide();
                    // Same MB rule as the downloads list; e.g. a size of 1536 shows "1.50MB".
                    wallpaperHolder.sizeView.setText(String.format("%.2f", info.resource.size * 1d / 1024) + "MB");
                }

                // Downloaded entries get a resolution badge. The imported branch sets its own
                // badge, so background, color and text are all set on every bind to overwrite
                // whatever a reused row last showed.
                wallpaperHolder.statusView.setBackgroundResource(R.drawable.video_resolution_decoration);
                wallpaperHolder.statusView.setTextColor(0xFF00CEFF);
                wallpaperHolder.statusView.setText(MediaUtils.resolutionLabel(info.resource.resLevel));

                if (fragment != null) {
                    // dontAnimate skips Glide's transition, so a rebound row shows its cover
                    // without a fade.
                    Glide.with(fragment)
                            .load(activity.getFilesDir() + "/wallpaper_downloaded/" + wallpaperHolder.item.key + "/cover.webp")
                            .dontAnimate()
                            .centerCrop()
                            .into(wallpaperHolder.coverView);

                } else {
                    Glide.with(activity)
                            .load(activity.getFilesDir() + "/wallpaper_downloaded/" + wallpaperHolder.item.key + "/cover.webp")
                            .dontAnimate()
                            .centerCrop()
                            .into(wallpaperHolder.coverView);
                }
            } else {
                wallpaperHolder.titleView.setText("已删除的壁纸");
                wallpaperHolder.titleView.setTypeface(Typeface.DEFAULT);
                wallpaperHolder.indexView.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
                // A reused row drops the cover, size, badge and playing mark of the entry it showed
                // before, and shows the play button as a new row does.
                wallpaperHolder.playButton.setVisibility(View.VISIBLE);
                wallpaperHolder.loadingView.hide();
                // Clearing also cancels any pending load for this view, so an earlier, slower
                // request cannot put an old cover on this row.
                Glide.with(activity).clear(wallpaperHolder.coverView);
                wallpaperHolder.sizeView.setText("");
                wallpaperHolder.statusView.setText("");
                // Resource id 0 removes the badge background.
                wallpaperHolder.statusView.setBackgroundResource(0);
            }

        } else if (wallpaperHolder.item.key.length() == 12) {
            // Imported entries are described by a VideoMeta in wallpaper_import/<key>/info.json,
            // which has its own name, duration and size.
            File file = new File(activity.getFilesDir() + "/wallpaper_import/" + wallpaperHolder.item.key + "/info.json");
            if (file.exists()) {
                VideoMeta videoMeta = VideoMeta.parse(FileUtils.readFileToString(file.getPath()));
                wallpaperHolder.titleView.setText(videoMeta.name);

                if (wallpaperHolder.item.enabled) {

                    wallpaperHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    wallpaperHolder.indexView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
                    wallpaperHolder.playButton.setVisibility(View.GONE);
                    wallpaperHolder.loadingView.show();
                    if (myapp.play_manager.playMode.equals("单张循环") || myapp.play_manager.playlist.size() < 2) {
                        wallpaperHolder.sizeView.setText(MediaUtils.formatDuration(activity.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0)));
                    } else {
                        int shortestPlayTime = activity.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getInt("最短播放时长", 60);
                        // Same cycle rule as for downloaded entries, using the VideoMeta duration.
                        float cycleTime = videoMeta.duration;
                        while (cycleTime > 0 && cycleTime < shortestPlayTime * 1F) {
                            cycleTime += videoMeta.duration;
                        }
                        wallpaperHolder.sizeView.setText(MediaUtils.formatDuration(activity.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0)) + "/" + MediaUtils.formatDuration((int) cycleTime));
                    }
                } else {
                    wallpaperHolder.titleView.setTypeface(Typeface.DEFAULT);
                    wallpaperHolder.indexView.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
                    wallpaperHolder.playButton.setVisibility(View.VISIBLE);
                    wallpaperHolder.loadingView.hide();
                    wallpaperHolder.sizeView.setText(String.format("%.2f", videoMeta.size * 1d / 1024) + "MB");
                }

                // Imported entries show a grey "本地" badge instead of a resolution label.
                wallpaperHolder.statusView.setBackgroundResource(R.drawable.item_video_count_2);
                wallpaperHolder.statusView.setTextColor(0xFF999999);
                wallpaperHolder.statusView.setText("本地");

                if (fragment != null) {
                    Glide.with(fragment)
                            .load(activity.getFilesDir() + "/wallpaper_import/" + wallpaperHolder.item.key + "/cover.webp")
                            .dontAnimate()
                            .centerCrop()
                            .into(wallpaperHolder.coverView);

                } else {
                    Glide.with(activity)
                            .load(activity.getFilesDir() + "/wallpaper_import/" + wallpaperHolder.item.key + "/cover.webp")
                            .dontAnimate()
                            .centerCrop()
                            .into(wallpaperHolder.coverView);
                }
            } else {
                wallpaperHolder.titleView.setText("已删除的壁纸");
                wallpaperHolder.titleView.setTypeface(Typeface.DEFAULT);
                wallpaperHolder.indexView.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
                // A reused row drops the cover, size, badge and playing mark of the entry it showed
                // before, and shows the play button as a new row does.
                wallpaperHolder.playButton.setVisibility(View.VISIBLE);
                wallpaperHolder.loadingView.hide();
                Glide.with(activity).clear(wallpaperHolder.coverView);
                wallpaperHolder.sizeView.setText("");
                wallpaperHolder.statusView.setText("");
                wallpaperHolder.statusView.setBackgroundResource(0);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return new WallpaperHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_wallpaper_index_item, parent, false), activity);
    }

    public final class WallpaperHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView titleView;
        public final AppCompatTextView statusView;
        public final AppCompatImageView coverView;

        /**
         * Kept as a field because ItemMenuListener anchors its popup to this button.
         */
        public final AppCompatImageButton menuButton;


        public final AppCompatImageButton playButton;
        public final AppCompatTextView indexView;
        /**
         * The context the listeners use to read files and preferences and to start the wallpaper.
         */
        public final Activity activity;
        public final PlaylistAdapter adapter = PlaylistAdapter.this;
        public final AppCompatTextView sizeView;
        /**
         * Visible only on the playing row, where it takes the play button's place; its clicks go
         * to PlayClickListener.
         */
        public final AVLoadingIndicatorView loadingView;
        /**
         * Null until the first bind.
         */
        public FeatureFlag item;

        public WallpaperHolder(View view, FragmentActivity activity) {
            super(view);
            this.activity = activity;
            titleView = view.findViewById(R.id.index_wallpaper_title);
            coverView = view.findViewById(R.id.index_wallpaper_cover);
            statusView = view.findViewById(R.id.index_wallpaper_status);
            sizeView = view.findViewById(R.id.index_wallpaper_size);

            RelativeLayout containerView = view.findViewById(R.id.index_wallpaper_item);
            menuButton = view.findViewById(R.id.more);
            playButton = view.findViewById(R.id.play_btn);
            loadingView = view.findViewById(R.id.avi);

            indexView = view.findViewById(R.id.wallpaper_index);

            // Each listener gets this holder rather than an entry, so it acts on the entry of the
            // latest bind.
            containerView.setOnClickListener(new OpenWallpaperInfoClickListener(this));
            playButton.setOnClickListener(new PlayLocalWallpaperClickListener(this));
            loadingView.setOnClickListener(new PlayClickListener(this));
            menuButton.setOnClickListener(new ItemMenuListener(this));
        }
    }
}
