/*
 * When clicked, opens GardeLiaInfoActivity for the follow-feed holder's current item, passing its
 * id as "壁纸id" and, as "壁纸封面", a full cover address made by appending the item's cover value to a
 * fixed image URL prefix.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.GardeLiaInfoActivity;

public final class VideoInfoClickListener implements View.OnClickListener {
    public final FollowFeedAdapter.WallpaperHolder holder;

    public VideoInfoClickListener(FollowFeedAdapter.WallpaperHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(holder.activity, GardeLiaInfoActivity.class);
        intent.putExtra("壁纸id", holder.item.id);
        intent.putExtra("壁纸封面", "http://image.example/cover/original/" + holder.item.cover);
        holder.activity.startActivity(intent);
    }
}
