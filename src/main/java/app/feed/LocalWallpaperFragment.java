/*
 * Lists wallpapers saved under the app's private files directory, with one subfolder per wallpaper
 * holding an info.json that Wallpaper.parse turns into a list item. reloadWallpapers rebuilds
 * items from disk and then either shows the empty view or refreshes the list. It runs once when
 * the view is created and again each time a local broadcast with action 壁纸删除 arrives. The receiver
 * is registered in onViewCreated and unregistered in onDestroyView, so it lives only as long as
 * the view.
 */
package app.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DownloadedAdapter;
import app.model.Wallpaper;
import app.timeout.FileUtils;

import com.mimetia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

//从app的私有目录读取已下载的壁纸
//所有壁纸存放于app的私有目录中的wallpaper_downloaded文件夹。
//每个子文件夹中的文件：
//info.json - 保存壁纸信息。
public class LocalWallpaperFragment extends Fragment {
    public ArrayList<Wallpaper> items;
    public DownloadedAdapter adapter;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public RelativeLayout emptyView;
    public View rootView;


    //重新加载本地壁纸列表
    public void reloadWallpapers(boolean scrollToStart) {
        // Rebuilt from scratch each time, so folders removed on disk drop out of the list; items
        // is the same list the adapter holds, so it is cleared rather than replaced.
        items.clear();
        String path = getActivity().getFilesDir() + "/wallpaper_downloaded/";//壁纸目录
        File downloadDir = new File(path);
        if (downloadDir.exists()) {
            File[] dirs = downloadDir.listFiles();
            if (dirs.length > 0) {//目录不为空
                for (File dir : dirs) {//遍历所有壁纸
                    File infoFile = new File(dir.getPath() + "/info.json");
                    // Subfolders without info.json are skipped instead of being shown as entries.
                    if (infoFile.exists()) {//壁纸存在
                        String infoString = FileUtils.readFileToString(infoFile.getPath());//读取信息文件
                        Wallpaper item = Wallpaper.parse(infoString);
                        items.add(item);
                    }
                }
                //按下载时间倒序排序
                Collections.sort(items, new DownloadTimeComparator());
            }
        }
        // The adapter is set even when the list is empty, because on the first call from
        // onViewCreated it has not been attached to the list yet.
        if (items.size() == 0) {//没有已下载的壁纸显示，提示
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.GONE);
            // The first load passes true and so attaches the adapter; the deletion broadcast
            // passes false and only notifies the adapter that is already attached.
            if (scrollToStart) {
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_two, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.ll_no_data);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a destroyed view gets no reload calls.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    public BroadcastReceiver receiver;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化数据
        items = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        // The adapter receives the fragment itself and shares the items list that reloadWallpapers
        // refills.
        adapter = new DownloadedAdapter(this, items);
        recyclerView.setLayoutManager(layoutManager);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadWallpapers(false);
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, new IntentFilter("壁纸删除"));
        reloadWallpapers(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
