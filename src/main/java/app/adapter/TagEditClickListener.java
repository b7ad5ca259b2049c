/*
 * Handles the confirm button of the tag edit dialog. It checks the inputs, reads them, and starts
 * a SaveTagTask on a new thread; that task closes the dialog only after the server accepts the
 * edit.
 */
package app.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 标签列表项——点击“确定”修改
 */
public final class TagEditClickListener implements View.OnClickListener {
    public final TagListAdapter.TagViewHolder holder;
    public final AppCompatEditText nameEdit;
    public final AppCompatEditText infoEdit;
    public final AppCompatEditText describesEdit;
    public final AppCompatEditText weightEdit;

    /**
     * The weight box is the fourth argument and the describes box the fifth, which differs from
     * the order in which the fields are declared.
     */
    public TagEditClickListener(TagListAdapter.TagViewHolder holder,
                                AppCompatEditText nameEdit,
                                AppCompatEditText infoEdit,
                                AppCompatEditText weightEdit,
                                AppCompatEditText describesEdit) {
        this.holder = holder;
        this.nameEdit = nameEdit;
        this.infoEdit = infoEdit;
        this.weightEdit = weightEdit;
        this.describesEdit = describesEdit;
    }

    @Override
    public void onClick(View view) {
        // Name, info and weight must be non-empty, while describes may be empty. When a check
        // fails the tap does nothing and the dialog stays open.
        if(nameEdit.length() > 0 && infoEdit.length() > 0 && weightEdit.length() > 0) {
            String tagId = holder.tag.id;
            String name = nameEdit.getText().toString();
            String info = infoEdit.getText().toString();
            String describes = describesEdit.getText().toString();
            // A weight that is not a whole number in the int range is refused like an empty box.
            int weight;
            try {
                weight = Integer.parseInt(weightEdit.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            new Thread(new SaveTagTask(holder, tagId, name, info, describes, weight)).start();
        }
    }
}
