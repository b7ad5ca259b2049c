// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which no registry serves: only the members
// this app calls. Its config loads, and every ad load answers that no ad is available.
package com.bytedance.msdk.api.v2.ad.custom.init;

import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;

import java.util.Map;

/** A custom ad network's set-up; initializeADN reports back with callInitSuccess. */
public abstract class GMCustomAdapterConfiguration {
    public boolean initialized;

    public abstract void initializeADN(Context context, GMCustomInitConfig config, Map<String, Object> extra);

    public abstract String getAdapterSdkVersion();

    public abstract String getNetworkSdkVersion();

    public final void callInitSuccess() {
        initialized = true;
    }
}
