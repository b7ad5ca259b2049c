/*
 * Runs JavaScript typed by the user. onCreate initialises one Js_runer with this activity. Each
 * tap on the run button sends the code box's current text to it, and the result it reports is
 * written into the text view. onDestroy releases the runer before the activity is torn down. The
 * toolbar's up arrow just closes the screen.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.gardelia.tools.Js_runer;
import com.mimetia.R;

/**
 * Admin screen that runs a piece of JavaScript through Js_runer and shows what the page's
 * getDeviceId() returns afterwards.
 */
public class JSTestActivity extends AppCompatActivity {
    public final Js_runer runer = new Js_runer();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_js_test);
        setSupportActionBar((Toolbar) findViewById(R.id.js_test_toolbar));
        getSupportActionBar().setTitle("JS测试");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppCompatEditText codeInput = findViewById(R.id.js_test_code);
        AppCompatTextView resultText = findViewById(R.id.js_test_result);
        // init runs before the click listener is attached, so no run can reach the runer before it
        // is set up.
        runer.init(this);
        ((AppCompatButton) findViewById(R.id.js_test_run)).setOnClickListener(
                v -> runer.run(codeInput.getText().toString(), resultText::setText));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onDestroy() {
        // Release happens before super.onDestroy, while the activity is still intact.
        runer.release();
        super.onDestroy();
    }
}
