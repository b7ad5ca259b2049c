/*
 * Binds followed creators to rows showing avatar, name, bio and a follow button whose text and
 * background come from the record's starred flag. Each holder wires the row to
 * OpenCreatorInfoListener and the button to FollowAuthorClickListener. The follow and unfollow
 * tasks later write back to the same holder and record from a background thread. Binding therefore
 * resets both busy flags and rebuilds the button from starred every time.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FavoriteRecord;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mimetia.R;

import java.util.List;

public final class FollowListAdapter extends RecyclerView.Adapter {

    public final List<FavoriteRecord> follows;
    public final Activity activity;

    public FollowListAdapter(FragmentActivity activity, List follows) {
        this.follows = follows;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FollowViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_follow, parent, false), activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FollowViewHolder h = (FollowViewHolder) holder;
        h.user = follows.get(position);
        // Cleared on every bind so a row reused for another creator starts unlocked, even while a
        // request for the previous creator is still running. The tasks compare holder.user before
        // touching the button.
        h.followBusy = false;
        h.unfollowBusy = false;
        // user.url is appended to a fixed 128 face prefix. A null url is concatenated as the text
        // "null".
        String iconUrl = "http://image.wallpapers.example/face/128/" + h.user.url;
        //加载用户的头像
        Glide.with(activity).load(iconUrl).dontAnimate().apply(RequestOptions.bitmapTransform(new CircleCrop())).into(h.avatarView);
        //显示用户名称
        String id = h.user.name;
        h.nameView.setText(id);
        //显示用户简介
        String note = h.user.note;
        h.bioView.setText(note);

        //如果已经关注该作者，显示已关注按钮，否则显示关注按钮
        if (h.user.starred) {
            h.followButton.setText("已关注");
            h.followButton.setBackgroundResource(R.drawable.shape_64dp_primary);
        } else {
            h.followButton.setText("关注");
            h.followButton.setBackgroundResource(R.drawable.shape_64dp_ripple);
        }
    }

    @Override
    public int getItemCount() {
        return follows.size();
    }

    public final class FollowViewHolder extends RecyclerView.ViewHolder {

        public final Activity activity;
        public final AppCompatTextView followButton;
        public final AppCompatImageView avatarView;
        public final AppCompatTextView nameView;
        public final AppCompatTextView bioView;
        /**
         * The record the row shows now. The tasks compare it by reference with the record they
         * captured at tap time, so a row rebound in the meantime keeps its own button state.
         */
        public FavoriteRecord user;
        /**
         * Set when tapped in FollowAuthorClickListener and cleared by the matching task when its
         * request ends.
         */
        public boolean followBusy;
        /**
         * Plays the same role as followBusy for the unfollow request, and UnfollowAuthorTask
         * clears it.
         */
        public boolean unfollowBusy;

        public FollowViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            RelativeLayout root = itemView.findViewById(R.id.creatorInfo);
            avatarView = itemView.findViewById(R.id.creatorAvatar);
            nameView = itemView.findViewById(R.id.creatorName);
            bioView = itemView.findViewById(R.id.creatorContent);
            followButton = itemView.findViewById(R.id.follow);

            root.setOnClickListener(new OpenCreatorInfoListener(this));
            followButton.setOnClickListener(new FollowAuthorClickListener(this));
        }
    }
}
