/*
 * Handles a tap on a row's follow button. Without a stored token it opens the login screen;
 * otherwise it starts a follow or unfollow request on a new thread.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.mimetia.activity.LoginOrSignActivity;

public final class FollowTagClickListener implements View.OnClickListener {
    public final FollowAdapter.FollowViewHolder holder;

    public FollowTagClickListener(FollowAdapter.FollowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences sp = holder.activity.getSharedPreferences("用户", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        // A missing token and an empty one both read as "", so both lead to login and no request
        // is sent.
        if (token.equals("")) {
            Intent intent = new Intent();
            intent.setClass(
                    holder.activity,
                    LoginOrSignActivity.class
            );
            holder.activity.startActivity(intent);
        } else {
            if (holder.tag.isVip) {
                // The pending flag is set before the thread starts, so further taps are ignored
                // until the task clears the flag when it finishes.
                if (!holder.unfollowPending) {
                    holder.unfollowPending = true;
                    new Thread(new UnfollowTagTask(holder)).start();
                }
            } else {
                if (!holder.followPending) {
                    holder.followPending = true;
                    new Thread(new FollowTagTask(holder)).start();
                }
            }
        }
    }
}
