// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which no registry serves: only the members
// this app calls. Its config loads, and every ad load answers that no ad is available.
package com.bytedance.msdk.api.v2.ad.custom.bean;

public class GMCustomServiceConfig {
    public String adnNetworkSlotId;

    public String getADNNetworkSlotId() {
        return adnNetworkSlotId;
    }
}
