/*
 * Serves fragments and page titles to a pager from two parallel lists given at construction. Index
 * n gives both the title and the fragment.
 */
package com.norvatec.nutrition.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 页面适配器
 */
class MyPagerAdapter extends FragmentPagerAdapter { 
	
	  private ArrayList<Fragment> fragsList;  
	public MyPagerAdapter(FragmentManager fm, String[] titlesArray,ArrayList<Fragment> fragsList) {
        super(fm);
        this.titlesArray = titlesArray;
        this.fragsList = fragsList;
      
    }
	  
	private String[] titlesArray;
	  @Override
	public CharSequence getPageTitle(int position) {  
	    return titlesArray[position];  
	  
	  }  
	  @Override
	public int getCount() {  
	   // The page count comes from the titles array, so fragsList must hold at least as many
	   // fragments as there are titles, or getItem goes out of range.
	   return titlesArray.length;  
	  }  
	  @Override
	public Fragment getItem(int position) {  
	   return fragsList.get(position);  
	  
	  }  
}
