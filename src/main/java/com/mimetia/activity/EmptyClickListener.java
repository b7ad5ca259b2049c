/*
 * Click listener that does nothing, so any view it is set on consumes its clicks.
 */
package com.mimetia.activity;

import android.view.View;

/**
 * 拦截点击用的监听器
 */
public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // 空实现，拦截所有点击事件
    }
}
