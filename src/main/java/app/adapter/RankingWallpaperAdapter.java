/*
 * Shows ranked wallpapers as cards with a title, creator, download count, resolution badge,
 * downloaded marker, cover and circular creator face. onBindViewHolder sizes each cover from the
 * screen width given to the constructor and the item's aspect ratio. It then loads both images
 * through Glide tied to the fragment. Each holder wires its card to a VideoCardClickListener,
 * which reads the item set on the holder during binding.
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.model.WallpaperItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mimetia.R;
import com.gardelia.tools.DisplayUtils;

import java.io.File;
import java.util.List;

public final class RankingWallpaperAdapter extends RecyclerView.Adapter {
    public final FragmentActivity activity;
    /**
     * When this fragment is non-null, Glide requests are bound to its lifecycle; the constructor
     * takes the activity from it once.
     */
    public final Fragment fragment;
    public final List<WallpaperItem> items;
    /**
     * The pixel width used to size covers; each cover gets half of it after an 18 dp margin is
     * subtracted.
     */
    public final int screenWidth;

    public final class WallpaperHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        public final AppCompatImageView coverView;
        public final TextView downloadCountView;
        public final AppCompatImageView downloadedIcon;
        public final AppCompatImageView faceView;
        public final TextView infoView;
        public WallpaperItem item;
        public final TextView resolutionView;
        public final TextView titleView;

        public WallpaperHolder(View view, FragmentActivity activity) {
            super(view);
            this.activity = activity;
            CardView card = view.findViewById(R.id.videoCard);
            this.titleView = view.findViewById(R.id.wallpaperTitle);
            this.coverView = view.findViewById(R.id.wallpaperCover);
            this.infoView = view.findViewById(R.id.infoView);
            this.faceView = view.findViewById(R.id.faceView);
            this.downloadCountView = view.findViewById(R.id.downloadCountView);
            this.resolutionView = view.findViewById(R.id.resolutionView);
            this.downloadedIcon = view.findViewById(R.id.downloadedIcon);
            card.setOnClickListener(new VideoCardClickListener(this));
        }
    }

    public RankingWallpaperAdapter(Fragment fragment, List<WallpaperItem> items, int screenWidth) {
        this.screenWidth = screenWidth;
        this.items = items;
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        WallpaperHolder wallpaperHolder = (WallpaperHolder) holder;
        WallpaperItem item = this.items.get(i);
        wallpaperHolder.item = item;
        wallpaperHolder.titleView.setText(item.name);
        wallpaperHolder.infoView.setText(item.creatorName);
        // rankingsData is shown as the count, turned into text by concatenation.
        wallpaperHolder.downloadCountView.setText(item.rankingsData + "");

        // A file named after the item id in the app's wallpaper_downloaded folder marks the item
        // as downloaded; whether that file exists alone decides the icon.
        File file = new File(this.activity.getFilesDir() + "/wallpaper_downloaded/" + wallpaperHolder.item.id);
        if (file.exists()) {
            wallpaperHolder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            wallpaperHolder.downloadedIcon.setVisibility(View.GONE);
        }

        // Levels 2, 3 and 4 map to 2K, 4K and 8K badges. Every other level hides the badge, so a
        // recycled row never keeps an old label.
        if (item.maxResLevel == 2) {
            wallpaperHolder.resolutionView.setText("2K");
            wallpaperHolder.resolutionView.setVisibility(View.VISIBLE);
        } else if (item.maxResLevel == 3) {
            wallpaperHolder.resolutionView.setText("4K");
            wallpaperHolder.resolutionView.setVisibility(View.VISIBLE);
        } else if (item.maxResLevel == 4) {
            wallpaperHolder.resolutionView.setText("8K");
            wallpaperHolder.resolutionView.setVisibility(View.VISIBLE);
        } else {
            wallpaperHolder.resolutionView.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wallpaperHolder.coverView.getLayoutParams();
        int margin = DisplayUtils.dpToPx(this.activity, 18.0F);
        // For example, a 1080 px screen where 18 dp is 54 px gives a width of (1080 - 54) / 2 =
        // 513.
        layoutParams.width = (this.screenWidth - margin) / 2;
        float ratio = item.aspectRatio;

        // Compress tall aspect ratios so covers do not grow too high
        if (ratio >= 1.77777F) {
            // Above 1.77777 the excess is divided by about 2.963, so a ratio of 2.0 becomes 1.7 +
            // 0.2222 / 2.963 ≈ 1.775.
            ratio = 1.7F + (ratio - 1.77777F) / 2.9629998F;
        } else if (ratio > 1.5F) {
            // Between 1.5 and 1.77777 the excess is divided by about 1.389. At 1.77777 this gives
            // 1.7, meeting the upper branch, and 1.6 becomes about 1.572. Ratios up to 1.5 are
            // left as they are.
            ratio = 1.5F + (ratio - 1.5F) / 1.3888499F;
        }

        // Height is the width times the adjusted ratio, truncated; for example, 513 × 1.775 ≈ 910
        // px.
        layoutParams.height = (int) (ratio * layoutParams.width);


        // The changed params must be set back on the view so it is laid out at the new size.
        wallpaperHolder.coverView.setLayoutParams(layoutParams);

        if (fragment != null) {
            Glide.with(fragment).load("http://image.wallpapers.example/cover/540/" + item.cover).dontAnimate().centerCrop()
                    .into(wallpaperHolder.coverView);
            // The face is cropped to a circle by a bitmap transform, and dontAnimate skips the
            // fade, so recycled rows swap images without a transition.
            Glide.with(fragment).load("http://image.wallpapers.example/face/128/" + item.creatorFace).dontAnimate()
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(wallpaperHolder.faceView);
        } else {
            Glide.with(activity).load("http://image.wallpapers.example/cover/540/" + item.cover).dontAnimate().centerCrop()
                    .into(wallpaperHolder.coverView);
            Glide.with(activity).load("http://image.wallpapers.example/face/128/" + item.creatorFace).dontAnimate()
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(wallpaperHolder.faceView);
        }

    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new WallpaperHolder(LayoutInflater.from(this.activity).inflate(R.layout.wallpaper_item4, viewGroup, false), this.activity);
    }
}
