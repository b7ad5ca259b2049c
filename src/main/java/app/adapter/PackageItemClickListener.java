/*
 * Opens the edit/delete menu for a tapped download-record row. The chosen index goes to
 * PackageMenuClickListener, which reaches the record through this listener's holder.
 */
package app.adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mimetia.R;

public final class PackageItemClickListener implements View.OnClickListener {
    public final PackageAdapter.PackageHolder holder;

    public PackageItemClickListener(PackageAdapter.PackageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(holder.activity, R.style.DialogLightRoundedAnim);
        // Order matters: PackageMenuClickListener treats index 0 as edit ("编辑") and index 1 as
        // delete ("删除").
        String[] items = {"编辑", "删除"};
        builder.setItems(items, new PackageMenuClickListener(PackageItemClickListener.this));
        // Cancelable, so back or an outside tap closes the menu and no action runs.
        builder.setCancelable(true);
        builder.show();
    }
}
