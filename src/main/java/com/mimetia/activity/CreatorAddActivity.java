/*
 * Adds a creator from a form plus an avatar. A tap on the avatar opens ImageSelectActivity, and a
 * matching result starts CreatorImageTask on a new thread with the returned path. The toolbar's
 * confirm item starts CreatorAddTask on a new thread with this activity, whose public fields hold
 * the form views and avatar data. Request code 6587 and result code 8174 tie the picker round trip
 * together.
 */
package com.mimetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.mimetia.R;

import app.task.CreatorAddTask;
import app.task.CreatorImageTask;

/**
 * Adds a creator: the form of the creator editor plus an avatar picked through the image picker,
 * which CreatorImageTask turns into Base64 WEBP data in avatarBase64.
 */
public class CreatorAddActivity extends AppCompatActivity {
    public AppCompatEditText nameInput, descriptionInput, biliIdInput, bindUserIdInput, qqInput;
    public AppCompatImageView avatarView;
    /** Base64 WEBP data of the picked avatar; null until one is picked. */
    public String avatarBase64;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_creator_add);
        Toolbar toolbar = findViewById(R.id.creator_add_toolbar);
        nameInput = findViewById(R.id.creator_add_name);
        descriptionInput = findViewById(R.id.creator_add_sign);
        biliIdInput = findViewById(R.id.creator_add_bili_id);
        bindUserIdInput = findViewById(R.id.creator_add_bind_user_id);
        qqInput = findViewById(R.id.creator_add_qq);
        avatarView = findViewById(R.id.creator_add_avatar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("添加作者");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The picker gets its title through the 标题名称 extra. 6587 is the request code that
        // onActivityResult matches.
        avatarView.setOnClickListener(v -> {
            Intent intent = new Intent(CreatorAddActivity.this, ImageSelectActivity.class);
            intent.putExtra("标题名称", "头像选择");
            startActivityForResult(intent, 6587);
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 6587 and 8174 counts as a picked image. A cancelled picker or any other
        // request is ignored.
        if (requestCode == 6587 && resultCode == 8174) {
            // The picked file is handed over by its path extra and processed on a new thread
            // rather than on the UI thread.
            new Thread(new CreatorImageTask(this, data.getStringExtra("path"))).start();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value matched in onOptionsItemSelected. SHOW_AS_ACTION_ALWAYS keeps the
        // item in the toolbar rather than in the overflow menu.
        menu.add(0, 1, 1, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Like the creator editor, a name is the only box that must be filled.
                if (nameInput.length() > 0) {
                    new Thread(new CreatorAddTask(this)).start();
                }
                return true;
            // The up arrow enabled in onCreate arrives as android.R.id.home and just closes the
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
