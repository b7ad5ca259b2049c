/*
 * Logs in with a password for a number passed in the 手机号 extra. Once at least eight characters are
 * typed, the login button starts LoginTask on a new thread with this activity, and the submitting
 * flag keeps it from starting twice. Two links hand the same number to CodeLoginActivity or
 * ForgotPasswordActivity and close this screen. The window draws edge to edge under a transparent
 * status bar, and going back finishes without an animation.
 */
package com.mimetia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.mimetia.R;

import app.task.LoginTask;

import app.ui.ToastUtil;

/**
 * Password login for a registered phone number passed in as "手机号"; links to SMS-code login and
 * to password reset for the same number.
 */
public class LoginActivity extends AppCompatActivity {

    public String phone;
    public AppCompatEditText passwordEdit;
    /** Set while LoginTask runs; the task clears it. */
    public boolean submitting = false;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        submitting = false;
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_login);
        // The extra must be exactly 11 characters, or the screen finishes.
        if (getIntent() == null || getIntent().getStringExtra("手机号") == null || getIntent().getStringExtra("手机号").length() != 11) {
            finish();
        }
        phone = getIntent().getStringExtra("手机号");
        ((AppCompatTextView) findViewById(R.id.login_phone_text)).setText(phone + "");
        passwordEdit = findViewById(R.id.login_password);
        findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seven characters show the toast; eight or more start the login.
                if (passwordEdit.getText().length() < 8) {
                    ToastUtil.showToast("请输入8位或以上密码");
                    return;
                }
                // A tap while a login is still marked as running does nothing, since only the task
                // clears the flag.
                if (submitting == false) {
                    submitting = true;
                    new Thread(new LoginTask(LoginActivity.this)).start();
                }
            }
        });
        findViewById(R.id.code_login_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(CodeLoginActivity.class);
            }
        });
        findViewById(R.id.forgot_password_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ForgotPasswordActivity.class);
            }
        });
    }

    /** Opens the SMS-code login or the reset screen for the same number; they close themselves. */
    public final void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // The number travels in the same 手机号 extra this screen reads, which CodeLoginActivity
        // checks for 11 characters in turn.
        intent.putExtra("手机号", phone);
        startActivity(intent);
        // Finishing after the start means back from the next screen does not return here.
        finish();
    }

}
