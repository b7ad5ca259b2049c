/*
 * Binds a feed of followed authors' and tags' wallpapers, one full-width card per item. Each bind
 * sets the title, a downloaded marker from a file check, a resolution badge, a cover sized from
 * the width passed in, and either the author row or the tag row depending on the item's follow
 * type. The holder keeps the bound item, so its three click listeners, attached once at creation,
 * act on whatever item it currently shows.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FollowItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mimetia.R;
import com.gardelia.tools.DisplayUtils;

import java.io.File;
import java.util.List;

public final class FollowFeedAdapter extends RecyclerView.Adapter {
    /**
     * Available width in pixels used to size each cover; each card subtracts 32dp of horizontal
     * margin from it.
     */
    public final int width;
    public final FragmentActivity activity;
    public final List<FollowItem> items;
    public final Fragment fragment;

    public FollowFeedAdapter(Fragment fragment, List<FollowItem> lists, int width) {
        this.width = width;
        this.items = lists;
        this.fragment = fragment;
        // The activity is read once here and is then used for inflation, file checks and Glide
        // requests.
        this.activity = fragment.getActivity();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WallpaperHolder wallpaperHolder = (WallpaperHolder) holder;
        wallpaperHolder.item = items.get(position);
        wallpaperHolder.titleView.setText(wallpaperHolder.item.name);
        // A wallpaper counts as downloaded when a file named by its id exists in the app's files
        // directory under wallpaper_downloaded.
        if(new File(activity.getFilesDir() + "/wallpaper_downloaded/" + wallpaperHolder.item.id).exists()) {
            wallpaperHolder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            wallpaperHolder.downloadedIcon.setVisibility(View.GONE);
        }
        // Levels 2, 3 and 4 map to 2K, 4K and 8K badges. Any other level hides the badge, which
        // matters because recycled holders keep their last visibility.
        if(wallpaperHolder.item.maxResLevel == 2) {
            wallpaperHolder.levelBadgeView.setText("2K");
            wallpaperHolder.levelBadgeView.setVisibility(View.VISIBLE);
        } else if(wallpaperHolder.item.maxResLevel == 3) {
            wallpaperHolder.levelBadgeView.setText("4K");
            wallpaperHolder.levelBadgeView.setVisibility(View.VISIBLE);
        } else if(wallpaperHolder.item.maxResLevel == 4) {
            wallpaperHolder.levelBadgeView.setText("8K");
            wallpaperHolder.levelBadgeView.setVisibility(View.VISIBLE);
        } else {
            wallpaperHolder.levelBadgeView.setVisibility(View.GONE);
        }
        AppCompatImageView coverView = wallpaperHolder.coverView;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverView.getLayoutParams();
        // The cover keeps a 9:16 portrait shape. For a width of 1080 where 32dp converts to 96px,
        // the cover is 984 wide and (int)(984 * 1.777777) = 1749 high.
        params.width = this.width - DisplayUtils.dpToPx(activity, 32f);
        params.height = (int)(params.width * 1.777777);
        coverView.setLayoutParams(params);
        // Binding Glide to the fragment ties the load to the fragment's lifecycle when one is
        // present; otherwise the activity is used.
        if(fragment != null) {
            Glide.with(fragment).load("http://image.wallpaper-site.example/cover/original/" + wallpaperHolder.item.cover).dontAnimate().centerCrop().into(coverView);
        } else {
            Glide.with(activity).load("http://image.wallpaper-site.example/cover/original/" + wallpaperHolder.item.cover).dontAnimate().centerCrop().into(coverView);
        }
        // Author items show the creator's name and a circle-cropped avatar and hide the tag row;
        // tag items do the reverse and prefix the tag name with #.
        if(wallpaperHolder.item.followType.equals("作者")) {
            wallpaperHolder.authorLayout.setVisibility(View.VISIBLE);
            wallpaperHolder.tagLayout.setVisibility(View.GONE);
            wallpaperHolder.authorNameView.setText(wallpaperHolder.item.creatorName);
            Glide.with(activity).load("http://image.wallpaper-site.example/face/128/" + wallpaperHolder.item.creatorFace).dontAnimate().apply(RequestOptions.bitmapTransform(new CircleCrop())).into(wallpaperHolder.avatarView);
        } else if(wallpaperHolder.item.followType.equals("标签")) {
            wallpaperHolder.authorLayout.setVisibility(View.GONE);
            wallpaperHolder.tagLayout.setVisibility(View.VISIBLE);
            wallpaperHolder.tagTextView.setText("#" + wallpaperHolder.item.followTagName);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.wallpaper_layout_2, parent, false);
        return new WallpaperHolder(view, activity);
    }

    /**
     * Holds the views of one card plus the item last bound, which the click listeners read at
     * click time rather than capturing it at creation.
     */
    public final class WallpaperHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        public FollowItem item;
        public final TextView levelBadgeView;
        public final TextView titleView;
        public final AppCompatImageView avatarView;
        public final TextView authorNameView;
        public final AppCompatImageView coverView;
        public final AppCompatImageView downloadedIcon;
        public final AppCompatTextView tagTextView;
        public final LinearLayout authorLayout;
        public final LinearLayout tagLayout;

        public WallpaperHolder(View itemView, FragmentActivity activity) {
            super(itemView);
            this.activity = activity;
            LinearLayout parent = itemView.findViewById(R.id.parent);
            titleView = itemView.findViewById(R.id.title);
            coverView = itemView.findViewById(R.id.cover);
            authorNameView = itemView.findViewById(R.id.authorName);
            avatarView = itemView.findViewById(R.id.avatar);
            levelBadgeView = itemView.findViewById(R.id.levelBadge);
            downloadedIcon = itemView.findViewById(R.id.downloadedIcon);
            authorLayout = itemView.findViewById(R.id.author);
            tagLayout = itemView.findViewById(R.id.tag);
            tagTextView = itemView.findViewById(R.id.tagText);
            // The whole card, the author row and the tag row each get their own listener, and
            // every one of them is given this holder.
            parent.setOnClickListener(new VideoInfoClickListener(this));
            authorLayout.setOnClickListener(new CreatorInfoClickListener(WallpaperHolder.this));
            tagLayout.setOnClickListener(new TagInfoClickListener(WallpaperHolder.this));
        }
    }
}
