/*
 * Shows ranked wallpaper groups in a pull-to-refresh list and loads them lazily, once the view
 * exists and the page has been reported visible. loadRanking shows the spinner, sets loading and
 * starts a RankingLoader thread. RankingResultHandler fills rankingItems on the UI thread and
 * clears loading, and RefreshStopper then stops the spinner. The viewCreated and
 * visibleHintPending flags let whichever of onViewCreated and setUserVisibleHint comes second
 * trigger the first load.
 */
package app.feed;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimetia.R;

import app.adapter.RankingAdapter;

import java.util.ArrayList;

public class RankingFragment extends Fragment {

    public View rootView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    public RankingAdapter adapter;

    /**
     * Groups shown by the adapter; RankingResultHandler clears and refills this list in place.
     */
    public ArrayList rankingItems;
    public boolean viewCreated;
    public boolean visibleHintPending;
    public RelativeLayout emptyView;
    /**
     * True from loadRanking until RankingResultHandler finishes; refresh or tap requests in the
     * meantime are ignored.
     */
    public boolean loading = false;

    public final void loadRanking() {
        if (loading) return;

        emptyView.setVisibility(View.GONE);

        refreshLayout.setRefreshing(true);

        loading = true;

        new Thread(new RankingLoader(this)).start();
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.orig_activity_my_follow, container, false);

        refreshLayout = rootView.findViewById(R.id.user_follow_refreshLayout);
        recyclerView = rootView.findViewById(R.id.user_follow_listview);

        emptyView = rootView.findViewById(R.id.empty_view);

        refreshLayout.setColorSchemeColors(Color.parseColor("#6B88F8"));

        // Reset for each new view.
        loading = false;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rankingItems = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        Point windowSize = new Point();
        // The screen width in pixels is passed to the adapter.
        getActivity().getWindowManager().getDefaultDisplay().getSize(windowSize);
        adapter = new RankingAdapter(this, rankingItems, windowSize.x);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRanking();
            }
        });

        // Tapping the empty view retries the load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadRanking();
            }
        });

        viewCreated = true;
        // Example: the page became visible before its view existed, so visibleHintPending is
        // already true and the load starts now. Both flags are then cleared, so later visibility
        // changes only load again after the view is recreated.
        if (visibleHintPending) {
            loadRanking();
            viewCreated = false;
            visibleHintPending = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleHintPending = true;
            if (viewCreated) {
                loadRanking();
                viewCreated = false;
                visibleHintPending = false;
            }
        } else {
            visibleHintPending = false;
        }
    }
}
