package com.gardelia.tools;

import android.app.Activity;

/**
 * The object that Js_runer hands to its page as "xm". It holds the activity the runner was
 * started from.
 */
public class Js_runer_interface {
    public final Activity activity;

    public Js_runer_interface(Activity activity) {
        this.activity = activity;
    }
}
