/*
 * Binds a list of UserRecord rows, each with a name, a second text line and a follow toggle
 * button. onBindViewHolder stores the record in the holder's tag field and paints the button from
 * its isVip flag. The click listeners attached once in FollowViewHolder read that tag and the
 * pending flags later. FollowTagTask and UnfollowTagTask then update isVip and the button when the
 * server answers.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mimetia.R;

import app.model.UserRecord;

import java.util.List;

public final class FollowAdapter extends RecyclerView.Adapter {
    public final List<UserRecord> items;
    public final Activity activity;

    /**
     * The raw List is assigned unchecked, so every element must be a UserRecord or
     * onBindViewHolder fails with ClassCastException when it stores items.get(position) in tag.
     */
    public FollowAdapter(FragmentActivity activity, List items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_user_item, parent, false),
                activity
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FollowViewHolder followViewHolder = (FollowViewHolder) holder;
        followViewHolder.tag = items.get(position);
        // Holders are reused across positions, so flags left from the previously shown record are
        // cleared. Tasks already running keep their own tag and compare it with holder.tag before
        // touching the button.
        followViewHolder.followPending = false;
        followViewHolder.unfollowPending = false;
        followViewHolder.nameView.setText(followViewHolder.tag.name);
        followViewHolder.descView.setText(followViewHolder.tag.avatar);
        // isVip true shows the followed label and background, false the follow ones; a tap then
        // unfollows or follows to match.
        if (followViewHolder.tag.isVip) {
            followViewHolder.followButton.setText("已关注");
            followViewHolder.followButton.setBackgroundResource(R.drawable.btn_followed);
        } else {
            followViewHolder.followButton.setText("关注");
            followViewHolder.followButton.setBackgroundResource(R.drawable.btn_unfollow);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both listeners are created once per holder and read tag and the pending flags at click
     * time.
     */
    public final class FollowViewHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        public final AppCompatTextView nameView, descView, followButton;
        public UserRecord tag;
        public boolean followPending, unfollowPending;

        public FollowViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            RelativeLayout layout = itemView.findViewById(R.id.item_creator);
            nameView = itemView.findViewById(R.id.creator_name);
            descView = itemView.findViewById(R.id.creator_desc);
            followButton = itemView.findViewById(R.id.follow_button);
            layout.setOnClickListener(new TagOpenListener(this));
            followButton.setOnClickListener(new FollowTagClickListener(this));
        }
    }
}
