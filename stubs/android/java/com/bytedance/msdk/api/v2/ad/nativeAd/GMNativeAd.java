// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which no registry serves: only the members
// this app calls. Its config loads, and every ad load answers that no ad is available.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.view.View;

/** A loaded native ad; this stand-in never loads one. */
public interface GMNativeAd {
    void setNativeAdListener(GMNativeExpressAdListener listener);

    void render();

    boolean isReady();

    View getExpressView();
}
