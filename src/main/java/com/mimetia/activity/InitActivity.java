/*
 * Runs start-up by passing work between worker threads and the UI thread. onCreate hands this
 * activity to ConfigLoadRunnable on a new thread. checkForceUpgrade either shows a blocking
 * upgrade dialog or calls init. init starts DeviceRegisterRunnable when no device id is stored,
 * and otherwise calls enterIndex. checkForceUpgrade, showStatus and enterIndex post their work
 * with runOnUiThread, so they can be called from any thread.
 */
package com.mimetia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.gardelia.tools.installapk;
import com.mimetia.R;

import app.task.ConfigLoadRunnable;
import app.task.DeviceRegisterRunnable;
import app.timeout.FileUtils;

/**
 * Start-up screen: loads the remote config, stops at a forced upgrade, registers the device on its
 * first start, then opens IndexActivity. Its methods are called from worker threads.
 */
public class InitActivity extends AppCompatActivity {
    public AppCompatTextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_init);
        statusText = findViewById(R.id.init_status);
        new Thread(new ConfigLoadRunnable(this)).start();
    }

    /**
     * A build older than forcedVersion gets only the upgrade dialog, which can't be dismissed;
     * any other goes on with init().
     */
    public void checkForceUpgrade(int forcedVersion) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the package lookup fails, versionCode stays 0. That is below any positive
                // forcedVersion, so it leads to the upgrade dialog.
                int versionCode = 0;
                try {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                // An installed 12 against a forced 12 passes on to init. An installed 11 against
                // 12 shows the dialog.
                if (versionCode >= forcedVersion) {
                    init();
                    return;
                }
                // The dialog's title, text and download address come from the 版本 preferences.
                // Missing keys give the text null for the title and message and an empty address.
                SharedPreferences version = getSharedPreferences("版本", Context.MODE_PRIVATE);
                showStatus("请升级到最新版本后使用");
                AlertDialog.Builder builder = new AlertDialog.Builder(InitActivity.this);
                // With cancelable false, the back key and taps outside cannot close the dialog.
                // Its only button starts installapk's download.
                builder.setCancelable(false);
                builder.setTitle(version.getString("标题", "null"));
                builder.setMessage(version.getString("升级内容", "null"));
                builder.setNegativeButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new installapk().downloadApk(InitActivity.this, version.getString("安装包地址", ""));
                    }
                });
                builder.create().show();
            }
        });
    }

    /** Registers the device on its first start; a registered device goes straight in. */
    public void init() {
        // An empty 设备id, including a missing key, takes the registration path. Registration is
        // given FileUtils.randomAlphanumericString(32).
        String deviceId = getSharedPreferences("设备", Context.MODE_PRIVATE).getString("设备id", "");
        if (deviceId.equals("")) {
            new Thread(new DeviceRegisterRunnable(this, FileUtils.randomAlphanumericString(32))).start();
        } else {
            enterIndex();
        }
    }

    public void showStatus(String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The label is made visible on each call, so the first status message also reveals
                // it.
                statusText.setText(status);
                statusText.setVisibility(View.VISIBLE);
            }
        });
    }

    public void enterIndex() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(InitActivity.this, IndexActivity.class);
                // Finishing right after startActivity takes the start-up screen off the back
                // stack. overridePendingTransition(0, 0) suppresses the animation.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
}
