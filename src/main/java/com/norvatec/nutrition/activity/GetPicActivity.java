/*
 * Loads every image path from the phone's media store once, in onCreate, into the grid's adapter,
 * and shows the empty label instead when there is none. The adapter's click listener hands the
 * chosen path back through the shared static state in Bimp rather than through an Intent.
 */
package com.norvatec.nutrition.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.util.Bimp;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

/**
 * 相册选择: the pictures of the phone's media store, newest first. Tapping one puts its path into
 * Bimp.drr, sets Bimp.act_bool to false and closes with RESULT_OK; the opener reads the choice
 * from Bimp.
 */
public class GetPicActivity extends BaseActivity {

	@InjectView(click = "toBack", id = R.id.image_grid_back_tv)
	View image_grid_back_tv;
	@InjectView(id = R.id.image_grid_empty_tv)
	TextView image_grid_empty_tv;
	@InjectView(id = R.id.image_grid_gv)
	GridView image_grid_gv;

	BeanAdapter<String> imageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		imageAdapter = new BeanAdapter<String>(this, R.layout.item_image_grid) {
			@Override
			public void bindView(View itemV, int position, String path) {
				ViewUtil.bindView(itemV.findViewById(R.id.image_grid_item_iv), "file://" + path);
			}
		};
		imageAdapter.setOnInViewClickListener(R.id.image_grid_item_iv, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values) {
				// Clearing first leaves the tapped path as the only entry, replacing any earlier
				// pick.
				Bimp.drr.clear();
				Bimp.drr.add((String) values);
				Bimp.act_bool = false;
				setResult(RESULT_OK);
				finish();
			}
		});
		// Only the DATA column (the file path) is asked for, so index 0 below reads it.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		// A null cursor adds nothing, so the empty label is shown.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				imageAdapter.add(cursor.getString(0));
			}
			cursor.close();
		}
		// The label shows only when no path was added.
		image_grid_empty_tv.setVisibility(imageAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		image_grid_gv.setAdapter(imageAdapter);
	}

	public void toBack(View v) {
		finish();
	}
}
