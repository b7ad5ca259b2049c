/*
 * Handles taps on menu rows by matching the row's title text and starting the matching screen. The
 * follow list and browsing history need a login. Both read the "token" entry from the "用户"
 * preferences and open LoginOrSignActivity instead when it is empty. A title that matches no case
 * does nothing.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.mimetia.activity.CreatorCenterActivity;
import com.mimetia.activity.FollowListActivity;
import com.mimetia.activity.LoginOrSignActivity;
import com.mimetia.activity.ManageActivity;
import com.mimetia.activity.SeeLogActivity;
import com.mimetia.activity.SetActivity;
import com.mimetia.activity.WebViewActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final MenuListAdapter.MenuViewHolder holder;

    public MenuClickListener(MenuListAdapter.MenuViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Read on every tap, though only the two login-gated cases use it.
        SharedPreferences setting = holder.activity.getSharedPreferences("用户", Context.MODE_PRIVATE);
        // A String switch uses equals, so the title must match a case exactly. A null title would
        // throw NullPointerException, which is why the row has to be bound before it can be
        // tapped.
        switch (holder.title) {
            case "设置":
                Intent in2 = new Intent();
                in2.setClass(holder.activity, SetActivity.class);
                holder.activity.startActivity(in2);
                break;
            case "关注":
                String token = setting.getString("token", "");
                // Both a missing key and a stored empty string give "", and either counts as not
                // logged in.
                if (token.equals("")) {
                    //如果未登录，要求先登录或者注册
                    Intent in0 = new Intent();
                    in0.setClass(holder.activity, LoginOrSignActivity.class);
                    holder.activity.startActivity(in0);
                } else {
                    Intent in3 = new Intent();
                    in3.setClass(holder.activity, FollowListActivity.class);
                    holder.activity.startActivity(in3);
                }
                break;
            case "管理":
                Intent in4 = new Intent();
                in4.setClass(holder.activity, ManageActivity.class);
                holder.activity.startActivity(in4);
                break;
            case "使用帮助":
                Intent in5 = new Intent();
                in5.setClass(holder.activity, WebViewActivity.class);
                in5.putExtra("标题名称","使用帮助");
                // The page title and address travel as extras under these two keys.
                in5.putExtra("网页地址", "http://help.wallpapers.example");
                holder.activity.startActivity(in5);
                break;
            case "浏览记录": {
                String token2 = setting.getString("token", "");
                if (token2.equals("")) {
                    //如果未登录，要求先登录或者注册
                    Intent in0 = new Intent();
                    in0.setClass(holder.activity, LoginOrSignActivity.class);
                    holder.activity.startActivity(in0);
                } else {
                    Intent in6 = new Intent();
                    in6.setClass(holder.activity, SeeLogActivity.class);
                    holder.activity.startActivity(in6);
                }
                break;
            }
            case "创作中心":
                Intent in7 = new Intent();
                in7.setClass(holder.activity, CreatorCenterActivity.class);
                holder.activity.startActivity(in7);
                break;
        }
    }
}
