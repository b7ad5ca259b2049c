/*
 * Privacy config for the mediation SDK that answers false to phone state, location and
 * installed-app-list access.
 */
package com.gardelia.tools;

import com.bytedance.msdk.api.v2.GMPrivacyConfig;

/**
 * 实现 GMPrivacyConfig 类
 */
public final class PrivacyConfigImpl extends GMPrivacyConfig {

    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }

    @Override
    public boolean isCanUseLocation() {
        return false;
    }

    @Override
    public boolean appList() {
        return false;
    }
}
