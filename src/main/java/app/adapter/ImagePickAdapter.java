/*
 * Shows a grid of image paths, three per row, each with its thumbnail and path text, and ends the
 * hosting activity with the tapped path as its result. Cell sizes are computed once per holder
 * from the screen width. The click handler reads the path field at click time, so it returns the
 * path last bound to that holder.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mimetia.R;
import com.gardelia.tools.DisplayUtils;

import java.util.List;

public final class ImagePickAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    public final int screenWidth;
    public final List<String> paths;

    public ImagePickAdapter(Activity activity, List<String> paths, int screenWidth) {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHolder = (ImageHolder) holder;
        imageHolder.path = paths.get(position);
        imageHolder.nameView.setText(imageHolder.path);
        // Glide loads the thumbnail straight from the path string, center-cropped into the square
        // image view.
        Glide.with(activity).load(imageHolder.path)
                .centerCrop()
                .into(imageHolder.imageView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.image_select_layout, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public final class ImageHolder extends RecyclerView.ViewHolder {
        public String path;
        public final AppCompatImageView imageView;
        public final AppCompatTextView nameView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image);
            this.nameView = itemView.findViewById(R.id.name);
            RelativeLayout root = itemView.findViewById(R.id.root);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The image side is a third of the screen width minus 24dp, while the cell root is a
            // third of the width minus 6dp, leaving a border around each image. With a 1080px
            // screen and dpToPx giving 72 and 18, the image is 336px square inside a 354px cell.
            params.width = (screenWidth - DisplayUtils.dpToPx(activity, 24)) / 3;
            params.height = (screenWidth - DisplayUtils.dpToPx(activity, 24)) / 3;
            imageView.setLayoutParams(params);
            ViewGroup.LayoutParams rootParams = root.getLayoutParams();
            rootParams.width = (screenWidth - DisplayUtils.dpToPx(activity, 6)) / 3;
            rootParams.height = (screenWidth - DisplayUtils.dpToPx(activity, 6)) / 3;
            root.setLayoutParams(rootParams);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    // The caller receives the path under the "path" extra with result code 8174;
                    // finishing right after means only one image can be picked.
                    activity.setResult(8174, intent);
                    activity.finish();
                }
            });
        }
    }
}
