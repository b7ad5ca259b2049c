/*
 * Second step of phone sign-up: it shows the phone number passed in the 手机号 extra, sends a
 * verification code on request, and submits the code with a password. The send-code and sign-up
 * steps run on new threads through SendCodeRunnable and SignUpRunnable, each of which receives
 * this activity. The sendingCode and registering flags stop a second tap from starting a duplicate
 * while one is marked in progress. A shared text watcher colors the register button to show
 * whether the form is ready, and the click handler checks the same rules again before submitting.
 */
package com.mimetia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.mimetia.R;

import app.task.SendCodeRunnable;
import app.task.SignUpRunnable;

import app.ui.ToastUtil;

public class SignActivity extends AppCompatActivity {

    /**
     * Set when a sign-up thread starts; within this class it is only cleared in onCreate.
     */
    public boolean registering = false;

    public AppCompatButton sendCodeButton;

    public AppCompatEditText codeInput;
    public AppCompatEditText passwordInput;
    public AppCompatEditText confirmPasswordInput;
    public AppCompatTextView registerButton;

    /**
     * Guards the send-code step the same way registering guards sign-up.
     */
    public boolean sendingCode = false;
    public String phone;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
        // Finishing with a zero transition suppresses the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Both flags are reset before anything else, so a new instance never starts out blocked.
        registering = false;
        sendingCode = false;
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_sign);
        // The phone number must be an 11-character string; a missing intent or extra, or any other
        // length, finishes the activity.
        if(getIntent()==null||getIntent().getStringExtra("手机号")==null||getIntent().getStringExtra("手机号").length()!=11){
            finish();
        }
        phone = getIntent().getStringExtra("手机号");
        ((AppCompatTextView) findViewById(R.id.sms_phone)).setText(phone + "");
        sendCodeButton = findViewById(R.id.send_code_button);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendingCode == false) {
                    sendingCode = true;
                    new Thread(new SendCodeRunnable(SignActivity.this)).start();
                }
            }
        });
        //返回
        AppCompatImageView backIcon = findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //获取输入框
        codeInput = findViewById(R.id.code);
        passwordInput = findViewById(R.id.input_password);
        confirmPasswordInput = findViewById(R.id.confirm_input_password);
        registerButton = findViewById(R.id.sign_up_button);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The form is ready only when the code has exactly 6 characters, the password has
                // at least 8, and the confirmation matches; for example, a 7-character password
                // keeps the grey background. Only the background changes, so the button stays
                // clickable either way.
                if (codeInput.getText().length() == 6 && passwordInput.getText().length() >= 8 && confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
                    registerButton.setBackgroundResource(R.drawable.theme);
                } else {
                    registerButton.setBackgroundResource(R.drawable.grey);
                }
            }
        };
        codeInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: code length, then password
                // length, then the match. A short code is therefore reported even when the
                // passwords also differ.
                if (codeInput.getText().length() != 6) {
                    ToastUtil.showToast("请输入6位验证码");
                    return;
                }
                if (passwordInput.getText().length() < 8) {
                    ToastUtil.showToast("请输入8位或以上密码");
                    return;
                }
                if (passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    if (registering == false) {
                        registering = true;
                        new Thread(new SignUpRunnable(SignActivity.this)).start();
                    }
                } else {
                    ToastUtil.showToast("两次输入密码不一致");
                    return;
                }
            }
        });
    }

}
