// Stand-in for the GDT / Tencent ad SDK (com.qq.e), which no registry serves: only the members
// this app calls. Every ad load answers that no ad is available.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.List;

public final class NativeExpressAD {
    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onADClicked(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onNoAD(AdError error);

        void onADExposure(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);
    }

    public final String posId;
    public final NativeExpressADListener listener;
    public VideoOption videoOption;

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void loadAD(int count) {
        listener.onNoAD(new AdError(5004, "no ad available for " + posId));
    }
}
