/*
 * Click handler for the add-package dialog's confirm button. When all three fields are non-empty,
 * it starts a background thread running the add request.
 */
package app.task;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.mimetia.activity.ManageApkActivity;

/**
 * 点击新增安装包的确认按钮 创建新增线程
 */
public final class ManageApkAddClickListener implements View.OnClickListener {

    public final ManageApkActivity activity;
    public final AppCompatEditText nameEdit;
    public final AppCompatEditText md5Edit;
    public final AppCompatEditText sizeEdit;

    public ManageApkAddClickListener(ManageApkActivity activity, AppCompatEditText nameEdit, AppCompatEditText md5Edit, AppCompatEditText sizeEdit) {
        this.activity = activity;
        this.nameEdit = nameEdit;
        this.md5Edit = md5Edit;
        this.sizeEdit = sizeEdit;
    }

    @Override
    public final void onClick(View view) {
        //判定是否都输入完毕
        if (nameEdit.length() >= 1 && md5Edit.length() >= 1 && sizeEdit.length() >= 1) {
            // Text is read on the UI thread and passed as plain strings, so the worker thread
            // never touches the views.
            final String name = nameEdit.getText().toString();
            final String md5 = md5Edit.getText().toString();
            final String size = sizeEdit.getText().toString();

            // Each click with all fields filled starts its own thread. An empty field makes the
            // click do nothing, with no message.
            new Thread(new ManageApkAddTask(activity, name, md5, size)).start();

        }
    }
}
