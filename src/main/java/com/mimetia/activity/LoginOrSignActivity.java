/*
 * Starts sign-in by checking the typed phone number. The next button requires exactly 11
 * characters, then starts PhoneCheckTask on a new thread with this activity. The submitting flag
 * lets only one check run at a time. logoView is held in a public field so that task can reach it.
 * The back button finishes, and the window draws edge to edge under a transparent status bar.
 */
package com.mimetia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.mimetia.R;

import app.task.PhoneCheckTask;

import app.ui.ToastUtil;

/**
 * Phone entry: asks the server whether the number is registered (PhoneCheckTask), which then
 * opens LoginActivity or SignActivity with "手机号".
 */
public class LoginOrSignActivity extends AppCompatActivity {

    public AppCompatEditText phoneEdit;
    /** Shared element "xm_logo" of the transition to the next screen. */
    public View logoView;
    /** Set while PhoneCheckTask runs; the task clears it. */
    public boolean submitting = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        submitting = false;
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_login_or_sign);
        phoneEdit = findViewById(R.id.login_phone);
        logoView = findViewById(R.id.xm_logo);
        findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.login_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 10 or 12 characters the toast shows and nothing is sent. Only the length is
                // checked here.
                if (phoneEdit.getText().length() != 11) {
                    ToastUtil.showToast("请输入11位手机号");
                    return;
                }
                // This screen never resets the flag, so a later tap waits for PhoneCheckTask to
                // clear it.
                if (submitting == false) {
                    submitting = true;
                    new Thread(new PhoneCheckTask(LoginOrSignActivity.this)).start();
                }
            }
        });
    }

}
