/*
 * Lets a user write a reply to a topic, with emoticons and an optional single picture, and send it
 * to the server. Five emoticon grids in a ViewPager append image spans whose text is the emoticon
 * name. The camera or GetPicActivity supplies a picture, which is recompressed and whose path is
 * kept as the tag of image_select_ok. toPublish reads that tag to choose between a file upload and
 * a plain request. Picture state is shared through Bimp's static lists and flags and the static
 * cameraFilepath, and onDestroy and a sent plain reply reset Bimp.
 */
package com.norvatec.nutrition.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.Bimp;
import com.norvatec.nutrition.util.Expressions;
import com.norvatec.nutrition.util.FileUtils;
import com.norvatec.nutrition.util.ImageUtils;
import com.norvatec.nutrition.util.PhotoUtils;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.CirclePageIndicator;
import com.norvatec.nutrition.view.KeyboardListenEdittext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;

/**
 * 帖子回复页面
 */
public class ReplyPublishedActivity extends BaseActivity {
	@InjectView(id = R.id.operation_rl)
	private RelativeLayout bface_lay;
	@InjectView(id = R.id.viewpager)
	private ViewPager viewPager;
	@Inject
	NutritionPerference perference;
	@Inject
	IDialog dialoger;
	@InjectView(id = R.id.face_pages_indicator)
	private CirclePageIndicator face_pages_indicator;
	@InjectView(id = R.id.face_pager_indicator_ll)
	private View face_pager_indicator_ll;
	@InjectView(id = R.id.titlebarTitleTv)
	private TextView titlebarTitleTv;
	@InjectView(click = "toBack", id = R.id.titlebarBackbtnIv)
	private View titlebarBackbtnIv;
	@InjectView(click = "toPublish", id = R.id.publish_ib)
	private ImageButton publish_ib;
	@InjectView(click = "toInput", id = R.id.image_input_ib)
	private ImageButton image_input_ib;
	@InjectView(click = "toInput", id = R.id.face_input_ib)
	private ImageButton face_input_ib;
	@InjectView(click = "toInput", id = R.id.image_select_ok)
	private ImageView image_select_ok;
	@InjectView(click = "toInput", id = R.id.image_del_iv)
	private ImageView image_del_iv;
	@InjectView(click = "toInput", id = R.id.content_et)
	private KeyboardListenEdittext content_et;
	@InjectView(click = "toInput", id = R.id.topic_title_et)
	private EditText topic_title_et;
	@InjectView(id = R.id.image_select)
	private LinearLayout image_select;
	@InjectExtra(name = "topicId")
	String topicId;
	@InjectExtra(name = "specialId")
	String specialId;
	/**
	 * Path of the last camera shot, then of its recompressed copy; being static, it is shared by
	 * every instance of this activity in the process.
	 */
	private static String cameraFilepath;
	private Context mCon;
	/**
	 * True while content_et reports the soft keyboard as shown; toInput uses it to choose how to
	 * hide the keyboard.
	 */
	private Boolean isfocus = false;
	private Boolean biaoqingstate = false;
	private ArrayList<GridView> grids;
	private GridView gView1, gView2, gView3, gView4, gView5;
	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		titlebarTitleTv.setText("帖子回复");
		// Replies carry no title, so the title field of the shared layout is hidden.
		topic_title_et.setVisibility(View.GONE);
		mCon = this;
		content_et.setOnKeyboardStateChangedListener(new KeyboardListenEdittext.MOnKeyboardStateChangedListener() {

			@Override
			public void onKeyboardStateChanged(int state) {
				// -3: keyboard shown, -2: keyboard hidden
				switch (state) {
				case -3:
					isfocus = true;
					break;
				case -2:
					isfocus = false;
					break;
				default:
					break;
				}
			}
		});
		initViewPager();
		face_pages_indicator.setViewPager(viewPager);
	}

	/**
	 * Each page shows expressionImgList entries from its start index up to, but not including, its
	 * end index. The fifth page runs to the list size. Pages one to four read fixed indices, so
	 * the list must hold at least 100 entries.
	 */
	private void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.face_grid, null);
		refreshViewPaper(0, 25, gView1);
		grids.add(gView1);
		gView2 = (GridView) inflater.inflate(R.layout.face_grid, null);
		refreshViewPaper(25, 50, gView2);
		grids.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.face_grid, null);
		refreshViewPaper(50, 75, gView3);
		grids.add(gView3);
		gView4 = (GridView) inflater.inflate(R.layout.face_grid, null);
		refreshViewPaper(75, 100, gView4);
		grids.add(gView4);
		gView5 = (GridView) inflater.inflate(R.layout.face_grid, null);
		// The last page takes every entry from index 100 on; with exactly 100 entries it is an
		// empty grid.
		refreshViewPaper(100, Expressions.expressionImgList.size(), gView5);
		grids.add(gView5);

		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the grid view itself, so an identity comparison is
				// enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			// Pages live in grids for the activity's lifetime; removing one only detaches it, so
			// instantiateItem can add the same view again later.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
	}

	/**
	 * Builds one grid for entries indexStart up to indexEnd. The click position is local to the
	 * grid, so indexStart + position maps it back: position 2 on the page starting at 25 is entry
	 * 27.
	 */
	private void refreshViewPaper(final int indexStart, final int indexEnd, GridView gridView) {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = indexStart; i < indexEnd; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", Expressions.expressionImgList.get(i));
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this.mCon, listItems, R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gridView.setAdapter(simpleAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(ReplyPublishedActivity.this.getResources(), Expressions.expressionImgList.get(indexStart + position));
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Matrix matrix = new Matrix();
				// Scales the emoticon to 45 percent in both directions, so 100 by 100 pixels
				// becomes 45 by 45.
				matrix.postScale(0.45f, 0.45f);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
				// The span covers the whole emoticon name, so the editor shows the picture while
				// getText().toString() in toPublish yields the name text that is sent.
				SpannableString spannableString = new SpannableString(Expressions.expressionImgNameList.get(indexStart + position).substring(0,
						Expressions.expressionImgNameList.get(indexStart + position).length()));
				spannableString.setSpan(imageSpan, 0, Expressions.expressionImgNameList.get(indexStart + position).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content_et.append(spannableString);
			}
		});
	}

	/**
	 * Click handler for several views: it switches between the emoticon pager and the picture
	 * area, manages the keyboard, and opens or removes the picture.
	 */
	public void toInput(View v) {
		switch (v.getId()) {
		case R.id.topic_title_et:
			break;
		case R.id.content_et:
			content_et.setFocusable(true);
			content_et.setFocusableInTouchMode(true);
			content_et.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) content_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(content_et, 0);
			break;
		case R.id.face_input_ib:
			viewPager.setVisibility(View.VISIBLE);
			face_pager_indicator_ll.setVisibility(View.VISIBLE);
			image_select.setVisibility(View.GONE);
			biaoqingstate = true;
			// With the keyboard up, toggleSoftInput hides it; otherwise hideSoftInputFromWindow is
			// called with the clicked view's window token.
			if (isfocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			break;
		case R.id.image_input_ib:

			viewPager.setVisibility(View.GONE);
			image_select.setVisibility(View.VISIBLE);
			face_pager_indicator_ll.setVisibility(View.GONE);
			biaoqingstate = false;
			if (isfocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			break;
		case R.id.image_select_ok:
			// The constructor shows the chooser at once, anchored to the picture area.
			new PopupWindows(this, image_select);
			break;
		case R.id.image_del_iv:
			// A non-empty tag means a recompressed picture is attached, so the tag and all Bimp
			// state are cleared. Otherwise the raw camera file is deleted if a path is known.
			if (image_select_ok.getTag() != null && !StringUtils.isEmpty(image_select_ok.getTag().toString())) {
				image_select_ok.setTag(null);
				Bimp.bmp.clear();
				Bimp.drr.clear();
				Bimp.max = 0;
				Bimp.act_bool = true;
			} else {
				if (!StringUtils.isEmpty(cameraFilepath)) {
					FileUtils.deleteFile(cameraFilepath);
				}
			}
			// In both cases the delete icon is hidden and the add placeholder restored.
			image_del_iv.setVisibility(View.INVISIBLE);
			image_select_ok.setImageResource(R.drawable.apk_sent_add_up);
			break;
		}

	}

	public void toPublish(View view) {
		// Emoticon spans contribute their names to this string.
		String content = content_et.getText().toString();
		if (content.length() == 0) {
			dialoger.showToastShort(this, "请输入回复内容");
			content_et.requestFocus();
		} else {
			DhNet net = new DhNet(API.URL_REPLY_PUBLISH);
			// groupId is the value stored in the preferences at registration.
			net.addParam("groupId", perference.groupId);
			net.addParam("content", content);
			net.addParam("topicId", topicId);
			net.addParam("specialId", specialId);
			// With a picture attached, the reply goes out as an upload of the file under
			// "fileName"; without one, as a request shown in a dialog.
			if (image_select_ok.getTag() != null && !StringUtils.isEmpty(image_select_ok.getTag().toString())) {
				File sourceFile = new File(image_select_ok.getTag().toString());
				net.upload("fileName", sourceFile, new NetTask(ReplyPublishedActivity.this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						// The upload callback carries an "uploading" flag; the screen closes only
						// when it is false, and onDestroy then resets Bimp.
						if (response.isSuccess()) {
							Boolean uploading = (Boolean) response.getBundle("uploading");
							if (!uploading) {
								dialoger.showToastShort(ReplyPublishedActivity.this.getActivity(), response.msg);
								ReplyPublishedActivity.this.exit();
							}
						}
					}
				});
			} else {
				net.doGetInDialog(new NetTask(ReplyPublishedActivity.this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						// A refused reply keeps the screen and its text, with the server's message.
						if (!response.isSuccess()) {
							dialoger.showToastShort(ReplyPublishedActivity.this.getActivity(), response.msg);
							return;
						}
						// A successful plain reply clears the shared picture state before closing.
						Bimp.bmp.clear();
						Bimp.drr.clear();
						Bimp.max = 0;
						Bimp.act_bool = true;
						image_select_ok.setTag(null);
						image_select_ok.setImageBitmap(null);
						dialoger.showToastShort(ReplyPublishedActivity.this.getActivity(), response.msg);
						ReplyPublishedActivity.this.exit();
					}

					@Override
					public void onErray(Response response) {
						super.onErray(response);
						dialoger.showToastShort(ReplyPublishedActivity.this.getActivity(), "网络访问错误！");
					}
				});
			}
		}
	}

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Names the capture file by the current time in milliseconds under ImageUtils' camera
		// directory. The camera writes to it through EXTRA_OUTPUT, so onActivityResult reads this
		// path rather than the result Intent.
		cameraFilepath = ImageUtils.getCamerPath() + String.valueOf(System.currentTimeMillis()) + ".jpg";
		File file = new File(cameraFilepath);
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Full-screen chooser for camera, gallery or cancel; constructing it shows it at the bottom of
	 * parent.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.dialog_image_select_pop, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A background drawable is set so the focusable popup closes on outside touches and
			// the back key.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photoBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			photoBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Bimp's lists are emptied before GetPicActivity starts, so onResume only sees
					// paths picked there.
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Intent intent = new Intent(ReplyPublishedActivity.this, GetPicActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Only a successful capture with a recorded path is handled; a cancelled camera leaves
			// the current picture as it was.
			if (resultCode == RESULT_OK && !StringUtils.isEmpty(cameraFilepath)) {
				try {
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
					Bimp.act_bool = true;
					// The shot is decoded with 320 by 320 passed to PhotoUtils.createBitmap and
					// saved again; cameraFilepath and the tag then hold the returned path, which
					// toPublish uploads.
					Bitmap bitmap = PhotoUtils.createBitmap(cameraFilepath, 320, 320);
					cameraFilepath = PhotoUtils.savePhotoToSDCard(bitmap);
					image_select_ok.setImageBitmap(null);
					image_select_ok.setTag(cameraFilepath);
					Bitmap camerabitmap = Bimp.revitionImageSize(cameraFilepath);
					image_select_ok.setImageBitmap(camerabitmap);
					image_del_iv.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					dialoger.showToastShort(this, "图片设置失败");
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A gallery pick is applied only while Bimp.act_bool is false and Bimp.drr is not empty,
		// and only its first path is used.
		if (!Bimp.act_bool) {
			if (Bimp.drr.size() > 0) {
				try {
					// The gallery picture replaces any camera shot, so the camera path is dropped.
					cameraFilepath = null;
					image_select_ok.setImageBitmap(null);
					Bitmap bitmap = PhotoUtils.createBitmap(Bimp.drr.get(0), 320, 320);
					String selectFilepath = PhotoUtils.savePhotoToSDCard(bitmap);
					image_select_ok.setTag(selectFilepath);
					Bitmap camerabitmap = Bimp.revitionImageSize(selectFilepath);
					image_select_ok.setImageBitmap(camerabitmap);
					image_del_iv.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					dialoger.showToastShort(this, "图片设置失败");
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Bimp is static, so it is reset here to keep the next screen from starting with this
		// one's picture.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.act_bool = true;
		image_select_ok.setImageBitmap(null);
		super.onDestroy();
	}

	/**
	 * Lets the anonymous NetTask callbacks pass this activity to dialoger.
	 */
	private BaseActivity getActivity() {
		return this;
	}

	private void exit() {
		finish();
	}

	public void toBack(View view) {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
