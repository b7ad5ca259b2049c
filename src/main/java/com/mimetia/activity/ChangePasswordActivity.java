/*
 * Changes the account password from this screen. The commit button checks only the new password's
 * length, then starts ChangePasswordRunnable on a new thread and hands it this activity. The
 * submitting flag keeps a second tap from starting a second task while one is marked as running.
 * Nothing on this screen clears that flag, so the next commit waits for the started task to reset
 * it. The back button only finishes.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.mimetia.R;

import app.task.ChangePasswordRunnable;

import app.ui.ToastUtil;

/**
 * Change of the account's password with the old one (用户:修改密码); the server's new token is kept.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    public AppCompatEditText oldPasswordInput;
    public AppCompatEditText newPasswordInput;
    /** Set while ChangePasswordRunnable runs; the task clears it. */
    public boolean submitting = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_change_password);
        oldPasswordInput = findViewById(R.id.change_password_old);
        newPasswordInput = findViewById(R.id.change_password_new);
        findViewById(R.id.change_password_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.change_password_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new password of 7 characters shows the toast and starts nothing, while 8
                // passes. The old password's length is not checked here.
                if (newPasswordInput.getText().length() < 8) {
                    ToastUtil.showToast("请输入8位或以上密码");
                    return;
                }
                if (!submitting) {
                    submitting = true;
                    new Thread(new ChangePasswordRunnable(ChangePasswordActivity.this)).start();
                }
            }
        });
    }

}
