/*
 * Changes the account's phone number through three buttons, each of which starts its own worker
 * thread with this activity. SendSmsCodeRunnable sends the old-number code,
 * ChangePhoneSendCodeRunnable sends the new-number code, and ChangePhoneRunnable makes the change.
 * Each request has its own boolean guard, set here just before its thread starts, so the three can
 * overlap but none can run twice at once. This screen never clears the guards, so each waits for
 * its task to reset it. disableSendNewCodeButton is public so code outside this class can call it.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.mimetia.R;

import app.task.ChangePhoneRunnable;
import app.task.ChangePhoneSendCodeRunnable;
import app.task.SendSmsCodeRunnable;

import app.ui.ToastUtil;

/**
 * Change of the account's phone: a code to the old number, a code to the new number, then
 * 用户:修改手机号. On success the caller gets result 5687.
 */
public class ChangePhoneActivity extends AppCompatActivity {

    /**
     * Unlike the new-number button, this one runs no input check before its task starts.
     */
    public AppCompatButton sendOldCodeButton;
    /** The "send code to the new number" button. */
    public AppCompatButton sendNewCodeButton;
    public AppCompatEditText newPhoneInput;
    public AppCompatEditText oldCodeInput;
    public AppCompatEditText newCodeInput;
    /** In-flight guards: old-number code, new-number code, the change itself. */
    public boolean sendingOldCode = false;
    public boolean sendingNewCode = false;
    public boolean submitting = false;

    /** Greys out the new-number send button while its countdown runs. */
    public final void disableSendNewCodeButton() {
        // Both steps are needed: the drawable alone would leave the button tappable, and
        // setEnabled(false) alone would keep its active look.
        sendNewCodeButton.setBackground(getDrawable(R.drawable.random_btn_shape));
        sendNewCodeButton.setEnabled(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_change_phone);
        sendOldCodeButton = findViewById(R.id.change_phone_old_send);
        sendNewCodeButton = findViewById(R.id.change_phone_new_send);
        newPhoneInput = findViewById(R.id.change_phone_new_phone);
        oldCodeInput = findViewById(R.id.change_phone_old_code);
        newCodeInput = findViewById(R.id.change_phone_new_code);
        findViewById(R.id.change_phone_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendOldCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the flag is still set does nothing, because only the started task
                // can clear it.
                if (!sendingOldCode) {
                    sendingOldCode = true;
                    new Thread(new SendSmsCodeRunnable(ChangePhoneActivity.this)).start();
                }
            }
        });
        sendNewCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new number must be exactly 11 characters before its code is sent. With 10 or
                // 12 the toast shows and no thread starts.
                if (newPhoneInput.getText().length() != 11) {
                    ToastUtil.showToast("请输入11位手机号");
                    return;
                }
                if (!sendingNewCode) {
                    sendingNewCode = true;
                    new Thread(new ChangePhoneSendCodeRunnable(ChangePhoneActivity.this)).start();
                }
            }
        });
        findViewById(R.id.change_phone_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commit repeats the 11-character check because the number box can still be
                // edited after its code was sent.
                if (newPhoneInput.getText().length() != 11) {
                    ToastUtil.showToast("请输入11位手机号");
                    return;
                }
                // Both codes must be exactly 6 characters. Their contents are not checked on this
                // screen.
                if (oldCodeInput.getText().length() != 6 || newCodeInput.getText().length() != 6) {
                    ToastUtil.showToast("请输入6位验证码");
                    return;
                }
                // The change starts only when no earlier commit is still marked as running.
                if (!submitting) {
                    submitting = true;
                    new Thread(new ChangePhoneRunnable(ChangePhoneActivity.this)).start();
                }
            }
        });
    }

}
