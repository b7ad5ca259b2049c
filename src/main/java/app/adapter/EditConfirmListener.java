/*
 * Click handler for the package edit dialog's confirm button. It checks that the name, md5 and
 * size fields are all non-empty, then runs an EditPackageTask on a new thread with their text and
 * the holder's record id.
 */
package app.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public final class EditConfirmListener implements View.OnClickListener {
    public final PackageAdapter.PackageHolder holder;
    public final AppCompatEditText nameEdit;
    public final AppCompatEditText md5Edit;
    public final AppCompatEditText sizeEdit;

    public EditConfirmListener(PackageAdapter.PackageHolder holder, AppCompatEditText nameEdit, AppCompatEditText md5Edit, AppCompatEditText sizeEdit) {
        this.holder = holder;
        this.nameEdit = nameEdit;
        this.md5Edit = md5Edit;
        this.sizeEdit = sizeEdit;
    }

    @Override
    public void onClick(View v) {
        // If any field is empty, the click does nothing: no message is shown and the dialog stays
        // open.
        if(nameEdit.length() <= 0 || md5Edit.length() <= 0 || sizeEdit.length() <= 0) {
            return;
        }
        new Thread(new EditPackageTask(holder, holder.record.id,
                nameEdit.getText().toString(),
                md5Edit.getText().toString(),
                sizeEdit.getText().toString())).start();
    }
}
