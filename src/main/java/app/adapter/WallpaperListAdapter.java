/*
 * Binds wallpaper items into two-column cards, each showing title, creator, heat count, a download
 * mark, a resolution badge, and a cover whose height follows the item's aspect ratio. The adapter
 * can be built from an activity or from a fragment; only the fragment form sets fragment, and bind
 * uses it to choose the Glide scope. Each card opens the online detail screen through
 * OpenWallpaperCoverClickListener, which reads the holder's item set at bind time.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mimetia.R;
import com.gardelia.tools.DisplayUtils;

import app.model.WallpaperItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class WallpaperListAdapter extends RecyclerView.Adapter<WallpaperListAdapter.WallpaperViewHolder> {
    public final Activity activity;
    /**
     * Null when built from an activity; bind checks it to decide whether Glide loads follow the
     * fragment's lifecycle or the activity's.
     */
    public Fragment fragment;
    public final List<WallpaperItem> wallpapers;
    /**
     * A pixel width. Each cover is (width − 18dp)/2 wide.
     */
    public final int width;

    public WallpaperListAdapter(Activity activity, ArrayList<WallpaperItem> wallpapers, int width){
        this.width = width;
        this.wallpapers = wallpapers;
        this.activity = activity;
    }

    public WallpaperListAdapter(Fragment fragment, List<WallpaperItem> wallpapers, int width) {
        this.width = width;
        this.wallpapers = wallpapers;
        this.fragment = fragment;
        // The activity is taken from the fragment once, here, so the fragment must already be
        // attached when the adapter is built.
        this.activity = fragment.getActivity();
    }

    /**
     * 获取数量
     * @return 数量
     */
    @Override
    public final int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull WallpaperViewHolder holder, int i) {
        //取出壁纸项
        holder.item = wallpapers.get(i);

        //壁纸标题
        holder.titleView.setText(holder.item.name);
        //壁纸副标题
        holder.subtitleView.setText(holder.item.creatorName);
        //壁纸计数
        holder.countView.setText(holder.item.heat + "");

        //是否已下载该壁纸
        if(new File(activity.getFilesDir() + "/wallpaper_downloaded/" + holder.item.id).exists()) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        }else{
            holder.downloadedIcon.setVisibility(View.GONE);
        }

        //壁纸分辨率
        if (holder.item.maxResLevel == 2) {
            //2k
            holder.resolutionView.setText("2K");
            holder.resolutionView.setVisibility(View.VISIBLE);
        }else if (holder.item.maxResLevel == 3){
            //4k
            holder.resolutionView.setText("4K");
            holder.resolutionView.setVisibility(View.VISIBLE);
        }else if(holder.item.maxResLevel == 4){
            //8k
            holder.resolutionView.setText("8K");
            holder.resolutionView.setVisibility(View.VISIBLE);
        }else{
            //普清
            holder.resolutionView.setVisibility(View.GONE);
        }

        //壁纸封面
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.coverView.getLayoutParams();
        //宽：基于列表宽度
        params.width = (width - DisplayUtils.dpToPx(activity, 18))/2;
        //高：宽乘以倍率
        float multiplying_power;
        // Maps the aspect ratio to a height multiplier in three pieces that meet at their
        // boundaries: at 1.5 both lower branches give 1.5, and at 1.77777 both upper branches give
        // 1.7, so heights never jump. Example: a 1080px list at 3 px per dp gives a width of (1080
        // − 54)/2 = 513px; ratio 2.0 gives 1.7 + 0.222/2.963 ≈ 1.775, so the height is (int)(513 ×
        // 1.775) = 910px.
        if (holder.item.aspectRatio >= 1.77777F) {
            //高倍率
            multiplying_power = 1.7F + (holder.item.aspectRatio - 1.77777F) / 2.9629998F;
        }else if (holder.item.aspectRatio > 1.5F){
            //低倍率
            multiplying_power = 1.5F + (holder.item.aspectRatio - 1.5F) / 1.3888499F;
        } else {
            //使用原比例
            multiplying_power = holder.item.aspectRatio;
        }
        //设置封面高度
        params.height = (int) (params.width * multiplying_power);
        holder.coverView.setLayoutParams(params);

        // Both branches load the same 540-size cover with a center crop and the 128-size face with
        // a circle crop; only the Glide scope differs.
        if(fragment != null) {
            //壁纸封面、头像
            Glide.with(fragment).load("http://image.wallpaper-cdn.example/cover/540/" + holder.item.cover).dontAnimate().centerCrop().into(holder.coverView);
            Glide.with(fragment).load("http://image.wallpaper-cdn.example/face/128/" + holder.item.creatorFace).dontAnimate().apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatarView);
        }else{
            //壁纸封面、头像
            Glide.with(activity).load("http://image.wallpaper-cdn.example/cover/540/" + holder.item.cover).dontAnimate().centerCrop().into(holder.coverView);
            Glide.with(activity).load("http://image.wallpaper-cdn.example/face/128/" + holder.item.creatorFace).dontAnimate().apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatarView);
        }
    }

    @Override
    @NonNull
    public final WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_wallpaper_new, parent, false), activity);
    }

    /**
     * 壁纸项
     */
    public final class WallpaperViewHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        public final TextView titleView;
        public final AppCompatImageView coverView;
        public final TextView subtitleView;
        public final AppCompatImageView avatarView;
        public final TextView countView;
        public final TextView resolutionView;
        public final AppCompatImageView downloadedIcon;

        public WallpaperItem item;

        public WallpaperViewHolder(View view, Activity activity) {
            super(view);
            this.activity = activity;

            CardView cardView = view.findViewById(R.id.card);
            titleView = view.findViewById(R.id.name);
            coverView = view.findViewById(R.id.image);
            subtitleView = view.findViewById(R.id.title);
            avatarView = view.findViewById(R.id.avatar);
            countView = view.findViewById(R.id.count);
            resolutionView = view.findViewById(R.id.res);
            downloadedIcon = view.findViewById(R.id.iv_downloaded);

            // The listener is given this holder rather than an item, so it reads whichever item is
            // bound at the time of the tap.
            cardView.setOnClickListener(new OpenWallpaperCoverClickListener(this));
        }
    }
}
