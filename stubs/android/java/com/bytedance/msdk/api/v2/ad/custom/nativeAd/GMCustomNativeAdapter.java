// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which no registry serves: only the members
// this app calls. Its config loads, and every ad load answers that no ad is available.
package com.bytedance.msdk.api.v2.ad.custom.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Loads native ads from a custom network and reports them with callLoadSuccess/callLoadFail. */
public abstract class GMCustomNativeAdapter {
    public final List<GMCustomNativeAd> loaded = new ArrayList<>();
    public GMCustomAdError loadError;

    public abstract void load(Context context, GMAdSlotNative slot, GMCustomServiceConfig config);

    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
    }

    public final void callLoadSuccess(List<? extends GMCustomNativeAd> ads) {
        loaded.addAll(ads);
    }

    public final void callLoadFail(GMCustomAdError error) {
        loadError = error;
    }
}
