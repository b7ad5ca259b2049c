// Stand-in for the GDT / Tencent ad SDK (com.qq.e), which no registry serves: only the members
// this app calls. Every ad load answers that no ad is available.
package com.qq.e.ads.nativ;

public final class ADSize {
    public final int width;
    public final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
