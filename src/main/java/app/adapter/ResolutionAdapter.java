/*
 * Lists the resolution options of a wallpaper's resources in a sheet, showing a label and either a
 * size or a reason for each. Options the device or the resource can't use are greyed out. Each
 * holder gets a ResolutionClickListener that repeats the same tests on tap and reports back
 * through the callback, which the constructor takes as a GardeLiaSheetListener. The holder's item
 * is set at bind time and read by that listener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mimetia.R;
import com.mimetia.activity.GardeLiaInfoActivity;
import com.mimetia.myapp;
import com.gardelia.tools.MediaUtils;

import app.model.ResourceInfo;
import app.task.GardeLiaSheetListener;

import java.util.ArrayList;
import java.util.List;

public final class ResolutionAdapter extends RecyclerView.Adapter {
    public final class ResolutionHolder extends RecyclerView.ViewHolder {
        public final ResolutionAdapter adapter;
        public final AppCompatTextView nameView;
        public ResourceInfo item;
        public final AppCompatTextView sizeView;

        public ResolutionHolder(View view) {
            super(view);
            this.adapter = ResolutionAdapter.this;
            this.nameView = view.findViewById(R.id.nameView);
            this.sizeView = view.findViewById(R.id.sizeView);
            LinearLayout rootLayout = view.findViewById(R.id.root_layout);
            rootLayout.setOnClickListener(new ResolutionClickListener(this));
        }
    }

    public final Activity activity;
    public final ResolutionCallback callback;
    public final List<ResourceInfo> items;

    /**
     * Declares nothing; the click listener casts the callback to GardeLiaSheetListener.
     */
    public interface ResolutionCallback {
    }

    public ResolutionAdapter(GardeLiaInfoActivity activity, ArrayList list, GardeLiaSheetListener listener) {
        this.items = list;
        this.activity = activity;
        this.callback = listener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ResolutionHolder resolutionHolder = (ResolutionHolder) holder;
        ResourceInfo info = this.items.get(position);
        resolutionHolder.item = info;


        // The label is the resolution name for resLevel followed directly by the fps value, with
        // no separator.
        String resLabel = MediaUtils.resolutionLabel(info.resLevel) + info.fps;
        resolutionHolder.nameView.setText(resLabel);

        // There are three cases. If the device's h264_level is below the item's level, it shows
        // "不可用". If the resource is available, it shows the size. Otherwise it shows the source
        // text as the reason. Only the available case uses the first text color.
        if (myapp.h264_level >= info.level) {
            if (info.available) {
                // size is divided by 1024 and shown with two decimals, so 2560 becomes "2.50MB".
                String sizeText = String.format("%.2f", info.size * 1.0D / 1024) + "MB";
                resolutionHolder.sizeView.setText(sizeText);
                resolutionHolder.nameView.setTextColor(0xFF333C4F);
            } else {
                resolutionHolder.sizeView.setText(info.source);
                resolutionHolder.nameView.setTextColor(0xFFAAAAAA);
            }
        } else {
            resolutionHolder.sizeView.setText("不可用");
            resolutionHolder.nameView.setTextColor(0xFFAAAAAA);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResolutionHolder(LayoutInflater.from(this.activity).inflate(R.layout.resolution_item, parent, false));
    }
}
