/*
 * Binds a list of downloaded Wallpaper entries to RecyclerView rows, each showing the name, a
 * resolution label, the size in MB and a cover read from the app's private files.
 * onCreateViewHolder inflates the row and builds a DownloadedHolder, which hands itself to the
 * row, play and more listeners. onBindViewHolder then stores the current Wallpaper in that holder,
 * so the listeners act on whatever item the row shows when clicked. The list is held by reference,
 * so changes to it appear only after the matching RecyclerView notify call.
 */
package app.adapter;

import android.app.Activity;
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

import app.model.Wallpaper;

import com.bumptech.glide.Glide;
import com.mimetia.R;
import com.gardelia.tools.MediaUtils;

import java.util.List;

public final class DownloadedAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is stored as given, and getItemCount and onBindViewHolder read it live.
     */
    public final List<Wallpaper> items;
    public final Fragment fragment;
    public final FragmentActivity activity;

    public DownloadedAdapter(Fragment fragment, List<Wallpaper> arrayList) {
        this.items = arrayList;
        this.fragment = fragment;
        // The activity is fetched once here, so the adapter must be built while the fragment is
        // attached; it supplies the files directory, the inflater and the fallback Glide context.
        this.activity = fragment.getActivity();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DownloadedHolder downloadedHolder = ((DownloadedHolder) holder);
        // The holder keeps the bound item because its click listeners read holder.item at click
        // time, not a position.
        downloadedHolder.item = items.get(position);
        downloadedHolder.titleView.setText(downloadedHolder.item.name);
        downloadedHolder.tagView.setText(MediaUtils.resolutionLabel(downloadedHolder.item.resource.resLevel));
        // Size is divided by 1024 and printed with two decimals plus "MB"; e.g. a size of 3584
        // shows "3.50MB".
        downloadedHolder.sizeView.setText(String.format("%.2f", downloadedHolder.item.resource.size * 1d / 1024) + "MB");
        // Loading through the fragment ties the Glide request to the fragment's lifecycle; the
        // activity is used only when no fragment is set.
        if (fragment != null) {
            // Covers live at filesDir/wallpaper_downloaded/<id>/cover.webp, one folder per
            // wallpaper id.
            Glide.with(fragment)
                    .load(activity.getFilesDir() + "/wallpaper_downloaded/" + downloadedHolder.item.id + "/cover.webp")
                    .centerCrop()
                    .into(downloadedHolder.coverView);

        } else {
            Glide.with(activity)
                    .load(activity.getFilesDir() + "/wallpaper_downloaded/" + downloadedHolder.item.id + "/cover.webp")
                    .centerCrop()
                    .into(downloadedHolder.coverView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DownloadedHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_downloaded_item, parent, false), activity);
    }

    public final class DownloadedHolder extends RecyclerView.ViewHolder {
        /**
         * Gives the listeners that receive this holder a way back to the enclosing adapter.
         */
        public final DownloadedAdapter adapter = DownloadedAdapter.this;
        public final AppCompatTextView titleView;
        public final AppCompatTextView tagView;
        public final AppCompatImageView coverView;
        public final AppCompatImageButton moreButton;
        public final AppCompatTextView sizeView;
        public final Activity activity;
        /**
         * Null until the first bind, then replaced on every rebind of this row.
         */
        public Wallpaper item;

        public DownloadedHolder(View view, FragmentActivity activity) {
            super(view);
            this.activity = activity;
            titleView = view.findViewById(R.id.download_title);
            coverView = view.findViewById(R.id.download_cover);
            tagView = view.findViewById(R.id.download_tag);
            sizeView = view.findViewById(R.id.download_size);

            RelativeLayout containerView = view.findViewById(R.id.downloaded_wallpaper);
            moreButton = view.findViewById(R.id.wallpaper_more);
            AppCompatImageButton playWallpaper = view.findViewById(R.id.play_wallpaper);

            // Each listener gets the holder itself rather than an item, so it sees the item of the
            // latest bind.
            containerView.setOnClickListener(new OpenVideoInfoClickListener(this));
            playWallpaper.setOnClickListener(new PlayWallpaperClickListener(this));
            moreButton.setOnClickListener(new WallpaperMenuClickListener(this));
        }
    }

}
