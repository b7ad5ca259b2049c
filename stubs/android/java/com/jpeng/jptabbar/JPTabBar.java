// Stand-in for the JPTabBar library (com.jpeng.jptabbar), which no registry serves: a bottom tab bar
// with only the members this app uses. Fields d, e, f are the titles, normal icons and selected
// icons; b() makes the items g from them; setContainer ties the bar to a ViewPager both ways.
package com.jpeng.jptabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class JPTabBar extends LinearLayout {
    public String[] d;
    public int[] e;
    public int[] f;
    public JPTabItem[] g;
    public ViewPager container;

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Makes one item per title, the first one selected. */
    public void b() {
        removeAllViews();
        g = new JPTabItem[d.length];
        for (int i = 0; i < d.length; i++) {
            final int index = i;
            g[i] = new JPTabItem(getContext());
            g[i].setTitle(d[i]);
            g[i].setNormalIcon(e[i]);
            g[i].setSelectIcon(f[i]);
            g[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (container != null) {
                        container.setCurrentItem(index, false);
                    }
                    select(index);
                }
            });
            addView(g[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(0);
    }

    public void setContainer(ViewPager pager) {
        container = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int index) {
        for (int i = 0; g != null && i < g.length; i++) {
            g[i].setSelected(i == index);
        }
    }
}
