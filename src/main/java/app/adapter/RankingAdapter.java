/*
 * Lists tag groups, each as a titled row holding its own horizontal list of wallpaper tiles. Every
 * holder creates one item list and one VideoAdapter over it, once. Binding copies the group's tags
 * into that same list and refreshes the inner adapter, and a tap on the row opens the group's
 * detail screen.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.TagGroup;
import com.mimetia.R;

import java.util.ArrayList;
import java.util.List;

public final class RankingAdapter extends RecyclerView.Adapter {
    public final FragmentActivity activity;
    public final int width;
    public final List<TagGroup> rankings;

    public RankingAdapter(Fragment fragment, List<TagGroup> rankings, int width) {
        this.width = width;
        this.rankings = rankings;
        this.activity = fragment.getActivity();
    }

    @Override
    public int getItemCount() {
        return rankings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RankingHolder rankingHolder = (RankingHolder) holder;
        rankingHolder.ranking = rankings.get(position);
        rankingHolder.titleView.setText(rankingHolder.ranking.title);
        // The inner adapter keeps a reference to this list, so the list must be cleared and
        // refilled rather than replaced.
        rankingHolder.items.clear();
        rankingHolder.items.addAll(rankingHolder.ranking.tags);
        rankingHolder.innerAdapter.notifyDataSetChanged();
        //把横向recyclerview拉到最左边
        rankingHolder.listView.scrollBy(-10000, 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.ranking_layout, parent, false);
        return new RankingHolder(view, activity);
    }

    public final class RankingHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        public TagGroup ranking;
        public final AppCompatTextView titleView;
        /**
         * Raw list shared with innerAdapter; it is filled with the group's tags, which
         * VideoAdapter reads as WallpaperItem entries.
         */
        public final ArrayList items;
        public final RecyclerView listView;
        public final VideoAdapter innerAdapter;

        public RankingHolder(View itemView, FragmentActivity activity) {
            super(itemView);
            this.activity = activity;
            LinearLayout parent = itemView.findViewById(R.id.parent);
            titleView = itemView.findViewById(R.id.title);
            listView = itemView.findViewById(R.id.list);
            items = new ArrayList<>();
            // Each row gets its own horizontal layout manager and inner adapter, so the nested
            // lists do not share scroll state.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            innerAdapter = new VideoAdapter(activity, items);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(innerAdapter);
            // Only the row's parent layout opens the ranking screen; taps on tiles are handled by
            // the inner adapter's own listeners.
            parent.setOnClickListener(new RankingClickListener(RankingHolder.this));
        }
    }
}
