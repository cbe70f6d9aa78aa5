/*
 * Supplies a tabbed ViewPager with fragments from a list and titles from a parallel array. The
 * page count comes from the titles alone, so the list must hold at least as many fragments as
 * there are titles, in the same order.
 */
package com.norvatec.nutrition.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentPagerAdapter {

    private String[] titlesArray;
    private ArrayList<Fragment> fragsList;

    public MyPagerAdapter(FragmentManager fm, String[] titlesArray, ArrayList<Fragment> fragsList) {
        super(fm);
        this.titlesArray = titlesArray;
        this.fragsList = fragsList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titlesArray[position];
    }

    @Override
    public int getCount() {
        return titlesArray.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragsList.get(position);
    }
}
