// Stand-in for the JPTabBar library's tab item (see JPTabBar): an icon over a title, showing the
// selected icon and colour while selected.
package com.jpeng.jptabbar;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JPTabItem extends LinearLayout {
    private final ImageView icon;
    private final TextView title;
    private int normalIcon;
    private int selectIcon;

    public JPTabItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setTextSize(11);
        title.setGravity(Gravity.CENTER);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(icon, new LayoutParams(size, size));
        addView(title);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setNormalIcon(int resId) {
        normalIcon = resId;
        setSelected(isSelected());
    }

    public void setSelectIcon(int resId) {
        selectIcon = resId;
        setSelected(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setImageResource(selected ? selectIcon : normalIcon);
        // Both colours are fixed here, whereas the library takes the normal and selected colours
        // from the tab bar's attributes.
        title.setTextColor(selected ? 0xff00a6e6 : 0xff777777);
    }
}
