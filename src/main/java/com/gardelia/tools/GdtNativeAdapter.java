/*
 * Bridges one NativeExpressAD ad into the mediation SDK as a custom native adapter. load requests
 * one ad using the slot's width. The loaded view is wrapped in GdtNativeExpressAd, given its eCPM
 * as the bidding price, and reported through callLoadSuccess. Later click, exposure and render
 * events are forwarded to that first wrapped ad, and receiveBidResult passes win or loss notices
 * back to its view. loadedAds is the state shared by all of these: onADLoaded fills it and every
 * other callback reads it.
 */
package com.gardelia.tools;

import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomNativeAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GdtNativeAdapter extends GMCustomNativeAdapter {
    NativeExpressAD nativeExpressAD;

    /**
     * Converts pixels to dp, rounding to nearest. Example: 540px at density 3.0 is 180 + 0.5 =
     * 180.5, truncated to 180.
     */
    public static int px2dp(Context ctx, float pxValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    @Override
    public void load(Context context, GMAdSlotNative adSlot, final GMCustomServiceConfig serviceConfig) {
        // Each load builds a fresh NativeExpressAD, and results reach the mediation SDK only
        // through this listener.
        nativeExpressAD = new NativeExpressAD(context,new ADSize(adSlot.getWidth(),-2), serviceConfig.getADNNetworkSlotId(), new NativeExpressAD.NativeExpressADListener() {

            public void onADLoaded(List<NativeExpressADView> list) {

                // A new list replaces earlier results, so later callbacks act on the newest ad.
                // Only the first view is wrapped, matching loadAD(1).
                loadedAds=new ArrayList<>();
                GdtNativeExpressAd ad=new GdtNativeExpressAd(list.get(0));


                // A non-positive eCPM is reported as 0; for example, -1 becomes 0 while 350 stays
                // 350.
                double price = list.get(0).getECPM();
                if (price > 0) {
                    ad.setBiddingPrice(price);
                } else {
                    ad.setBiddingPrice(0);
                }
                loadedAds.add(ad);
                    callLoadSuccess(loadedAds);
            }


            public void onADClicked(NativeExpressADView adView) {
                // This and the other event callbacks require onADLoaded to have run first;
                // otherwise loadedAds is null and they throw.
                loadedAds.get(0).callNativeAdClick();
            }


            @Override
            public void onRenderFail(NativeExpressADView adView) {
                loadedAds.get(0).callNativeRenderFail(adView,"xkad广点通渲染失败",0);
            }

            public void onNoAD(AdError error) {
                // The network's error code and message are passed through unchanged.
                GMCustomAdError adError = new GMCustomAdError(error.getErrorCode(),error.getErrorMsg());
                callLoadFail(adError);
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                loadedAds.get(0).callNativeAdShow();
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {

            }



            public void onRenderSuccess(NativeExpressADView adView) {
                loadedAds.get(0).callNativeRenderSuccess(adView.getWidth(), adView.getHeight());
            }
        });
        VideoOption videoOption = new VideoOption.Builder().setAutoPlayPolicy(1)
                .setAutoPlayMuted(true).build();
        // Video options are set after the listener and before loadAD, so they apply to this
        // request.
        nativeExpressAD.setVideoOption(videoOption);

        // Requests exactly one ad, so onADLoaded reads only the first view.
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extraInfo) {
        super.receiveBidResult(win, winnerPrice, loseReason, extraInfo);
        if (win) {
            loadedAds.get(0).nativeExpressADView.sendWinNotification((int) winnerPrice);
        } else {
            loadedAds.get(0).nativeExpressADView.sendLossNotification((int) winnerPrice, 1, "2");
        }
    }


    /**
     * Null until the first onADLoaded; after that it always holds the single wrapped ad.
     */
    List<GdtNativeExpressAd> loadedAds;
}
