// Stand-in for the GDT / Tencent ad SDK (com.qq.e), which no registry serves: only the members
// this app calls. Every ad load answers that no ad is available.
package com.qq.e.comm.util;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return message;
    }
}
