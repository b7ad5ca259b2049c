package app.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public final class SaveIndexClickListener implements View.OnClickListener {
    public final FindIndexAdapter.IndexHolder holder;
    public final AppCompatEditText nameEdit;
    public final AppCompatEditText tagIdEdit;
    public final AppCompatEditText typeEdit;
    public final AppCompatEditText weightEdit;

    public SaveIndexClickListener(FindIndexAdapter.IndexHolder holder, AppCompatEditText nameEdit, AppCompatEditText typeEdit, AppCompatEditText weightEdit, AppCompatEditText tagIdEdit) {
        this.holder = holder;
        this.nameEdit = nameEdit;
        this.typeEdit = typeEdit;
        this.weightEdit = weightEdit;
        this.tagIdEdit = tagIdEdit;
    }

    @Override
    public final void onClick(View v) {
        // Nothing is sent unless the name, type and weight fields are all non-empty.
        // The tag id field is not checked.
        if (nameEdit.length() <= 0 || typeEdit.length() <= 0
                || weightEdit.length() <= 0) {
            return;
        }
        // A weight that is not a whole number in the int range is refused like an empty field.
        int weight;
        try {
            weight = Integer.parseInt(this.weightEdit.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        new Thread(new EditIndexTask(this.holder, this.holder.item.id, this.nameEdit.getText().toString(), this.typeEdit.getText().toString(), this.tagIdEdit.getText().toString(), weight)).start();
    }
}
