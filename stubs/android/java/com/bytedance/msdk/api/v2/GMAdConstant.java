// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which no registry serves: only the members
// this app calls. Its config loads, and every ad load answers that no ad is available.
package com.bytedance.msdk.api.v2;

public final class GMAdConstant {
    public enum AdIsReadyStatus { AD_IS_READY, AD_IS_NOT_READY }
}
