/*
 * Lists discovery index records and gives each row a bottom menu for editing or deleting it.
 * Tapping a row's menu area opens a two-item dialog. The first item opens an edit dialog prefilled
 * from the bound record, whose save button hands the typed values to SaveIndexClickListener and
 * then EditIndexTask. The second item starts a delete task on a new thread. The holder carries the
 * adapter, activity, dialog, record and position, and those tasks read them later, so binding must
 * have stored the record and position before a menu choice uses them.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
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

import app.model.WallpaperRecord;
import com.mimetia.R;

import java.util.List;

public final class FindIndexAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    public final List<WallpaperRecord> items;

    public final class IndexHolder extends RecyclerView.ViewHolder {
        public final FindIndexAdapter adapter;
        public final Activity activity;
        /**
         * Set each time the edit dialog is created; EditIndexTask cancels it after a successful
         * save.
         */
        public AlertDialog dialog;
        public WallpaperRecord item;
        /**
         * The adapter position from the last bind; EditIndexTask uses it to update the matching
         * entry in items.
         */
        public int position;
        public final AppCompatTextView nameView;
        public final AppCompatTextView tagIdView;
        public final AppCompatTextView tagNameView;
        public final AppCompatTextView typeView;
        public final AppCompatTextView weightView;


        public IndexHolder(View view, Activity activity) {
            super(view);
            // Back-reference so tasks started from the holder can reach the shared items list and
            // notify the adapter.
            this.adapter = FindIndexAdapter.this;
            this.activity = activity;
            this.nameView = view.findViewById(R.id.art_taritem_name_view);
            this.weightView = view.findViewById(R.id.art_taritem_weight_view);
            this.typeView = view.findViewById(R.id.typeView);
            this.tagIdView = view.findViewById(R.id.art_taritem_tagid_view);
            this.tagNameView = view.findViewById(R.id.art_taritem_tagname_view);
            RelativeLayout layout = view.findViewById(R.id.open_menu_layout);
            layout.setOnClickListener(new View.OnClickListener() {

                public final void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Dialog_Bottom_MyDialog);
                    builder.setItems(new String[]{"编辑", "删除"}, new DialogInterface.OnClickListener() {

                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // Option indices follow the array order, so 0 is edit and 1 is delete;
                            // any other index does nothing.
                            if (i == 0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setView(R.layout.edit_tag_item);
                                dialog = builder.create();
                                // The dialog is shown before the lookups because its content views
                                // are attached only once it is shown. Calling findViewById before
                                // this would return null.
                                dialog.show();
                                AppCompatTextView label = dialog.findViewById(R.id.label);
                                AppCompatEditText nameText = dialog.findViewById(R.id.edit_name_text);
                                AppCompatEditText weightText = dialog.findViewById(R.id.weight_text);
                                AppCompatEditText typeText = dialog.findViewById(R.id.typeText);
                                AppCompatEditText tagIdText = dialog.findViewById(R.id.tagid_text);
                                AppCompatButton saveBtn = dialog.findViewById(R.id.save_btn);

                                label.setText(item.id);
                                nameText.setText(item.name);
                                // level is an int, so it is turned into text by concatenation
                                // before it fills the weight field.
                                weightText.setText(item.level + "");
                                typeText.setText(item.source);
                                tagIdText.setText(item.url);

                                // The save listener takes the fields in the order name, type,
                                // weight, tag id, which differs from the order they are looked up
                                // in.
                                saveBtn.setOnClickListener(new SaveIndexClickListener(IndexHolder.this, nameText, typeText, weightText, tagIdText));
                            } else if (i == 1) {
                                new Thread(new DeleteIndexTask(IndexHolder.this)).start();
                            }
                        }
                    });

                    builder.setCancelable(true);
                    builder.show();
                }
            });
        }
    }

    public FindIndexAdapter(Activity activity, List<WallpaperRecord> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        IndexHolder indexHolder = (IndexHolder) viewHolder;
        // Stored so later callbacks know which entry of items this holder shows.
        indexHolder.position = i;
        indexHolder.item = this.items.get(i);

        String nameText = "名称：" + indexHolder.item.name;
        indexHolder.nameView.setText(nameText);

        String tagWeightText = "权重：" + indexHolder.item.level;
        indexHolder.weightView.setText(tagWeightText);

        String typeText = "类型：" + indexHolder.item.source;
        indexHolder.typeView.setText(typeText);

        String tagIdText = "标签id：" + indexHolder.item.url;
        indexHolder.tagIdView.setText(tagIdText);

        // The tag name line is filled from the record's thumb field.
        String tagNameText = "标签名称：" + indexHolder.item.thumb;
        indexHolder.tagNameView.setText(tagNameText);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new IndexHolder(LayoutInflater.from(activity).inflate(R.layout.art_taritem_layout, viewGroup, false), activity);
    }
}
