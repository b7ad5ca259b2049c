/*
 * Wraps one express ad view as a custom native ad for the mediation SDK. The view itself is
 * returned as the express view, its validity decides the ready status, and render forwards to it.
 */
package com.gardelia.tools;

import android.view.View;

import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomNativeAd;
import com.qq.e.ads.nativ.NativeExpressADView;

public class GdtNativeExpressAd extends GMCustomNativeAd {
 public NativeExpressADView nativeExpressADView;
    @Override
    public View getExpressView() {
        return nativeExpressADView;
    }


    public GdtNativeExpressAd(NativeExpressADView nativeExpressADView){
        this.nativeExpressADView=nativeExpressADView;
    }
    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        // A null view and a view the network reports as invalid both count as not ready.
        if (nativeExpressADView != null && nativeExpressADView.isValid()) {
            return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }


    @Override
    public void render() {
        // The base class render runs first, then the view's own render, whose outcome arrives
        // through the listener in GdtNativeAdapter.
        super.render();
        nativeExpressADView.render();
    }

}
