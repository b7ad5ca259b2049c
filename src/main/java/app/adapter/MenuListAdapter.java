/*
 * Shows the menu as one row per title string. Each row gets an icon picked by its title. Taps go
 * to MenuClickListener, which reads the title stored on the holder.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mimetia.R;

import java.util.List;

public final class MenuListAdapter extends RecyclerView.Adapter {

    public final List<String> titles;
    public final Activity activity;

    public MenuListAdapter(FragmentActivity activity, List titles) {
        this.titles = titles;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_menu, parent, false), activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MenuViewHolder h = (MenuViewHolder) holder;
        String title = titles.get(position);
        // MenuClickListener switches on this field, so it must be set on every bind before the row
        // can be tapped.
        h.title = title;
        h.titleView.setText(title);

        //根据条目的标题显示合适的图标，如果不认识就用默认的图标
        if (title.equals("关注")) {
            h.iconView.setImageResource(R.drawable.ic_list_follow);
        } else if (title.equals("浏览记录")) {
            h.iconView.setImageResource(R.drawable.ic_menu_log);
        } else if (title.equals("使用帮助")) {
            h.iconView.setImageResource(R.drawable.ic_menu_help);
        } else if (title.equals("设置")) {
            h.iconView.setImageResource(R.drawable.ic_menu_set);
        } else if (title.equals("创作中心")) {
            h.iconView.setImageResource(R.drawable.ic_creator_menu);
        } else {
            h.iconView.setImageResource(R.drawable.ic_menu_default);
        }
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public final class MenuViewHolder extends RecyclerView.ViewHolder {

        public final Activity activity;
        public final AppCompatTextView titleView;
        public final AppCompatImageView iconView;
        public String title;

        public MenuViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);

            LinearLayout root = itemView.findViewById(R.id.root);
            // Created once per holder. It reads holder.title when tapped, so it follows any
            // rebinding of the row.
            root.setOnClickListener(new MenuClickListener(this));
        }
    }
}
