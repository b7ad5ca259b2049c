/*
 * Opens CreatorInfoActivity for the row's user, passing holder.user.id as the 作者id extra. The
 * holder field is read at click time, so a reused holder sends the id of the user bound to it
 * last.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.CreatorInfoActivity;

public final class OpenCreatorInfoListener implements View.OnClickListener {
    public final FollowListAdapter.FollowViewHolder holder;

    public OpenCreatorInfoListener(FollowListAdapter.FollowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(
                holder.activity,
                CreatorInfoActivity.class
        );
        intent.putExtra("作者id", holder.user.id);
        holder.activity.startActivity(intent);
    }
}
