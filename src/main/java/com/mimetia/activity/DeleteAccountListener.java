/*
 * On click, shows a dialog explaining that account deletion is requested by SMS; its single button
 * passes control to DeleteAccountSmsListener, which opens the SMS composer.
 */
package com.mimetia.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DeleteAccountListener implements View.OnClickListener {
    public final UserInfoActivity activity;
    public DeleteAccountListener(UserInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage("您可使用您的注册手机号编辑短信【账号注销+账号id】发送到个人信息保护联系手机号：13000000000，我们将在5个工作日内人工核实后，对您的账号进行注销并对您的个人信息进行删除。");
        // This listener is passed in so the SMS step can reach the activity through its activity
        // field.
        alertDialog.setNegativeButton("我知道啦，去发送",new DeleteAccountSmsListener(this));
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
