package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.CreatorEditActivity;

public final class OpenCreatorEditListener implements View.OnClickListener {
    public final DeactivatedCreatorAdapter.CreatorViewHolder holder;

    public OpenCreatorEditListener(DeactivatedCreatorAdapter.CreatorViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(
                holder.activity,
                CreatorEditActivity.class
        );
        // holder.creator is read at click time, so the id comes from the item bound last to this
        // holder.
        intent.putExtra("作者id", holder.creator.id);
        holder.activity.startActivity(intent);
    }
}
