/*
 * Keeps an off-screen WebView for running JavaScript. init must be called first: it creates the
 * view with JavaScript and DOM storage enabled and exposes a Js_runer_interface object to scripts
 * as xm. run executes scripts through javascript: URLs, and release destroys the view. As with any
 * WebView, calls belong on the thread that created it.
 */
package com.gardelia.tools;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Js_runer {
    WebView webView;
    Activity activity;
    public  void init(Activity activity){
        this.activity=activity;
       webView=new WebView(activity);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Js_runer_interface(activity),"xm");
    }

    public void release(){
        webView.destroy();
    }

    public void run(String script){
        webView.loadUrl("javascript:" + script);

    }

    public void run(String script,ValueCallback<String> callback){
        // The script is loaded first; getDeviceId() is then evaluated and its result goes to
        // callback as a JSON-encoded string.
        webView.loadUrl("javascript:" + script);
        String jsString="javascript:getDeviceId()";
        webView.evaluateJavascript(jsString, callback);
    }
}
