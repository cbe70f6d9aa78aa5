package com.norvatec.nutrition.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The recipe and package pages: one page per fragment, without titles.
 */
public class RecipeViewpagerAdapter extends FragmentAdapter {

	public RecipeViewpagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
