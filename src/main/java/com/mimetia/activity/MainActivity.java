/*
 * Entry screen that gates the app behind privacy consent. A launcher start inside an existing task
 * just closes this screen. If the consent flag is already stored, it opens InitActivity at once
 * and finishes. Otherwise it shows the consent panel with two clickable links. The agree button
 * stores the flag and the agree time before going on to InitActivity, while disagree only closes
 * the screen.
 */
package com.mimetia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.mimetia.R;

import app.ui.LinkClickableSpan;

public class MainActivity extends AppCompatActivity {
    public RelativeLayout privacyPanel;
    public AppCompatTextView disagreeButton;
    public AppCompatTextView agreeButton;
    public AppCompatTextView agreementText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 浅色状态栏（深色图标）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_main);
        // When the app already has a task and this start came from the launcher icon, finishing
        // lets the existing task come to the front instead of stacking a second entry screen.
        if (!isTaskRoot()) {
            Intent intentMain = getIntent();
            String intentAction = intentMain.getAction();
            if (intentMain.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        privacyPanel = findViewById(R.id.privacy_panel);
        agreementText = findViewById(R.id.agreement_text);
        agreeButton = findViewById(R.id.agree_button);
        disagreeButton = findViewById(R.id.disagree_button);
        AppCompatTextView beianText = findViewById(R.id.beian_text);
        // Opens a fixed web page through ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if no app can handle it.
        beianText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse("https://beian.miit.gov.cn/");//设置网址
                intent.setData(contentUrl);
                startActivity(intent);
            }
        });


        // The file and key read here must match the ones the agree button writes below, or consent
        // is asked again on every start.
        SharedPreferences preferences = getSharedPreferences("隐私协议230807", MODE_PRIVATE);

        if (preferences.getBoolean("已同意", false)) {
            privacyPanel.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, InitActivity.class);
            startActivity(intent);
            // Zero animations so the handoff to InitActivity is not seen as a transition.
            overridePendingTransition(0, 0);
            finish();
        } else {
            privacyPanel.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(
                    "以上权限您可随时在系统设置中开启或关闭，我们更新完善了《用户协议》和《隐私政策》，进入app前请仔细阅读，如您不同意该协议，很遗憾我们将无法为您提供服务。"
            );
            // The span offsets index into the text above. 27..33 covers 《用户协议》 and 34..40 covers
            // 《隐私政策》, with the end excluded. Any edit to the sentence needs these offsets
            // recounted.
            spannableString.setSpan(new LinkClickableSpan(){
                @Override
                public void onClick(@NonNull View view) {
                    Context context = MainActivity.this;
                    Intent intent = new Intent();
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("标题名称", "用户协议");
                    intent.putExtra("网页地址", "http://help.app.example/yhxy230816.html");
                    context.startActivity(intent);
                }
            }, 27, 33, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new LinkClickableSpan(){
                @Override
                public void onClick(@NonNull View view) {
                    Context context = MainActivity.this;
                    Intent intent = new Intent();
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("标题名称", "隐私政策");
                    intent.putExtra("网页地址", "http://help.app.example/yszc230816.html");
                    context.startActivity(intent);
                }
            }, 34, 40, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            agreementText.setText(spannableString);
            // Without a LinkMovementMethod the text view would not pass taps to the clickable
            // spans.
            agreementText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
            disagreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining stores nothing, so the panel shows again on the next launch.
                    MainActivity.this.finish();
                }
            });
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    Context context = MainActivity.this;
                    // apply writes to disk in the background, while the in-memory preferences see
                    // true right away.
                    context.getSharedPreferences("隐私协议230807", MODE_PRIVATE).edit().putBoolean("已同意", true).apply();
                    SharedPreferences adPreferences = context.getSharedPreferences("广告", MODE_PRIVATE);
                    // Records the agree moment, in milliseconds since the epoch, in a separate
                    // preferences file.
                    adPreferences.edit().putLong("同意时间", System.currentTimeMillis()).apply();
                    Intent intent = new Intent();
                    intent.setClass(context, InitActivity.class);
                    context.startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }
    }
}
