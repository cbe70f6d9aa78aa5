/*
 * Shows the user's favourites as a two-page swipe screen with a tab strip above it. onCreate
 * injects the annotated views and creates one recipe fragment and one package fragment. It hands
 * those fragments and the two tab titles to MyPagerAdapter, then attaches the pager to the tab
 * strip. The adapter pairs titles and fragments by index, so mTabs and fragsList must keep the
 * same length and order.
 */
package com.norvatec.nutrition.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.fragment.CollectionPackageFragment;
import com.norvatec.nutrition.fragment.CollectionRecipeFragment;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.view.PagerSlidingTabStrip;

import java.util.ArrayList;

import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectView;

/**
 *
 * 我的收藏夹：包括套餐和菜谱收藏
 *
 *
 */
public class CollectionActivity extends FragmentActivity {

    @InjectView(id = R.id.titlebarTitleTv)
    TextView titlebarTitleTv;

    @InjectView(id = R.id.collection_tabStrip)
    PagerSlidingTabStrip collection_tabStrip;

    @InjectView(id = R.id.collection_mPager)
    CustomViewPager collection_mPager;
    /**
     * 返回按钮
     */
    @InjectView(id = R.id.titlebarBackbtnIv, click = "toBack")
    ImageView titlebarBackIv;
    private MyPagerAdapter mFAdapter;
    private ArrayList<Fragment> fragsList;

    private String mTabs[]={"菜谱", "套餐"};

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_collection);

        // Runs after setContentView and before any annotated field is read; every use of the
        // injected views comes after this call.
        InjectUtil.inject(this);
        titlebarTitleTv.setText("收藏夹");

        fragsList = new ArrayList<Fragment>();
        // The order here must match mTabs: index 0 is the recipe fragment under the first title,
        // and index 1 is the package fragment under the second.
        fragsList.add(new CollectionRecipeFragment());
        fragsList.add(new CollectionPackageFragment());

        mFAdapter = new MyPagerAdapter(getSupportFragmentManager(), mTabs, fragsList);
        collection_mPager.setAdapter(mFAdapter);
        // The tab strip is attached only after the pager has its adapter, so the strip can read
        // the page count and titles from it.
        collection_tabStrip.setViewPager(collection_mPager);
    }

    /**
     * Named in the back button's click attribute; it closes this screen.
     */
    public void toBack(View view) {
        finish();
    }

    /**
     * Serves pages by position from two parallel collections, titlesArray and fragsList.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private String[] titlesArray ;
        private ArrayList<Fragment> fragsList;

        public MyPagerAdapter(FragmentManager fm, String[] titlesArray,  ArrayList<Fragment> fragsList) {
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
            // The page count comes from the titles, not the fragments; a title without a matching
            // fragment would make getItem throw IndexOutOfBoundsException.
            return titlesArray.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the same instance made in onCreate each time; FragmentPagerAdapter asks for
            // it only when the fragment manager does not already hold that page.
            return fragsList.get(position);
        }
    }
}
