/*
 * Binds ResourceTag records to cards. Each bind stores the record on the holder, writes its text
 * and starts a Glide cover load. A tap on the card goes to OpenWallpaperEditListener, which is
 * given the holder.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ResourceTag;

import com.bumptech.glide.Glide;
import com.mimetia.R;

import java.util.List;

/**
 * Lists offline wallpapers. Each card shows name, color and weight on three lines, with a cover
 * loaded by icon name.
 */
public final class WorkListAdapter extends RecyclerView.Adapter {

    public final List<ResourceTag> works;
    public final Activity activity;

    public WorkListAdapter(Activity activity, List<ResourceTag> works) {
        this.works = works;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WorkViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_creator_wallpaper, parent, false), activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        WorkViewHolder h = (WorkViewHolder) holder;
        h.work = works.get(position);
        // For example, name "Sea", color "blue" and weight 3 give "Sea\nblue\n3".
        String content = h.work.name + "\n" + h.work.color + "\n" + h.work.weight;
        h.titleView.setText(content);
        String url = "http://image.wallpapers.example/cover/540/" + h.work.icon;
        // Glide.with(activity) ties the load to the activity's lifecycle. Loading into a recycled
        // ImageView replaces any earlier request for it, so an old cover does not land on a reused
        // card.
        Glide.with(activity).load(url).centerCrop().into(h.coverView);
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    public final class WorkViewHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        public final AppCompatTextView titleView;
        public final AppCompatImageView coverView;
        /**
         * Replaced on every bind. The listener holds the holder rather than the record, so it sees
         * the current work.
         */
        public ResourceTag work;

        public WorkViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            titleView = itemView.findViewById(R.id.title);
            coverView = itemView.findViewById(R.id.cover);

            RelativeLayout root = itemView.findViewById(R.id.root);
            // Created once per holder, when the holder is built rather than at bind time.
            root.setOnClickListener(new OpenWallpaperEditListener(this));
        }
    }
}
