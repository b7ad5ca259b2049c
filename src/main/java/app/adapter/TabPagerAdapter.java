/*
 * Backs a view pager with fragments and tab titles kept in two parallel lists, so page i shows
 * fragments[i] with the title titles[i].
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public final ArrayList<String> titles = new ArrayList();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Adds to both lists together to keep their indices aligned. It calls no notifyDataSetChanged,
     * so a pager already showing this adapter learns of new pages only when notified elsewhere.
     */
    public final void addFragment(Fragment fragment, String str) {
        this.fragments.add(fragment);
        this.titles.add(str);
    }


    public int getCount() {
        return this.fragments.size();
    }


    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }


    public CharSequence getPageTitle(int i) {
        return this.titles.get(i);
    }
}
