/*
 * Hosts a tab layout and pager under a collapsible app bar, plus a panel that fades in and out on
 * two buttons. Pager swiping is turned off once the app bar is nearly fully collapsed. After
 * wiring the views it starts an IndexTabsLoader on a new thread, passing this fragment.
 */
package app.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.androidkun.xtablayout.XTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.mimetia.R;
import com.mimetia.ui.MyViewPager;
import com.mimetia.ui.bqViewGroup;

public class MainTabFragment extends Fragment {

    public AppBarLayout appBar;
    public AppCompatImageView showButton;
    public AppCompatImageView hideButton;
    public LinearLayout panel;
    public View rootView;
    public XTabLayout tabLayout;
    public MyViewPager viewPager;
    public bqViewGroup overlayGroup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_tab, container, false);

        tabLayout = rootView.findViewById(R.id.main_tab_layout);
        viewPager = rootView.findViewById(R.id.main_view_pager);
        appBar = rootView.findViewById(R.id.adr);

        showButton = rootView.findViewById(R.id.ads);
        hideButton = rootView.findViewById(R.id.adh);
        panel = rootView.findViewById(R.id.adp);
        overlayGroup = rootView.findViewById(R.id.bqg);

        // The panel starts hidden; only showButton makes it visible.
        panel.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Swiping starts enabled; the offset listener below toggles it.
        viewPager.setScrollable(true);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero or negative, so its negation is how far the bar has
                // collapsed. Paging stops past about 91% of the range: a range of 220 gives a
                // threshold of 200, so an offset of -210 disables swiping and -190 enables it.
                if (-verticalOffset > appBarLayout.getTotalScrollRange() / 1.1) {
                    viewPager.setScrollable(false);
                } else {
                    viewPager.setScrollable(true);
                }
            }
        });

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                panel.startAnimation(fadeIn);
                panel.setVisibility(View.VISIBLE);
            }
        });

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                panel.startAnimation(fadeOut);
                panel.setVisibility(View.GONE);
            }
        });

        // A click listener makes the panel clickable, so taps on it are consumed rather than
        // reaching views beneath.
        panel.setOnClickListener(new EmptyClickListener());

        new Thread(new IndexTabsLoader(this)).start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only defers to the base class; visibility does not affect this fragment.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * No-op listener; its only effect is to make the view it is set on clickable.
     */
    public static final class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
