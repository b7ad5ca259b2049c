// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which no registry serves: only the members
// this app calls. Its config loads, and every ad load answers that no ad is available.
package com.bytedance.msdk.api.v2.ad.custom.nativeAd;

import android.view.View;

import com.bytedance.msdk.api.v2.GMAdConstant;

/** A native ad from a custom network; the call* methods report its events to the mediation. */
public abstract class GMCustomNativeAd {
    public double biddingPrice;
    public int clicks;
    public int shows;
    public boolean rendered;

    public abstract View getExpressView();

    public abstract GMAdConstant.AdIsReadyStatus isReadyStatus();

    public void render() {
    }

    public final void setBiddingPrice(double price) {
        biddingPrice = price;
    }

    public final void callNativeAdClick() {
        clicks++;
    }

    public final void callNativeAdShow() {
        shows++;
    }

    public final void callNativeRenderFail(View view, String message, int code) {
        rendered = false;
    }

    public final void callNativeRenderSuccess(float width, float height) {
        rendered = true;
    }
}
