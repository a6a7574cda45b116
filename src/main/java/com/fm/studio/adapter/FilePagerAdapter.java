/*
 * Feeds a fixed list of fragments to a view pager and names each page from titles at the same
 * position, so both must line up index for index.
 */
package com.fm.studio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fm.studio.App;

import java.util.List;

public class FilePagerAdapter extends FragmentPagerAdapter {

    private int[] titles;
    private List<Fragment> fragments;

    public FilePagerAdapter(FragmentManager fm, int[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list reports zero pages in getCount, so the pager does not ask for an item in
        // that case.
        return fragments != null ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments == null? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles hold string resource ids, not text, and are resolved through the application
        // context on each call.
        return titles == null ? null : App.instance.getString(titles[position]);
    }
}
