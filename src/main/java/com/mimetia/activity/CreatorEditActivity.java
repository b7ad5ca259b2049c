/*
 * Edits one creator's profile, identified by an author id taken from the launching intent.
 * Background tasks load the profile, save it, upload a new avatar, or switch the account between
 * banned and restored. Each task is a Runnable given this activity and run on a new thread.
 * onCreate starts the load task last, after the views, listeners and loading dialog exist. Avatar
 * changes go through ImageSelectActivity and come back through onActivityResult, and saving is
 * triggered from a toolbar menu item.
 */
package com.mimetia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.mimetia.R;

import app.task.CreatorAvatarUploadTask;
import app.task.CreatorBanTask;
import app.task.CreatorEditLoadTask;
import app.task.CreatorEditSaveTask;
import app.task.CreatorRestoreTask;

import app.ui.LoadingDialog;

public class CreatorEditActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public AppCompatTextView authorIdText;
    public AppCompatImageView avatarView;
    public AppCompatEditText nameEdit;
    public AppCompatEditText introEdit;
    public AppCompatEditText biliIdEdit;
    public AppCompatEditText bindUserIdEdit;
    public AppCompatEditText qqEdit;
    public AppCompatTextView statusText;
    public AppCompatButton actionButton;

    /**
     * Selects what the action button confirms: 1 bans and 0 restores; any other value shows no
     * message and the confirm does nothing.
     */
    public int state=1;//1注销/0恢复
    public LoadingDialog loadingDialog;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 6587/8174 is handled: 6587 is the request code the avatar click uses, and
        // 8174 is the result code that must come back with a "path" extra.
        if (requestCode == 6587 && resultCode == 8174) {
            String imagePath = data.getStringExtra("path");
            // The dialog is shown before the upload thread starts, so it covers the whole upload;
            // it is created in onCreate, which runs before any result can arrive.
            loadingDialog.setMessage("头像修改中");
            loadingDialog.show();
            new Thread(new CreatorAvatarUploadTask(CreatorEditActivity.this,imagePath)).start();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_creator_edit);
        if (getIntent().getStringExtra("作者id") == null){
            finish();
        }
        toolbar = findViewById(R.id.toolbar);
        authorIdText = findViewById(R.id.id_text);
        nameEdit = findViewById(R.id.name);
        introEdit = findViewById(R.id.intro);
        biliIdEdit = findViewById(R.id.email);
        bindUserIdEdit = findViewById(R.id.phone);
        statusText = findViewById(R.id.status_text);
        actionButton = findViewById(R.id.action_button);
        avatarView = findViewById(R.id.avatar);
        qqEdit = findViewById(R.id.new_password);//QQ
        toolbar.setTitle("作者编辑");
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("作者编辑");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        authorIdText.setText(getIntent().getStringExtra("作者id"));

        //头像
        avatarView.setOnClickListener(v -> {
            Intent intent = new Intent(CreatorEditActivity.this, ImageSelectActivity.class);
            intent.putExtra("标题名称", "头像选择");
            startActivityForResult(intent,6587);
        });

        //按钮
        actionButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(CreatorEditActivity.this);
            if(state==1){
                builder.setMessage("确定注销吗？");
            }else if(state==0){
                builder.setMessage("确定恢复吗？");
            }
            // The confirm action sits on the negative button, and it is the dialog's only button,
            // so closing the dialog any other way starts nothing.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(state==1){
                        // state is read again when confirm is tapped, so its value at that moment
                        // picks the task, not its value when the dialog opened.
                        new Thread(new CreatorBanTask(CreatorEditActivity.this)).start();
                    }else if(state==0){
                        new Thread(new CreatorRestoreTask(CreatorEditActivity.this)).start();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        });

        loadingDialog = new LoadingDialog(CreatorEditActivity.this);

        //加载信息
        new Thread(new CreatorEditLoadTask(CreatorEditActivity.this)).start();
    }

    //菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one onOptionsItemSelected treats as save; SHOW_AS_ACTION_ALWAYS keeps
        // it in the toolbar rather than the overflow menu.
        menu.add(0, 1, 1, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    //菜单选项被点击
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                // Save starts only when the name field is non-empty;
                // otherwise the tap does nothing.
                if (nameEdit.length() > 0){
                    new Thread(new CreatorEditSaveTask(CreatorEditActivity.this)).start();
                }
                break;
            }
            // android.R.id.home is the up arrow enabled in onCreate, so it closes the screen like
            // back.
            case android.R.id.home:{
                finish();
                break;
            }
            default :{
                // Unknown ids go to the superclass and its result is returned; handled ids break
                // out to return true.
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }
}
