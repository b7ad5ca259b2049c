/*
 * Shows CreatorItem entries as single-name rows, reusing the tag item layout. onCreateViewHolder
 * inflates a row and attaches its click listener once. onBindViewHolder points the holder at the
 * creator for the given position and shows its name. The row count is the size of the given list,
 * and clicks are handed to OpenCreatorEditListener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mimetia.R;

import app.model.CreatorItem;

import java.util.List;

/**
 * Raw Adapter type, so onBindViewHolder casts to CreatorViewHolder; every holder comes from
 * onCreateViewHolder.
 */
public final class DeactivatedCreatorAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    /**
     * Held by reference, so getItemCount and each bind see whatever the caller's list holds at
     * that moment.
     */
    public final List<CreatorItem> creators;

    public DeactivatedCreatorAdapter(Activity activity, List<CreatorItem> creators) {
        this.creators = creators;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; parent is passed
        // only for layout params.
        return new CreatorViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_tag, parent, false),
                activity
        );
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CreatorViewHolder creatorHolder = (CreatorViewHolder) holder;
        // Stored on the holder so OpenCreatorEditListener reads the current item when clicked.
        creatorHolder.creator = creators.get(position);
        creatorHolder.nameView.setText(creatorHolder.creator.name);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so onBindViewHolder is never called.
        return creators.size();
    }

    public final class CreatorViewHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        public CreatorItem creator;
        public final AppCompatTextView nameView;

        public CreatorViewHolder(View view, Activity activity) {
            super(view);
            this.activity = activity;
            nameView = view.findViewById(R.id.tag_item_name);
            RelativeLayout layout = view.findViewById(R.id.tag_item);
            // Made once per holder; it reads creator at click time, so it follows each rebind.
            layout.setOnClickListener(new OpenCreatorEditListener(this));
        }
    }
}
