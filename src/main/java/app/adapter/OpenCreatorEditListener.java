package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.CreatorEditActivity;

public final class OpenCreatorEditListener implements View.OnClickListener {
    public final TagAdapter.TagViewHolder holder;

    public OpenCreatorEditListener(TagAdapter.TagViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(
                holder.activity,
                CreatorEditActivity.class
        );
        // holder.tag is read at click time, so the id comes from the item bound last to this
        // holder.
        intent.putExtra("作者id", holder.tag.id);
        holder.activity.startActivity(intent);
    }
}
