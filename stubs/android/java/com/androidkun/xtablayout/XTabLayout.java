/*
 * Stand-in for the androidkun XTabLayout library (com.androidkun.xtablayout.XTabLayout), which no
 * registry serves: it hands everything on to Material's TabLayout.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class XTabLayout extends TabLayout {
    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
