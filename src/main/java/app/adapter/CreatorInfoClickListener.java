/*
 * When the view it is attached to is clicked, opens CreatorInfoActivity from the follow-feed
 * holder's activity, passing the creatorId of the item bound at click time under the extra key
 * "作者id".
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.CreatorInfoActivity;

public final class CreatorInfoClickListener implements View.OnClickListener {
    public final FollowFeedAdapter.WallpaperHolder holder;

    public CreatorInfoClickListener(FollowFeedAdapter.WallpaperHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(holder.activity, CreatorInfoActivity.class);
        intent.putExtra("作者id", holder.item.creatorId);
        holder.activity.startActivity(intent);
    }
}
