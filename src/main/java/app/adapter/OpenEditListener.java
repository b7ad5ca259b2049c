/*
 * Opens the edit screen for the record last bound to a CoverAdapter row, passing that record's id
 * as the "壁纸id" extra.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.GardeLiaEditActivity;

public final class OpenEditListener implements View.OnClickListener {
    public final CoverAdapter.CoverHolder holder;

    public OpenEditListener(CoverAdapter.CoverHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(holder.activity, GardeLiaEditActivity.class);
        intent.putExtra("壁纸id", holder.item.id);
        this.holder.activity.startActivity(intent);
    }
}
