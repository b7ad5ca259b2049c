/*
 * Opens the device SMS composer addressed to the same number shown in the deletion dialog,
 * prefilled with the deletion request text followed by the user's id.
 */
package com.mimetia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class DeleteAccountSmsListener implements DialogInterface.OnClickListener {
    public final DeleteAccountListener deleteAccountListener;

    public DeleteAccountSmsListener(DeleteAccountListener deleteAccountListener) {
        this.deleteAccountListener = deleteAccountListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("smsto:13000000000");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The id is read from the "用户" preferences; when no id is stored, the body ends right
        // after the plus sign.
        intent.putExtra("sms_body", "账号注销+" + deleteAccountListener.activity.getSharedPreferences("用户", Context.MODE_PRIVATE).getString("id", ""));
        deleteAccountListener.activity.startActivity(intent);
    }
}
