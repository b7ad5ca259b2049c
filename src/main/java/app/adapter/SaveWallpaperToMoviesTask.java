package app.adapter;

import app.ui.ToastUtil;

import com.gardelia.tools.MediaUtils;

/**
 * 动画壁纸——保存壁纸（工作线程）
 */
public final class SaveWallpaperToMoviesTask implements Runnable {
    public final DownloadedAdapter.DownloadedHolder holder;

    public SaveWallpaperToMoviesTask(DownloadedAdapter.DownloadedHolder holder){
        this.holder = holder;
    }

    @Override
    public final void run(){
        //文件
        String filePath = holder.activity.getFilesDir() + "/wallpaper_downloaded/" + holder.item.id + "/wallpaper.mp4";
        //文件名
        String creatorPrefix = holder.item.creatorName + "_";
        // The creator is inserted unless it equals the fixed leading tag, which avoids doubling it.
        // Example: creator "A", title "B", label "L" gives "<tag>_A_B_L.mp4".
        String fileName = "皇哩视频壁纸_"
                + (creatorPrefix.equals("皇哩视频壁纸_") ? "" : creatorPrefix)
                + holder.item.name
                + "_"
                + MediaUtils.resolutionLabel(holder.item.resource.resLevel)
                + ".mp4";

        //保存
        if(MediaUtils.saveVideoToGallery(holder.adapter.activity, filePath, fileName)){
            //提示成功
            ToastUtil.showToastOnUiThread(holder.adapter.activity, "已保存至/根目录/Movies/皇哩视频壁纸/");
        }else{
            //提示失败
            ToastUtil.showToastOnUiThread(holder.adapter.activity, "保存失败");
        }
    }
}
