/*
 * Supplies one home-page banner page by inflating a fixed layout; it loads no data and keeps no
 * state.
 */
package com.norvatec.nutrition.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvatec.nutrition.R;

/**
 * 首页banner
 */
public class AdsFragment extends Fragment {

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater layoutInfalter, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops the root's layout parameters, which is the lint
        // warning suppressed above.
        return layoutInfalter.inflate(R.layout.activity_home_viewpage_item, null);
    }
}
