package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.GardeLiaInfoActivity;

public final class VideoTileClickListener implements View.OnClickListener {
    public final VideoAdapter.VideoHolder holder;

    public VideoTileClickListener(VideoAdapter.VideoHolder holder) {
        this.holder = holder;
    }

    /**
     * Opens GardeLiaInfoActivity with the video's id and the same 540 cover URL the tile
     * loads. The video is the one last bound to the holder.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(holder.activity, GardeLiaInfoActivity.class);
        intent.putExtra("壁纸id", holder.video.id);
        intent.putExtra("壁纸封面", "http://image.wallpaper-site.example/cover/540/" + holder.video.cover);
        holder.activity.startActivity(intent);
    }
}
