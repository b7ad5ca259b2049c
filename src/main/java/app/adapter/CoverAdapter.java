/*
 * Shows category records as cards, each with a three-line caption and a cover image loaded by
 * Glide, and opens the edit screen when a card's layout is tapped. onCreateViewHolder inflates the
 * item layout and builds a CoverHolder, whose constructor attaches an OpenEditListener.
 * onBindViewHolder then stores the current record in the holder. The listener reads that record
 * only at click time, so a recycled holder opens whichever record it was last bound to.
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

import app.model.CategoryRecord;
import com.bumptech.glide.Glide;
import com.mimetia.R;

import java.util.List;

public final class CoverAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    /**
     * Kept by reference, not copied; getItemCount reads its size on every call, so changes made
     * elsewhere appear only after the adapter is notified.
     */
    public final List<CategoryRecord> items;

    public final class CoverHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        public final AppCompatImageView coverView;
        /**
         * Set on every bind and read by OpenEditListener on click; null until the holder is first
         * bound.
         */
        public CategoryRecord item;
        public final AppCompatTextView textView;

        public CoverHolder(View view, Activity activity) {
            super(view);
            this.activity = activity;
            this.textView = view.findViewById(R.id.textView);
            this.coverView = view.findViewById(R.id.coverView);
            RelativeLayout layout = view.findViewById(R.id.open_edit_layout);
            layout.setOnClickListener(new OpenEditListener(this));
        }
    }

    public CoverAdapter(Activity activity, List<CategoryRecord> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        CoverHolder coverHolder = (CoverHolder) viewHolder;
        coverHolder.item = this.items.get(i);
        // The caption is name, color and count on separate lines, for example "Sky\nblue\n12".
        String text = coverHolder.item.name + "\n" + coverHolder.item.color + "\n" + coverHolder.item.count;
        coverHolder.textView.setText(text);
        // The record's icon value is appended to a fixed cover path, and centerCrop fills the
        // image view and trims the overflow.
        Glide.with(activity).load("http://image.wallpapers.example/cover/540/" + coverHolder.item.icon).centerCrop()
                .into(coverHolder.coverView);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new CoverHolder(LayoutInflater.from(this.activity).inflate(R.layout.cover_item, viewGroup, false), this.activity);
    }
}
