// Stand-in for the GDT / Tencent ad SDK (com.qq.e), which no registry serves: only the members
// this app calls. Every ad load answers that no ad is available.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    public static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }
}
