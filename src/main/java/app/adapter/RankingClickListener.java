/*
 * Opens RankingInfoActivity for the tag group bound to a ranking row, passing its title as the
 * only extra; the holder's ranking field is read when the tap happens.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.RankingInfoActivity;

public final class RankingClickListener implements View.OnClickListener {
    public final RankingAdapter.RankingHolder holder;

    public RankingClickListener(RankingAdapter.RankingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(holder.activity, RankingInfoActivity.class);
        intent.putExtra("标题名称", holder.ranking.title);
        holder.activity.startActivity(intent);
    }
}
