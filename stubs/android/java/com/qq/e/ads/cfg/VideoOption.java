// Stand-in for the GDT / Tencent ad SDK (com.qq.e), which no registry serves: only the members
// this app calls. Every ad load answers that no ad is available.
package com.qq.e.ads.cfg;

public final class VideoOption {
    public int autoPlayPolicy;
    public boolean autoPlayMuted;

    public static final class Builder {
        private final VideoOption option = new VideoOption();

        public Builder setAutoPlayPolicy(int policy) {
            option.autoPlayPolicy = policy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            option.autoPlayMuted = muted;
            return this;
        }

        public VideoOption build() {
            return option;
        }
    }
}
