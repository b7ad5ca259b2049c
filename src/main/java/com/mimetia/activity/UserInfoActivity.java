/*
 * Account screen that shows the avatar, name and phone number saved in the "用户" preferences and
 * opens an editor for each. Avatar and phone changes go through other activities started for a
 * result and come back in onActivityResult; the avatar upload then runs on a new thread behind
 * loadingDialog. Name editing uses an inline dialog, while password editing and account deletion
 * hand off to their own screen and listener. Logout clears the preferences and sends the local
 * "用户信息刷新" broadcast before finishing.
 */
package com.mimetia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mimetia.R;

import app.task.AvatarUploadTask;
import app.task.CounterTextWatcher;
import app.task.ChangeUsernameClickListener;

import app.ui.LoadingDialog;

public class UserInfoActivity extends AppCompatActivity {

    public AppCompatImageButton backButton;
    public RelativeLayout logoutLayout;
    public RelativeLayout avatarLayout;
    public RelativeLayout nameLayout;
    public RelativeLayout phoneLayout;
    public RelativeLayout passwordLayout;
    public RelativeLayout deleteAccountLayout;
    public AppCompatImageView avatarImage;
    public AppCompatTextView nameText;
    public AppCompatTextView phoneText;

    /**
     * Created at the end of onCreate and shown from onActivityResult while an avatar uploads.
     */
    public LoadingDialog loadingDialog;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match; the chosen image's path is then
        // read from the path extra.
        if (requestCode==0x19bb&& resultCode==0x1FEE) {
            String imagePath = data.getStringExtra("path");
            //上传头像
            loadingDialog.setMessage("头像修改中");
            loadingDialog.show();
            new Thread(new AvatarUploadTask(UserInfoActivity.this,imagePath)).start();
        }
        // After a phone change, the new number is read back from the preferences rather than from
        // the result intent.
        if(requestCode==0x05c3 && resultCode==0x1637){
            //更换了手机号码
            //刷新数据
            SharedPreferences sharedPreferences = getSharedPreferences("用户", Context.MODE_PRIVATE);
            phoneText.setText(sharedPreferences.getString("phone", ""));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //浅色状态栏字体
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_user_info);
        backButton = findViewById(R.id.user_info_back);
        logoutLayout = findViewById(R.id.logout_layout);
        avatarLayout = findViewById(R.id.avatar);
        nameLayout = findViewById(R.id.name);
        phoneLayout = findViewById(R.id.phone);
        passwordLayout = findViewById(R.id.change_password);
        avatarImage = findViewById(R.id.avatar_img);
        nameText = findViewById(R.id.name_text);
        phoneText = findViewById(R.id.phone_text);
        deleteAccountLayout = findViewById(R.id.delete_account);
        //头像
        SharedPreferences sharedPreferences = getSharedPreferences("用户", Context.MODE_PRIVATE);
        // "noface.webp" is both the default and the no-avatar marker, and either way a local
        // placeholder is shown; any other value is appended to the avatar base address and loaded
        // remotely. Both paths are circle-cropped.
        if(sharedPreferences.getString("face","noface.webp").equals("noface.webp")){
            Glide.with(this).load(R.drawable.normal_shape).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarImage);
        }else{
            Glide.with(this).load("http://avatars.example/face/" + sharedPreferences.getString("face", "noface.webp")).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarImage);
        }
        // Name and phone fall back to empty text when nothing is saved.
        nameText.setText(sharedPreferences.getString("name", ""));
        phoneText.setText(sharedPreferences.getString("phone", ""));
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //退出登录
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除数据
                getSharedPreferences("用户",Context.MODE_PRIVATE).edit().clear().apply();
                //发送广播
                Intent intent = new Intent();
                // 设置意图动作
                intent.setAction("用户信息刷新");
                // Sent after the preferences are cleared, so receivers such as TagInfoActivity's
                // see the logged-out state; that receiver only marks a reload for its next resume.
                LocalBroadcastManager.getInstance(UserInfoActivity.this).sendBroadcast(intent);
                finish();
            }
        });
        //修改头像
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title extra labels the picker, and its result comes back under request
                // 0x19bb.
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, ImageSelectActivity.class);
                intent.putExtra("标题名称", "头像选择");
                //类型不一样返回值不一样
                startActivityForResult(intent,0x19bb);
            }
        });
        //修改用户名
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示对话框，用户输入用户名
                Dialog changeDialog = new Dialog(UserInfoActivity.this,R.style.ChangeDialogStyle);
                // Keeps the soft keyboard shown while the dialog is up.
                changeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                changeDialog.setContentView(R.layout.activity_change);
                ((TextView)changeDialog.findViewById(R.id.change_title)).setText("用户名修改");
                AppCompatEditText input = changeDialog.findViewById(R.id.change_input);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setSingleLine(true);
                TextView messageText = changeDialog.findViewById(R.id.change_button);
                // change_button is the dialog's message line (change_cancel is its 确定 button): it
                // starts hidden, the watcher hides it on each edit and the click listener shows
                // the empty-name message in it.
                messageText.setVisibility(View.GONE);
                TextView counterText = changeDialog.findViewById(R.id.change_error);
                //输入框设置
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                // Input is capped at 8 characters by the filter above. The watcher is attached
                // before the preset name is filled in, so it also runs for that text and the
                // counter starts from the current name.
                input.addTextChangedListener(new CounterTextWatcher(counterText,messageText));
                //填入预设内容
                input.setText(getSharedPreferences("用户",Context.MODE_PRIVATE).getString("name",""));
                // Places the cursor after the preset name.
                input.setSelection(input.getText().length());
                //修改按钮
                ((Button) changeDialog.findViewById(R.id.change_cancel)).setOnClickListener(new ChangeUsernameClickListener(UserInfoActivity.this,input,changeDialog,messageText));
                // ChangeUsernameClickListener was attached to change_cancel with the input, the
                // dialog and the message view; showing the dialog comes last, after it is fully
                // set up.
                changeDialog.show();
            }
        });
        //修改手机号
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with request 0x05c3, which onActivityResult pairs with its result code
                // to refresh the phone number.
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, ChangePhoneActivity.class);
                //类型不一样返回值不一样
                startActivityForResult(intent,0x05c3);
            }
        });
        //修改密码
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Changing the password needs no result, so this is a plain startActivity.
                intent.setClass(UserInfoActivity.this,ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        //注销
        deleteAccountLayout.setOnClickListener(new DeleteAccountListener(UserInfoActivity.this));
        // Account deletion goes through DeleteAccountListener's dialog and then its SMS step. The
        // loading dialog is built last because only onActivityResult uses it.
        loadingDialog = new LoadingDialog(this);
    }
}
