package com.gardelia.tools;

import com.mimetia.myapp;

/** Session id from the handshake reply, and the remote config fetched through ApiClient. */
public final class xmSecurity {
    /** The decrypted handshake reply is the session id sent back in header s. */
    public static String getNetWorkId(String reply) {
        return reply;
    }

    /** Blocking: the remote config reply (groups 广告, 杂项, 版本), or null when it can't be had. */
    public static String getInfo() {
        String response = ApiClient.requestWithRetry(ApiClient.buildBaseRequest(myapp.getContext(), "配置:获取配置").toString());
        if (response == null || response.equals("httpErr")) {
            return null;
        }
        return response;
    }
}
