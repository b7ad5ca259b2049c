/*
 * Shows a three-column grid of image paths for picking one, then returns the chosen path to the
 * caller. Each bind stores the path on the holder, shows it as the title and loads it with Glide
 * as the cover. The click listener is set up once per holder and reads that field at tap time, so
 * it returns whatever path the recycled holder is currently bound to. A selection finishes the
 * activity with result code 7616 and the path in the "path" extra.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mimetia.R;
import com.gardelia.tools.DisplayUtils;

import java.util.List;

public final class WallpaperGridAdapter extends RecyclerView.Adapter<WallpaperGridAdapter.CoverViewHolder> {
    public final Activity activity; //上下文
    /**
     * Pixel width of the list, from which the size of every cell is derived.
     */
    public final int width;
    public final List<String> paths;

    public WallpaperGridAdapter(FragmentActivity activity, List<String> paths, int width) {
        this.activity = activity;
        this.width = width;

        this.paths = paths;
    }

    /**
     * 获取数量
     * @return 数量
     */
    @Override
    public final int getItemCount() {
        return paths.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull CoverViewHolder holder, int i) {
        holder.path = paths.get(i);
        holder.titleView.setText(holder.path);

        Glide.with(activity).load(holder.path).dontAnimate().centerCrop().into(holder.coverView);
    }

    @Override
    @NonNull
    public final CoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, since RecyclerView attaches the item view
        // itself.
        return new CoverViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_cover_grid, parent, false));
    }

    @Override
    public final void onViewRecycled(@NonNull CoverViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public final class CoverViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView coverView;
        public final AppCompatTextView titleView;

        public String path;

        public CoverViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            RelativeLayout layout = itemView.findViewById(R.id.layout);

            //壁纸封面
            ViewGroup.LayoutParams params = coverView.getLayoutParams();
            //宽：基于列表宽度
            params.width = (width - DisplayUtils.dpToPx(activity, 24)) / 3;
            //高：封面高度
            params.height = (width - DisplayUtils.dpToPx(activity, 24)) / 3;
            coverView.setLayoutParams(params);

            //容器
            params = layout.getLayoutParams();
            // The container is slightly larger than the cover, at (width − 6dp)/3. Example:
            // (1080 − 18)/3 = 354px, which leaves a margin around the 336px cover.
            params.width = (width - DisplayUtils.dpToPx(activity, 6)) / 3;
            params.height = (width - DisplayUtils.dpToPx(activity, 6)) / 3;
            layout.setLayoutParams(params);

            //点击
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view){
                    //返回所选路径
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    activity.setResult(7616, intent);
                    activity.finish();
                }
            });
        }
    }
}
