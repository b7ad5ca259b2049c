/*
 * Lists tags as cards showing name and weight, and tapping a card opens a three-item menu. "查看"
 * opens TagInfoActivity for the tag id. "编辑" opens an edit dialog prefilled from the tag, whose
 * apply button goes to TagEditClickListener. "删除" runs DeleteTagTask on a new thread. The nested
 * listeners reach the activity, tag and dialog through the holder and read holder.tag when they
 * run.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.WallpaperTag;

import com.mimetia.R;
import com.mimetia.activity.TagInfoActivity;

import java.util.List;

public final class TagListAdapter extends RecyclerView.Adapter {

    public final List<WallpaperTag> tags;
    public final Activity activity;

    //创建对象时传入所有标签的数据
    public TagListAdapter(Activity activity, List<WallpaperTag> tags) {
        this.tags = tags;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_creator_tag, parent, false), activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        TagViewHolder h = (TagViewHolder) holder;
        // Kept on the holder next to the tag and refreshed on every bind, for code that receives
        // only the holder.
        h.position = position;
        h.tag = tags.get(position);
        //更新卡片上面的内容，显示标签的名字和权重
        String content = h.tag.name + "\n" + h.tag.weight;
        h.nameView.setText(content);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public final class TagViewHolder extends RecyclerView.ViewHolder {

        public final Activity activity;
        /**
         * Gives code that receives only the holder a route to this adapter and its tags list.
         */
        public final TagListAdapter adapter = TagListAdapter.this;
        public final AppCompatTextView nameView;
        public int position;
        public WallpaperTag tag;
        /**
         * Holds the edit dialog opened most recently from this row. Each "编辑" replaces it.
         */
        public AlertDialog dialog;

        public TagViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            nameView = itemView.findViewById(R.id.name);
            RelativeLayout root = itemView.findViewById(R.id.root);

            root.setOnClickListener(new TagMenuClickListener(this));
        }

        //点击条目时弹出菜单
        private final class TagMenuClickListener implements View.OnClickListener {
            private final TagViewHolder holder;

            public TagMenuClickListener(TagViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                //弹出菜单
                AlertDialog.Builder builder = new AlertDialog.Builder(holder.activity, R.style.AlertDialogStyle);
                // Item indices 0, 1 and 2 map to the cases in TagMenuItemListener, so reordering
                // this array means reordering those cases.
                builder.setItems(new String[]{"查看", "编辑", "删除"}, new TagMenuItemListener(this));
                // Back or a tap outside closes the menu and runs no item.
                builder.setCancelable(true);
                builder.show();
            }

            private final class TagMenuItemListener implements DialogInterface.OnClickListener {
                private final TagMenuClickListener clickListener;

                public TagMenuItemListener(TagMenuClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            //打开标签页面
                            Intent intent = new Intent();
                            intent.setClass(clickListener.holder.activity, TagInfoActivity.class);
                            intent.putExtra("标签id", clickListener.holder.tag.id);
                            clickListener.holder.activity.startActivity(intent);
                            break;
                        }
                        case 1: {
                            //弹出标签编辑窗口
                            AlertDialog.Builder builder = new AlertDialog.Builder(clickListener.holder.activity);
                            builder.setView(R.layout.dialog_edit_tag);
                            clickListener.holder.dialog = builder.create();
                            // show() must come before the findViewById calls below. AlertDialog
                            // installs its content view when it is shown, so looking up views
                            // earlier would return null.
                            clickListener.holder.dialog.show();

                            AppCompatTextView nameView = clickListener.holder.dialog.findViewById(R.id.name);
                            AppCompatEditText nameEdit = clickListener.holder.dialog.findViewById(R.id.nameEdit);
                            AppCompatEditText uidEdit = clickListener.holder.dialog.findViewById(R.id.uid);
                            AppCompatEditText colorEdit = clickListener.holder.dialog.findViewById(R.id.color);
                            AppCompatEditText weightEdit = clickListener.holder.dialog.findViewById(R.id.weight);
                            AppCompatButton applyButton = clickListener.holder.dialog.findViewById(R.id.commit_setting);
                            //设置输入框的初始值
                            nameView.setText(clickListener.holder.tag.id);
                            nameEdit.setText(clickListener.holder.tag.name);
                            // The field with id uid is filled from and edits tag.icon.
                            uidEdit.setText(clickListener.holder.tag.icon);
                            colorEdit.setText(clickListener.holder.tag.color);
                            // Concatenating with "" turns the number into text, so weight 5
                            // becomes "5".
                            weightEdit.setText("" + clickListener.holder.tag.weight);

                            nameView.setOnClickListener(new CopyTagIdClickListener(clickListener.holder));
                            // TagEditClickListener receives the four edit fields and the holder,
                            // and reads the field values only when apply is tapped.
                            applyButton.setOnClickListener(new TagEditClickListener(clickListener.holder, nameEdit, uidEdit, weightEdit, colorEdit));
                            break;
                        }
                        case 2: {
                            //删除标签
                            new Thread(new DeleteTagTask(clickListener.holder)).start();
                            break;
                        }
                    }
                }
            }
        }
    }
}
