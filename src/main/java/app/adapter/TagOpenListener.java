package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.TagInfoActivity;

/**
 * Opens the tag detail screen, passing the holder's tag id as the "标签id" extra.
 */
public final class TagOpenListener implements View.OnClickListener {
    public final FollowAdapter.FollowViewHolder holder;

    public TagOpenListener(FollowAdapter.FollowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this.holder.activity, TagInfoActivity.class);
        intent.putExtra("标签id", this.holder.tag.id);
        this.holder.activity.startActivity(intent);
    }
}
