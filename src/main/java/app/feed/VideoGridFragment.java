/*
 * Shows device videos, newest modified first, in a three-column staggered grid. A MediaStore
 * cursor is opened when the view is created, and VideoScanTask reads it page by page on worker
 * threads, appending paths on the UI thread. The loading flag allows one scan at a time, and a new
 * scan starts when scrolling stops at the bottom.
 */
package app.feed;

import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.WallpaperGridAdapter;

import com.mimetia.R;

import java.util.ArrayList;

public class VideoGridFragment extends Fragment {

    public WallpaperGridAdapter adapter;
    public RecyclerView videoList;

    /**
     * Filled on the UI thread with the rows VideoScanTask reads on a worker thread; the adapter
     * reads it.
     */
    public ArrayList paths;

    /**
     * Set on the UI thread before each scan starts and cleared by that scan's UI-thread callback.
     */
    public boolean loading = false;

    /**
     * Shared by all scans; its position is the paging state, so each scan continues where the last
     * one stopped.
     */
    public Cursor videoCursor;
    /**
     * The first scan reads up to 61 rows; VideoScanTask then lowers this to 60 for every later
     * page.
     */
    public int pageLimit = 61;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);

        videoList =  rootView.findViewById(R.id.picture_grid);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads only after scrolling stops at the bottom, when a first page
                // exists and no load is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !videoList.canScrollVertically(1) && paths.size() > 0 && !loading) {
                    if (!loading) {
                        loading = true;
                        new Thread(new VideoScanTask(VideoGridFragment.this)).start();
                    }
                }
            }
        });

        // The projection is _ID and DATA, the file path column that the scan reads by the name
        // _data.
        videoCursor = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA},
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");

        paths = new ArrayList();

        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

        // The screen width in pixels goes to the adapter, which gets the same paths list that the
        // scans append to.
        adapter = new WallpaperGridAdapter(getActivity(), paths, screenSize.x);
        videoList.setAdapter(adapter);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        videoList.setLayoutManager(layoutManager);

        if (!loading) {
            loading = true;
            new Thread(new VideoScanTask(VideoGridFragment.this)).start();
        }
    }
}
