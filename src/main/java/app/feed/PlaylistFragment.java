/*
 * Shows the wallpaper playlist with a play-mode selector and keeps the visible rows' play-time
 * text in step with a play time stored in shared preferences. onCreateView binds the views and
 * wires the buttons, then creates a PlaylistManager whose change listener copies its playlist into
 * items and updates the empty view, the scroll position and the continue-play bar. onViewCreated
 * has to run after that, because it reads the manager to build items, the layout manager and the
 * adapter, then marks the fragment initialized. When initialized, onResume shows the first enabled
 * row's loading view and polls the stored play time; onPause takes a snapshot of that time in
 * savedPlayTime and fades the loading view out.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimetia.R;
import com.mimetia.activity.IndexActivity;
import com.mimetia.activity.SearchInputActivity;
import com.mimetia.myapp;
import com.gardelia.tools.MediaUtils;
import com.gardelia.tools.PlaylistManager;
import com.gardelia.tools.wallpaper_start;

import app.adapter.PlaylistAdapter;
import app.model.FeatureFlag;
import app.model.VideoMeta;
import app.model.Wallpaper;

import app.timeout.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    public View rootView;
    public RelativeLayout emptyView;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public AppCompatImageButton searchButton;
    public LinearLayout singleLoopButton, sequentialButton, randomButton;
    public AppCompatImageView singleLoopCheck, sequentialCheck, randomCheck;
    public AppCompatTextView singleLoopLabel, sequentialLabel, randomLabel;
    public PlaylistAdapter adapter;
    public ArrayList items;
    /**
     * Copy of the manager's playlist that the adapter displays; the change listener refills this
     * list in place rather than replacing it.
     */
    public PlaylistManager playlistManager;
    public RelativeLayout continuePlayLayout;

    /**
     * Set at the end of onViewCreated and cleared in onDestroyView; onResume does nothing while it
     * is false, since layoutManager and the rows may not exist yet.
     */
    public boolean initialized = false;

    /**
     * Makes the pre-draw listener run its empty-view and scroll logic only once per onViewCreated.
     */
    public boolean preDrawDone = false;

    /**
     * Last index scrolled to, so a repeated notification with the same current index does not
     * scroll again; -1 means no scroll has happened yet.
     */
    public int scrollPosition = -1;
    /**
     * Play time at the last snapshot; onResume's poll compares the stored value against it to
     * detect a change.
     */
    public int savedPlayTime = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.orig_activity_playlist, container, false);


        singleLoopButton = rootView.findViewById(R.id.single_loop_button);
        sequentialButton = rootView.findViewById(R.id.sequential_button);
        randomButton = rootView.findViewById(R.id.random_button);

        singleLoopCheck = rootView.findViewById(R.id.icon_single_loop_check);
        sequentialCheck = rootView.findViewById(R.id.icon_sequential_check);
        randomCheck = rootView.findViewById(R.id.icon_random_check);

        singleLoopLabel = rootView.findViewById(R.id.text_single_loop_label);
        sequentialLabel = rootView.findViewById(R.id.text_sequential_label);
        randomLabel = rootView.findViewById(R.id.text_random_label);


        recyclerView = rootView.findViewById(R.id.music_list);
        searchButton = rootView.findViewById(R.id.search_button);


        emptyView = rootView.findViewById(R.id.empty_view);

        continuePlayLayout = rootView.findViewById(R.id.continue_play_layout);

        AppCompatImageButton backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                // Only IndexActivity exposes the drawer; in any other host the tap does nothing.
                if (PlaylistFragment.this.getActivity() instanceof IndexActivity){
                    ((IndexActivity) PlaylistFragment.this.getActivity()).mainDrawerLayout.open();
                }

            }
        });

        continuePlayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The bar is only made visible while the wallpaper is not running and the playlist
                // has a current item, so this resumes from there.
                wallpaper_start.start(getActivity());

            }
        });

        singleLoopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Each mode button follows the same order: highlight the option, store the mode in
                // the manager, mirror it into myapp.play_manager.playMode (which refreshPlayTimes
                // reads), zero the stored play time and redraw the row text.
                PlaylistFragment.this.selectSingleLoop();

                playlistManager.setPlayMode("单张循环");
                myapp.play_manager.playMode = "单张循环";

                // If the synchronous commit reports failure, the same zero is written again with
                // apply.
                if (!getActivity().getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放时间", 0).commit()) {
                    getActivity().getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放时间", 0).apply();
                }
                refreshPlayTimes();

            }
        });

        sequentialButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                PlaylistFragment.this.selectSequential();

                playlistManager.setPlayMode("顺序播放");
                myapp.play_manager.playMode = "顺序播放";

                if (!getActivity().getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放时间", 0).commit()) {
                    getActivity().getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放时间", 0).apply();
                }

                refreshPlayTimes();

            }
        });

        randomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                PlaylistFragment.this.selectRandom();

                playlistManager.setPlayMode("随机播放");

                myapp.play_manager.playMode = "随机播放";

                if (!getActivity().getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放时间", 0).commit()) {
                    getActivity().getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放时间", 0).apply();
                }

                refreshPlayTimes();

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchInputActivity.class);
                getActivity().startActivity(intent);
            }
        });



        // Built here, before onViewCreated, which reads its playlist, currentIndex and playMode.
        playlistManager = new PlaylistManager();
        playlistManager.initialize(getActivity(), true);
        playlistManager.listener = new PlaylistManager.PlaylistListener() {

            @Override
            public void onPlaylistChanged() {

                // The callback may arrive after the fragment is detached; with no activity the
                // views are left alone.
                if (getActivity() == null) return;

                // The listener relies on items and adapter, which are only assigned in
                // onViewCreated.
                items.clear();
                for (FeatureFlag flag : (ArrayList<FeatureFlag>) playlistManager.playlist) {
                    items.add(flag);
                }


                adapter.notifyDataSetChanged();

                if (items.size() == 0)
                {
                     emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    emptyView.setVisibility(View.GONE);
                    // Example: currentIndex 3 with scrollPosition -1 scrolls to row 3 and records
                    // it; a later call with 3 again leaves the scroll alone.
                    int position = playlistManager.currentIndex;
                    if (position >= 0)
                    {
                        if (scrollPosition != position)
                        {
                            scrollPosition = position;
                            recyclerView.scrollToPosition(position);
                        }
                    }

                }

                //壁纸未在运行且播放列表有可继续的项时，显示继续播放
                if (!wallpaper_start.WallpaperIsRunning(getActivity()))
                {
                    ArrayList playlist = playlistManager.playlist;
                    if (playlist != null && playlist.size() > 0 && playlistManager.currentIndex >= 0)
                    {
                        continuePlayLayout.setVisibility(View.VISIBLE);
                        // Returning here skips the hide below.
                        return;
                    }
                }
                continuePlayLayout.setVisibility(View.GONE);
            }
        };


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 取消注册BroadcastReceiver
        if (playlistManager.receiver != null) {
            // The receiver is unregistered through the manager's own context, only if the manager
            // registered one.
            playlistManager.context.unregisterReceiver(playlistManager.receiver);
        }

        // onResume skips its work until onViewCreated runs again.
        initialized = false;

    }



    @Override
    public void onResume() {
        super.onResume();

        if (!initialized) return;

        //只处理第一个启用项的加载图标
        for (int index = 0; index < layoutManager.getChildCount(); index++) {


            View child = layoutManager.getChildAt(index);


            PlaylistAdapter.WallpaperHolder holder = (PlaylistAdapter.WallpaperHolder) recyclerView.getChildViewHolder(child);

            if (holder.item.enabled)
            {
                holder.loadingView.show();
                break;
            }

        }

        // Background poll: up to eight checks 200 ms apart, about 1.6 seconds. The first stored
        // play time that differs from savedPlayTime is saved and the row text is refreshed on the
        // UI thread, which ends the poll; if nothing changes, the thread simply ends.
        new Thread (new Runnable() {

            @Override
            public void run() {

                int i = 0;
                while (i <= 7)
                {
                    i++;

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Checked after every sleep because the fragment may have been detached or the
                    // activity destroyed in the meantime.
                    Activity activity = getActivity();
                    if (activity == null) return;

                    if (activity.isDestroyed()) return;

                    int currPlayTime = activity.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0);

                    if (currPlayTime != savedPlayTime) {

                        savedPlayTime = activity.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0);

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                refreshPlayTimes();

                            }
                        });

                        // One refresh per resume; the thread stops after the first change.
                        return;
                    }
                }

            }
        }).start();

    }

    /**
     * Marks sequential play as chosen: only its check icon shows and its label gets the darker
     * color in bold, while the other two labels go grey and regular. selectRandom and
     * selectSingleLoop do the same for their own option.
     */
    public final void selectSequential() {
        singleLoopCheck.setVisibility(View.GONE);
        sequentialCheck.setVisibility(View.VISIBLE);
        randomCheck.setVisibility(View.GONE);

        singleLoopLabel.setTextColor(0xFF888888);
        singleLoopLabel.setTypeface(Typeface.DEFAULT);

        sequentialLabel.setTextColor(0xFF333C4F);
        sequentialLabel.setTypeface(Typeface.DEFAULT_BOLD);

        randomLabel.setTextColor(0xFF888888);
        randomLabel.setTypeface(Typeface.DEFAULT);
    }

    public final void selectRandom() {
        singleLoopCheck.setVisibility(View.GONE);
        sequentialCheck.setVisibility(View.GONE);
        randomCheck.setVisibility(View.VISIBLE);

        singleLoopLabel.setTextColor(0xFF888888);
        singleLoopLabel.setTypeface(Typeface.DEFAULT);

        sequentialLabel.setTextColor(0xFF888888);
        sequentialLabel.setTypeface(Typeface.DEFAULT);

        randomLabel.setTextColor(0xFF333C4F);
        randomLabel.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public final void selectSingleLoop() {
        singleLoopCheck.setVisibility(View.VISIBLE);
        sequentialCheck.setVisibility(View.GONE);
        randomCheck.setVisibility(View.GONE);

        singleLoopLabel.setTextColor(0xFF333C4F);
        singleLoopLabel.setTypeface(Typeface.DEFAULT_BOLD);

        sequentialLabel.setTextColor(0xFF888888);
        sequentialLabel.setTypeface(Typeface.DEFAULT);

        randomLabel.setTextColor(0xFF888888);
        randomLabel.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onPause() {
        super.onPause();


        // Snapshot so that onResume's poll can tell whether the stored play time changed while the
        // fragment was paused.
        savedPlayTime = getActivity().getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0);

        for (int index = 0; index < layoutManager.getChildCount(); index++) {


            View child = layoutManager.getChildAt(index);

            PlaylistAdapter.WallpaperHolder holder = (PlaylistAdapter.WallpaperHolder) recyclerView.getChildViewHolder(child);


            if (holder.item.enabled) {


                // Fades out the loading view that onResume showed on the first enabled visible
                // row.
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(holder.loadingView.getContext(), android.R.anim.fade_out);
                holder.loadingView.startAnimation(fadeOutAnimation);
                holder.loadingView.setVisibility(View.GONE);


                break;
            }
        }


    }
    /**
     * Rewrites the text of the first enabled visible row. It shows only the elapsed time in
     * single-loop mode or when the playlist has fewer than two entries, and otherwise shows
     * elapsed time over cycle length. Disabled rows are skipped. The first enabled row, whatever
     * its key, ends the loop, and a missing info.json ends the method with the text unchanged.
     */
    public final void refreshPlayTimes() {

        for (int index = 0; index < layoutManager.getChildCount(); index++) {
            View child = layoutManager.getChildAt(index);

            PlaylistAdapter.WallpaperHolder holder = (PlaylistAdapter.WallpaperHolder) recyclerView.getChildViewHolder(child);


            if (!holder.item.enabled) continue;


            int playTime = 0;


            // sizeView is reused as the play-time display.
            TextView valueView = holder.sizeView;


            PlaylistAdapter rowAdapter = holder.adapter;

            //key长度为10的是下载的壁纸，为12的是导入的壁纸

            if (holder.item.key.length() == 10) {
                // Downloaded wallpapers keep their metadata in the app files directory under
                // wallpaper_downloaded/<key>/info.json, parsed as a Wallpaper whose resource
                // duration is the clip length.
                File wallpaperInfoFile = new File(rowAdapter.activity.getFilesDir() + "/wallpaper_downloaded/" + holder.item.key + "/" + "info.json");

                if (!wallpaperInfoFile.exists()) return;

                String wallpaperInfo = FileUtils.readFileToString(wallpaperInfoFile.getPath());

                Wallpaper wallpaper = Wallpaper.parse(wallpaperInfo);

                // Reads the global mode and playlist rather than this fragment's manager, so the
                // mode buttons update myapp.play_manager before calling here.
                if (myapp.play_manager.playMode.equals("单张循环") || myapp.play_manager.playlist.size() < 2) {
                    playTime = rowAdapter.activity.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0);
                    valueView.setText(MediaUtils.formatDuration (playTime));
                } else {

                    // Minimum play length from settings, 60 when unset, compared directly with the
                    // clip duration.
                    int shortestPlayTime = rowAdapter.activity.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getInt("最短播放时长", 60);


                    float clipDuration = wallpaper.resource.duration;

                    //单次时长累加到不短于最短播放时长
                    float cycleTime;
                    // Finds the smallest whole number of clips that reaches the minimum: a clip of
                    // 25 with a minimum of 60 goes 25, 50, 75 and stops at 75. The cycleTime > 0
                    // test stops at once for a zero or negative duration and keeps that value.
                    for (cycleTime = clipDuration; cycleTime > 0 && cycleTime < shortestPlayTime; cycleTime += clipDuration)
                    {
                    }

                    playTime = rowAdapter.activity.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0);


                    // The int cast drops the fraction, so 75.6 is formatted as 75.
                    valueView.setText(MediaUtils.formatDuration (playTime) + "/" + MediaUtils.formatDuration ((int) cycleTime));
                }


                // Only one row is updated per call.
                break;
            }
            else if (holder.item.key.length() == 12)
            {
                // Imported wallpapers are read from wallpaper_import and parsed as VideoMeta,
                // whose duration feeds the same cycle calculation.
                File wallpaperInfoFile = new File(rowAdapter.activity.getFilesDir() + "/wallpaper_import/" + holder.item.key + "/" + "info.json");

                if (!wallpaperInfoFile.exists()) return;

                String wallpaperInfo = FileUtils.readFileToString(wallpaperInfoFile.getPath());

                VideoMeta wallpaper = VideoMeta.parse(wallpaperInfo);


                if (myapp.play_manager.playMode.equals("单张循环") || myapp.play_manager.playlist.size() < 2) {

                    playTime = rowAdapter.activity.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0);
                    valueView.setText(MediaUtils.formatDuration (playTime));


                } else {

                    int shortestPlayTime = rowAdapter.activity.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getInt("最短播放时长", 60);


                    float clipDuration = wallpaper.duration;

                    //单次时长累加到不短于最短播放时长
                    float cycleTime;
                    // Same accumulation as above; a clip of 70 with a minimum of 60 stays at 70.
                    for (cycleTime = clipDuration; cycleTime > 0 && cycleTime < shortestPlayTime; cycleTime += clipDuration)
                    {
                    }

                    playTime = rowAdapter.activity.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0);


                    valueView.setText(MediaUtils.formatDuration (playTime) + "/" + MediaUtils.formatDuration ((int) cycleTime));
                }


                break;

            }

            // A first enabled row with any other key length ends the loop with its text unchanged.
            break;
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the same visibility rule as the change listener; when the bar is shown, the stored
        // play time is reset to 0 first.
        if (!wallpaper_start.WallpaperIsRunning(getActivity()))
        {
            if (playlistManager.playlist == null || playlistManager.playlist.size() == 0
                    || playlistManager.currentIndex < 0)
            {
                continuePlayLayout.setVisibility(View.GONE);
            }
            else
            {
                if (!getActivity().getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放时间", 0).commit()) {
                    getActivity().getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放时间", 0).apply();
                }

                continuePlayLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            continuePlayLayout.setVisibility(View.GONE);
        }

        // Highlights the stored mode; an unrecognised value leaves all three options as the layout
        // defines them.
        if (playlistManager.playMode.equals("单张循环"))
        {
            selectSingleLoop();
        }
        else if (playlistManager.playMode.equals("顺序播放"))
        {
            selectSequential();
        }
        else if (playlistManager.playMode.equals("随机播放"))
        {
            selectRandom();
        }

        // Copies the manager's playlist into a separate list for the adapter; the change listener
        // later refills this same list.
        ArrayList list = new ArrayList<>();
        for (FeatureFlag flag : (ArrayList<FeatureFlag>) playlistManager.playlist) {
            list.add(flag);
        }
        items = list;

        layoutManager = new LinearLayoutManager(getActivity());

        adapter = new PlaylistAdapter(this, items);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Runs before each draw, but preDrawDone limits the work to the first draw after the
        // adapter is attached; returning true lets the draw go ahead.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw() {

                if (!preDrawDone)
                {

                    preDrawDone = true;

                    if (items.size() == 0)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        emptyView.setVisibility(View.GONE);
                        int position = playlistManager.currentIndex;
                        if (position >= 0)
                        {
                            if (scrollPosition != position)
                            {
                                scrollPosition = position;
                                recyclerView.scrollToPosition(position);
                            }

                        }
                    }
                }

                return true;
            }
        });

        // Baseline for onResume's poll.
        savedPlayTime = getActivity().getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).getInt("当前播放时间", 0);

        // Reset after registering the listener, which only fires at draw time, so its work runs
        // once for this view.
        preDrawDone = false;
        initialized = true;
    }


}
