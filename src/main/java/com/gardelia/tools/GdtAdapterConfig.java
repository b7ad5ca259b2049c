/*
 * Lets the mediation SDK start an extra ad network. initializeADN starts GDTAdSdk with the app ID
 * from the init config and reports success immediately. The two version getters return fixed
 * strings.
 */
package com.gardelia.tools;

import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;
import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;
import com.qq.e.comm.managers.GDTAdSdk;
import com.mimetia.myapp;

import java.util.Map;

public class GdtAdapterConfig extends GMCustomAdapterConfiguration {

    @Override
    public void initializeADN(Context context, GMCustomInitConfig config, Map<String, Object> extra) {
        // Uses the application context from myapp rather than the context passed in. Success is
        // reported without waiting for any result from the init call.
        GDTAdSdk.init(myapp.getContext(),config.getAppId());
        callInitSuccess();
    }

    @Override
    public String getAdapterSdkVersion() {
        return "1.0.0";
    }


    @Override
    public String getNetworkSdkVersion() {
        return "4.9.0.8";
    }
}
