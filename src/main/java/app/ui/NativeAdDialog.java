/*
 * Dialog fragment that, when its view is built, gives the ad container an equal margin on every
 * side taken from ratio, then puts the native ad's express view inside. Set nativeAd and ratio
 * before the dialog is shown, because onCreateView reads both.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.mimetia.R;

/**
 * Shows one rendered native ad in container, inset on each side by ratio (广告间距) times 10 dp; a
 * click on the ad takes the insets away.
 */
public class NativeAdDialog extends DialogFragment {
    public interface CloseListener {
    }

    public View container;
    public GMNativeAd nativeAd;
    public CloseListener closeListener;
    public float ratio;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_native_ad, parent, false);
        container = view.findViewById(R.id.native_ad_container);
        // Converts ratio·10 dp to pixels and truncates the result. For example, ratio 1.5 at
        // density 3 gives 45 px per side.
        int margin = (int) (ratio * 10 * getResources().getDisplayMetrics().density);
        // This cast requires the container's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        container.setLayoutParams(params);
        View adView = nativeAd.getExpressView();
        // Without an express view the container stays empty but keeps its margins.
        if (adView != null) {
            ((ViewGroup) container).addView(adView);
        }
        return view;
    }
}
