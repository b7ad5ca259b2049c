/*
 * Provides an AnimationListener whose three callbacks do nothing, for callers that must pass a
 * listener but need no animation events.
 */
package com.mimetia.activity;

import android.view.animation.Animation;

/**
 * 空动画监听器
 */
public final class EmptyAnimationListener implements Animation.AnimationListener {
    
    @Override
    public void onAnimationStart(Animation animation) {
        // 空实现
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // 空实现
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
        // 空实现
    }
}
