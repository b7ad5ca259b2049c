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
 * Raw Adapter type, so onBindViewHolder casts to TagViewHolder; every holder comes from
 * onCreateViewHolder.
 */
public final class TagAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    public final List<CreatorItem> tags;

    public TagAdapter(Activity activity, List<CreatorItem> tags) {
        this.tags = tags;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_tag, parent, false),
                activity
        );
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) holder;
        // Stored on the holder so OpenCreatorEditListener reads the current item when clicked.
        tagViewHolder.tag = tags.get(position);
        tagViewHolder.nameView.setText(tagViewHolder.tag.name);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public final class TagViewHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        public CreatorItem tag;
        public final AppCompatTextView nameView;

        public TagViewHolder(View view, Activity activity) {
            super(view);
            this.activity = activity;
            nameView = view.findViewById(R.id.tag_item_name);
            RelativeLayout layout = view.findViewById(R.id.tag_item);
            layout.setOnClickListener(new OpenCreatorEditListener(this));
        }
    }
}
