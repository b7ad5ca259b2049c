/*
 * Resets the password for a phone number passed in the intent. The user requests a code, enters it
 * with the new password twice, and submits. Sending the code and submitting each run as a
 * background task given this activity, with a boolean flag that blocks repeats while set. A
 * TextWatcher shared by the three fields switches the submit button's background when all checks
 * pass, and the click handler repeats the same checks before submitting.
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

import app.task.ResetPasswordTask;
import app.task.SendVerificationCodeTask;

import app.ui.ToastUtil;

public class ForgotPasswordActivity extends AppCompatActivity {
    public String phone;
    public AppCompatButton sendCodeButton;
    public AppCompatEditText codeEdit,newPasswordEdit,confirm_password;
    public AppCompatTextView commit;
    /**
     * Each is set true before its task starts; while it is true, taps on that button start
     * nothing.
     */
    public boolean submitting=false,sending=false;//请求中

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        submitting=false;
        sending=false;
        super.onCreate(bundle);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The layout extends under the status bar, which is made transparent below, and the status
        // bar icons are drawn dark.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_reset);
        //判断手机号是否被输入
        if(getIntent()==null || getIntent().getStringExtra("手机号")==null || getIntent().getStringExtra("手机号").length()!=11){
            this.finish();
        }
        //设置手机号文本
        phone =  getIntent().getStringExtra("手机号");
        AppCompatTextView phone_text = findViewById(R.id.phone_text);
        // Appending "" turns a null phone into the text "null" rather than passing null.
        phone_text.setText(phone + "");
        //发送验证码按钮
        sendCodeButton = findViewById(R.id.code_button);
        sendCodeButton.setOnClickListener(v -> {
            if (!sending) {
                sending = true;
                new Thread(new SendVerificationCodeTask(ForgotPasswordActivity.this)).start();
            }
        });
        //返回按钮
        AppCompatImageView back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(v -> {
            onBackPressed();
        });
        //信息编辑框
        codeEdit = findViewById(R.id.code);
        newPasswordEdit = findViewById(R.id.new_password);
        confirm_password = findViewById(R.id.confirm_password);
        commit = findViewById(R.id.commit);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            //文本改变了
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            //文本改变完了
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit in any of the three fields. Example: code "123456",
                // password "abcd1234" and confirm "abcd1234" give the active background, and
                // deleting one confirm character switches it back.
                if(codeEdit.getText().length()==6 && newPasswordEdit.getText().length() >= 8 && confirm_password.getText().toString().equals(newPasswordEdit.getText().toString())){
                    commit.setBackgroundResource(R.drawable.rounded_16_color_7dafb4df);
                }else{
                    commit.setBackgroundResource(R.drawable.rounded_16_color_7dafb4);
                }
            }
        };
        codeEdit.addTextChangedListener(watcher);
        newPasswordEdit.addTextChangedListener(watcher);
        confirm_password.addTextChangedListener(watcher);
        //提交按钮
        commit.setOnClickListener(v -> {
            // The checks run in order and only the first failure is shown: a 5-digit code with
            // mismatched passwords reports only the code.
            if (codeEdit.getText().length() !=6 ) {
                ToastUtil.showToast("请输入6位验证码");
                return;
            }else if(newPasswordEdit.getText().length() < 8){
                ToastUtil.showToast("请输入8位或以上密码");
                return;
            }else if(!newPasswordEdit.getText().toString().equals(confirm_password.getText().toString())){
                ToastUtil.showToast("两次输入密码不一致");
                return;
            }
            // Validation runs before this guard, so an invalid tap still shows its toast while a
            // submit is running.
            if (!submitting) {
                submitting = true;
                new Thread(new ResetPasswordTask(ForgotPasswordActivity.this)).start();
            }
        });
    }
}
