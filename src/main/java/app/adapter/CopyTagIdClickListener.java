/*
 * Click handler for the id label in the tag edit dialog. It puts the bound tag's id on the system
 * clipboard as plain text and then shows a success toast.
 */
package app.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import app.ui.ToastUtil;

/**
 * Copies the tag's id; "Name" is only the clip label.
 */
public final class CopyTagIdClickListener implements View.OnClickListener {
    public final TagListAdapter.TagViewHolder holder;

    public CopyTagIdClickListener(TagListAdapter.TagViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        //复制标签id到剪切板
        ClipboardManager clipboard = (ClipboardManager) holder.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads holder.tag when the tap happens, so it copies the id of the tag the row shows at
        // that moment.
        ClipData clip = ClipData.newPlainText("Name", holder.tag.id);
        clipboard.setPrimaryClip(clip);
        ToastUtil.showToast("复制成功");
    }
}
