// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which no registry serves: only the members
// this app calls. Its config loads, and every ad load answers that no ad is available.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

public final class GMUnifiedNativeAd {
    public final String adUnitId;

    public GMUnifiedNativeAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        callback.onAdLoadedFail(new AdError(20005, "no ad available for " + adUnitId));
    }
}
