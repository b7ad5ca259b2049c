/*
 * Settings screen that edits two stored settings and offers a row that opens a web page in the
 * browser. The minimum wallpaper play duration is kept in seconds in the "壁纸设置" preferences and
 * shown on a seek bar in 10-second steps. Releasing the bar saves the duration, sets a change flag
 * and asks myapp.play_manager to reload its settings. The personalized-ad switch writes straight
 * to the "广告" preferences.
 */
package com.mimetia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.mimetia.R;
import com.mimetia.myapp;

public class SetActivity extends AppCompatActivity {

    public AppCompatImageButton backButton;
    public AppCompatTextView durationText;
    public AppCompatSeekBar durationSeekBar;
    public LinearLayout beianLayout;
    public Switch personalizedAdSwitch;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_set);
        backButton = findViewById(R.id.set_back);
        durationText = findViewById(R.id.duration_text);
        durationSeekBar = findViewById(R.id.duration_seekbar);
        beianLayout = findViewById(R.id.beian_layout);
        personalizedAdSwitch = findViewById(R.id.switch_personalized_ad);
        // Personalized ads default to on when nothing has been saved.
        personalizedAdSwitch.setChecked(getSharedPreferences("广告", Context.MODE_PRIVATE).getBoolean("个性化广告", true));
        durationText.setText(getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getInt("最短播放时长", 60) + "s");
        // Seek bar progress p stands for (p + 1) * 10 seconds, so the default of 60 maps to
        // progress 5. A stored 65 would also land on 5, because of integer division.
        durationSeekBar.setProgress(getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getInt("最短播放时长", 60) / 10 - 1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; nothing is saved until the touch ends.
                durationText.setText((progress + 1) * 10 + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Both writes use commit(), which finishes writing before it returns, so the new
                // duration and the 设置变更 flag are stored before reloadSettings runs. For example,
                // progress 2 is saved as 30.
                getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).edit().putInt("最短播放时长", (durationSeekBar.getProgress() + 1) * 10).commit();
                getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).commit();
                myapp.play_manager.reloadSettings();
            }
        });
        beianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // 设置数据源（网址）
                intent.setData(Uri.parse("https://beian.miit.gov.cn/"));
                startActivity(intent);
            }
        });
        personalizedAdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // apply() writes in the background; nothing here reads the value back right away.
                getSharedPreferences("广告", Context.MODE_PRIVATE).edit().putBoolean("个性化广告", isChecked).apply();

            }
        });
    }
}
