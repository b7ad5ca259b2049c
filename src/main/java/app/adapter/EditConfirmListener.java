package app.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public final class EditConfirmListener implements View.OnClickListener {
    public final CommentAdapter.CommentHolder holder;
    public final AppCompatEditText nameEdit;
    public final AppCompatEditText md5Edit;
    public final AppCompatEditText sizeEdit;

    public EditConfirmListener(CommentAdapter.CommentHolder holder, AppCompatEditText nameEdit, AppCompatEditText md5Edit, AppCompatEditText sizeEdit) {
        this.holder = holder;
        this.nameEdit = nameEdit;
        this.md5Edit = md5Edit;
        this.sizeEdit = sizeEdit;
    }

    @Override
    public void onClick(View v) {
        // If any of the three fields checks to zero or less, nothing is sent and the dialog stays
        // open.
        if(androidx.concurrent.futures.a_2.a(nameEdit) <= 0 || androidx.concurrent.futures.a_2.a(md5Edit) <= 0 || androidx.concurrent.futures.a_2.a(sizeEdit) <= 0) {
            return;
        }
        // The record id is read from the holder at confirm time. The three texts go to
        // EditPackageTask in name, md5, size order.
        new Thread(new EditPackageTask(holder, holder.comment.id,
                nameEdit.getText().toString(),
                md5Edit.getText().toString(),
                sizeEdit.getText().toString())).start();
    }
}
