/*
 * When clicked, opens TagInfoActivity from the follow-feed holder's activity, passing the
 * followTagId of the item bound at click time under the extra key "标签id".
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.TagInfoActivity;

public final class TagInfoClickListener implements View.OnClickListener {
    public final FollowFeedAdapter.WallpaperHolder holder;

    public TagInfoClickListener(FollowFeedAdapter.WallpaperHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(holder.activity, TagInfoActivity.class);
        intent.putExtra("标签id", holder.item.followTagId);
        holder.activity.startActivity(intent);
    }
}
