/*
 * Shows the static share-center layout. onCreateView only inflates it with a null parent, so the
 * root's layout_ attributes are ignored, and there is no other logic.
 */
package com.norvatec.nutrition.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvatec.nutrition.R;

public class ShareCenterFragment extends Fragment {
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.sharecenter_fragment, null);
	}
	
	
	/**
	 * Returns this fragment instance itself.
	 */
	private ShareCenterFragment getFragmentObject() {
		return ShareCenterFragment.this ;
	}
}
