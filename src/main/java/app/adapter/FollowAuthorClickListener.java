/*
 * Handles a tap on a creator row's follow button. With no saved token it opens
 * LoginOrSignActivity. Otherwise it starts a background follow or unfollow task for the holder's
 * user.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.mimetia.activity.LoginOrSignActivity;

/**
 * Follow button handler for one creator row. It needs a login and starts at most one request per
 * direction at a time.
 */
public final class FollowAuthorClickListener implements View.OnClickListener {
    public final FollowListAdapter.FollowViewHolder holder;

    public FollowAuthorClickListener(FollowListAdapter.FollowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        //如果未登录，不可以操作
        SharedPreferences setting = holder.activity.getSharedPreferences("用户", Context.MODE_PRIVATE);
        String token = setting.getString("token", "");
        // A missing token reads as "" and counts as logged out, so no flag is changed and no
        // thread starts.
        if (token.equals("")) {
            Intent intent = new Intent();
            intent.setClass(holder.activity, LoginOrSignActivity.class);
            holder.activity.startActivity(intent);
            return;
        }

        //从服务器取消关注或者关注作者
        if (holder.user.starred) {
            if (!holder.unfollowBusy) {
                holder.unfollowBusy = true;
                new Thread(new UnfollowAuthorTask(holder)).start();
            }
        } else {
            if (!holder.followBusy) {
                holder.followBusy = true;
                new Thread(new FollowAuthorTask(holder)).start();
            }
        }
    }
}
