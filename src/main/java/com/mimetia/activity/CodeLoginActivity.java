/*
 * Logs in with an SMS code for a number handed over in the 手机号 extra. The send button starts
 * SendLoginCodeRunnable and the login button starts CodeLoginRunnable, each on a new thread with
 * this activity. Each button has its own flag, so neither request can start twice while it is
 * marked as running. The window is drawn edge to edge under a transparent status bar. Leaving by
 * the back key or the back arrow finishes without a transition animation.
 */
package com.mimetia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.mimetia.R;

import app.task.CodeLoginRunnable;
import app.task.SendLoginCodeRunnable;

import app.ui.ToastUtil;

/**
 * SMS-code login for the phone number passed in as "手机号": send a code, then log in with it.
 */
public class CodeLoginActivity extends AppCompatActivity {

    public String phone;
    public AppCompatEditText codeInput;
    public AppCompatButton sendCodeButton;
    /** In-flight guards, cleared by SendLoginCodeRunnable and CodeLoginRunnable. */
    public boolean sendingCode = false;
    public boolean submitting = false;

    @Override
    public final void onBackPressed() {
        // The back arrow routes here too. The screen is finished, and overridePendingTransition(0,
        // 0) makes it vanish with no exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        sendingCode = false;
        submitting = false;
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // setStatusBarColor take effect. LAYOUT_FULLSCREEN then lets the layout extend under the
        // transparent bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_code_login);
        // The screen needs an extra of exactly 11 characters. A 10-character value, or none, makes
        // it finish.
        if (getIntent() == null || getIntent().getStringExtra("手机号") == null || getIntent().getStringExtra("手机号").length() != 11) {
            finish();
        }
        phone = getIntent().getStringExtra("手机号");
        ((AppCompatTextView) findViewById(R.id.code_login_phone)).setText(phone + "");
        codeInput = findViewById(R.id.code_login_code);
        sendCodeButton = findViewById(R.id.code_login_send);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a send is still marked as running does nothing; this screen never
                // resets the flag itself.
                if (sendingCode == false) {
                    sendingCode = true;
                    new Thread(new SendLoginCodeRunnable(CodeLoginActivity.this)).start();
                }
            }
        });
        findViewById(R.id.code_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.code_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly six characters are required. This screen does not make the send step
                // come first.
                if (codeInput.getText().length() != 6) {
                    ToastUtil.showToast("请输入6位验证码");
                    return;
                }
                if (submitting == false) {
                    submitting = true;
                    new Thread(new CodeLoginRunnable(CodeLoginActivity.this)).start();
                }
            }
        });
    }

}
