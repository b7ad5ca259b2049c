/*
 * Full-screen page viewer. It shows the "标题名称" extra as the title and loads the "网页地址" extra in a
 * WebView with JavaScript on, text zoom fixed at 100 percent and caching off. Before loading, it
 * checks the active network; with no usable connection it shows an indefinite "加载失败" snackbar
 * instead of loading.
 */
package com.mimetia.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.mimetia.R;

public class WebViewActivity extends AppCompatActivity {
	public AppCompatImageButton backButton;
	public AppCompatTextView titleText;
	public WebView webView;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_webview);
		
		backButton = findViewById(R.id.webview_back_button);
		titleText = findViewById(R.id.webview_title_text);
		webView = findViewById(R.id.webview_web_view);
		
		titleText.setText(getIntent().getStringExtra("标题名称"));
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextZoom(100);
		// DefaultWebViewClient returns false for every URL, so links followed in the page stay in
		// this WebView.
		webView.setWebViewClient(new DefaultWebViewClient());
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// state is 2 for Wi-Fi, 1 for mobile and 0 otherwise. Only zero versus non-zero matters
		// below, so a connected network of another type, such as Ethernet, is treated as offline.
		int state;
		if (info!=null && info.isConnected()) {
			String typeName = info.getTypeName();
			if (typeName.equalsIgnoreCase("WIFI")) {
				state = 2;
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				state = 1;
			} else {
				state = 0;
			}
		} else {
			state = 0;
		}
		if (state == 0){
			Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), "加载失败", Snackbar.LENGTH_INDEFINITE);
			snackbar.getView().setBackgroundColor(0xff00ceff);
			snackbar.show();
		} else {
			webView.loadUrl(getIntent().getStringExtra("网页地址"));
		}
	}
	
}
