/*
 * Handles the choice made in a package row's menu. Item 0 opens an edit dialog prefilled from the
 * record, item 1 starts a DeletePackageTask on a new thread, and any other index does nothing.
 */
package app.adapter;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.mimetia.R;

public final class PackageMenuClickListener implements DialogInterface.OnClickListener {
    public final PackageItemClickListener itemListener;

    public PackageMenuClickListener(PackageItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(itemListener.holder.activity);
            builder.setView(R.layout.comment_edit_layout);
            // The dialog is stored on the holder so EditPackageTask can close it after a
            // successful save.
            itemListener.holder.editDialog = builder.create();
            // The views are looked up only after show(), because a dialog given a layout resource
            // inflates it when first shown; before that, findViewById returns null.
            itemListener.holder.editDialog.show();
            AppCompatTextView id = itemListener.holder.editDialog.findViewById(R.id.id);
            AppCompatEditText name = itemListener.holder.editDialog.findViewById(R.id.name);
            AppCompatEditText md5 = itemListener.holder.editDialog.findViewById(R.id.md5);
            AppCompatEditText size = itemListener.holder.editDialog.findViewById(R.id.size);
            AppCompatButton confirm = itemListener.holder.editDialog.findViewById(R.id.confirm);
            id.setText(itemListener.holder.record.id);
            name.setText(itemListener.holder.record.title);
            md5.setText(itemListener.holder.record.url);
            size.setText(itemListener.holder.record.path);
            confirm.setOnClickListener(new EditConfirmListener(itemListener.holder, name, md5, size));
        } else if(which == 1) {
            new Thread(new DeletePackageTask(itemListener.holder)).start();
        }
    }
}
