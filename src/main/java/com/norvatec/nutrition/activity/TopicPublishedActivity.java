/*
 * Lets the user write and publish a topic with a title, body text, inline expression images and at
 * most one photo. onCreate builds a five-page expression picker whose cells append image spans to
 * the body, and toInput switches the bottom panel between the picker, the photo area and the
 * keyboard. A photo comes either from the camera through onActivityResult or from GetPicActivity
 * through the shared Bimp state read in onResume; either way its saved path is kept as the tag of
 * image_select_ok. toPublish checks the title and then the body, and sends them with classId and
 * specialId, uploading the tagged file when one is set.
 */
package com.norvatec.nutrition.activity;

import android.app.Activity;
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
import android.text.SpannableString;
import android.text.Spanned;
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

public class TopicPublishedActivity extends BaseActivity {
	// 拍照功能
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Static, so one path is shared by every instance of the screen. photo sets it before the
	 * camera starts, onActivityResult replaces it with the path of the re-saved copy, and onResume
	 * nulls it when a gallery image takes over.
	 */
	private static String cameraFilepath;

	/**
	 * Both extras are only forwarded as request parameters in toPublish.
	 */
	@InjectExtra(name = "classId")
	String classId;
	@InjectExtra(name = "specialId")
	String specialId;

	// 键盘是否弹起
	private Boolean isfocus = false;
	// 判断是否点击了表情按钮
	// true为点击了表情按钮，false为没有点击
	private Boolean biaoqingstate = false;
	@InjectView(id = R.id.titlebarTitleTv)
	private TextView titlebarTitleTv;
	/**
	 * 内容输入框
	 */
	@InjectView(id = R.id.operation_rl)
	private RelativeLayout bface_lay;
	/**
	 * The click attribute names toInput as handler, but toInput has no case for this id, so a tap
	 * on the title falls to default and changes nothing.
	 */
	@InjectView(click = "toInput", id = R.id.topic_title_et)
	private EditText topic_title_et;
	@InjectView(click = "toInput", id = R.id.content_et)
	private KeyboardListenEdittext content_et;
	@InjectView(id = R.id.face_input_ib, click = "toInput")
	private ImageButton face_input_ib;
	@InjectView(id = R.id.image_input_ib, click = "toInput")
	private ImageButton image_input_ib;
	@InjectView(id = R.id.publish_ib, click = "toPublish")
	private ImageButton publish_ib;
	@InjectView(id = R.id.titlebarBackbtnIv, click = "toBack")
	private View titlebarBackbtnIv;
	@Inject
	NutritionPerference perference;
	@Inject
	IDialog dialoger;

	/**
	 * 表情
	 */
	// 表情选择下面的小圆点
	@InjectView(id = R.id.face_pager_indicator_ll)
	private View face_pager_indicator_ll;
	@InjectView(id = R.id.face_pages_indicator)
	private CirclePageIndicator face_pages_indicator;
	@InjectView(id = R.id.viewpager)
	private ViewPager viewPager;
	/**
	 * Backing list of the pager adapter; a page position indexes it directly, so list order is
	 * page order.
	 */
	private ArrayList<GridView> grids;
	private GridView gView1, gView2, gView3, gView4, gView5;
	private Context mCon;

	/**
	 * 照片
	 */
	@InjectView(id = R.id.image_select)
	private LinearLayout image_select;
	/**
	 * Its tag holds the path of the chosen photo, or null. toPublish uploads that file when the
	 * tag is set, and the delete button checks it to decide what to reset.
	 */
	@InjectView(click = "toInput", id = R.id.image_select_ok)
	private ImageView image_select_ok;
	@InjectView(click = "toInput", id = R.id.image_del_iv)
	private ImageView image_del_iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		overridePendingTransition(R.anim.slide_left_in,
				android.R.anim.slide_out_right);
		titlebarTitleTv.setText("帖子发布");
		// Must be set before initViewPager, because refreshViewPaper hands it to each
		// SimpleAdapter and the cell click handlers build ImageSpans with it.
		mCon = this;

		// 监听键盘弹起
		content_et
				.setOnKeyboardStateChangedListener(new KeyboardListenEdittext.MOnKeyboardStateChangedListener() {
					// The listener only records keyboard state in isfocus; toInput reads it to
					// choose between toggling and hiding the soft keyboard.
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						// 键盘被弹起
						case -3:
							isfocus = true;
							break;
						// 键盘被收起
						case -2:
							isfocus = false;
							break;
						}
					}
				});

		initViewPager();

		// Bound after initViewPager so the indicator sees an adapter that already has its pages.
		face_pages_indicator.setViewPager(viewPager);
	}

	/**
	 * 表情
	 */
	private void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// 把每一页pagerviewer Item布局文件用LayoutInflater找出来，再给GridView设置好Adapter，
		// 最后就是把gridView添加到PagerAdapter的数据源grids里面，PagerAdapter初始化完成，再给ViewPager设置适配器。
		grids = new ArrayList<GridView>();

		// Each of the first four pages holds 25 entries: 0-24, 25-49, 50-74 and 75-99. The fifth
		// takes everything from 100 to the end of the list, and gets no cells if the list has no
		// more than 100 entries.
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
		refreshViewPaper(100, Expressions.expressionImgList.size(), gView5);
		grids.add(gView5);

		// Pages are the prebuilt grids, added on instantiate and removed on destroy, so the same
		// GridView objects come back when a page returns. isViewFromObject can compare by identity
		// because instantiateItem returns the view itself.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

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
	 * Fills one page with expression entries from indexStart up to but not including indexEnd. For
	 * example, (25, 50) gives 25 cells, entries 25 to 49.
	 */
	private void refreshViewPaper(final int indexStart, int indexEnd,
			GridView gridView) {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = indexStart; i < indexEnd; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", Expressions.expressionImgList.get(i));
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gridView.setAdapter(simpleAdapter);

		// position counts from the start of this page, so indexStart+position recovers the entry
		// in the whole list; on the page starting at 25, the fourth cell (position 3) is entry 28.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(getResources(),
						Expressions.expressionImgList.get(indexStart+position)); // 这里是根据每个图片的位置进行读取
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// The 0.45 scale applies to both sides, so a 100x100 image becomes 45x45 before it
				// is placed in the text.
				Matrix matrix = new Matrix();
				// 缩放比例
				matrix.postScale(0.45f, 0.45f);
				// 产生新的缩略图片
				Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);
				ImageSpan imageSpan = new ImageSpan(mCon, resizedBitmap);
				// The span covers the whole expression name, so the field shows the image while
				// getText().toString() in toPublish still yields the name text.
				SpannableString spannableString = new SpannableString(
						Expressions.expressionImgNameList.get(indexStart+position).substring(0, 
								Expressions.expressionImgNameList.get(indexStart+position).length()));
				spannableString.setSpan(imageSpan, 0,
						Expressions.expressionImgNameList.get(indexStart+position).length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 编辑框设置数据
				content_et.append(spannableString);
			}
		});
	}

	/**
	 * 输入类型
	 * 
	 * @param v
	 */
	public void toInput(View v) {
		// Dispatches every click wired to toInput by the id of the tapped view.
		switch (v.getId()) {
		// 点击输入框
		case R.id.content_et:
			// 输入框获得焦点
			content_et.setFocusable(true);
			// 输入框内容可编辑
			content_et.setFocusableInTouchMode(true);
			// 获取输入框焦点
			content_et.requestFocus();

			InputMethodManager inputManager = (InputMethodManager) content_et
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// 弹出软键盘
			inputManager.showSoftInput(content_et, 0);
			break;
		// 点击表情选择按钮
		case R.id.face_input_ib:
			viewPager.setVisibility(View.VISIBLE);
			face_pager_indicator_ll.setVisibility(View.VISIBLE);
			image_select.setVisibility(View.GONE);
			biaoqingstate = true;
			// When the keyboard is up, toggleSoftInput closes it; otherwise
			// hideSoftInputFromWindow is called with the tapped view's window token.
			if (isfocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			break;
		// 点击照片选择按钮
		case R.id.image_input_ib:
			viewPager.setVisibility(View.GONE);
			face_pager_indicator_ll.setVisibility(View.GONE);
			image_select.setVisibility(View.VISIBLE);
			biaoqingstate = false;
			if (isfocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			break;
		case R.id.image_select_ok:
			// The popup shows itself from its constructor, anchored to the photo area.
			new PopupWindows(this, image_select);
			break;
		case R.id.image_del_iv:
			// With a chosen photo, the path is dropped and the shared Bimp state is reset;
			// act_bool becomes true, so onResume will not load the gallery pick again. Without a
			// tagged photo, only a leftover camera file at cameraFilepath is deleted.
			if (image_select_ok.getTag() != null
					&& !StringUtils.isEmpty(image_select_ok.getTag().toString())) {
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
			image_del_iv.setVisibility(View.INVISIBLE);
			image_select_ok.setImageResource(R.drawable.apk_sent_add_up);
			break;
		default:
			break;
		}
	}

	/**
	 * 发布
	 */
	public void toPublish(View view) {
		// The title is checked before the body. An empty one shows a toast and focuses its field,
		// and nothing is sent.
		String title = topic_title_et.getText().toString();
		if (title.length() == 0) {
			dialoger.showToastShort(this, "请输入标题");
			topic_title_et.requestFocus();
		} else {
			String content = content_et.getText().toString();
			if (content.length() == 0) {
				dialoger.showToastShort(this, "请输入发布内容");
				content_et.requestFocus();
			} else {
				// Each request carries the group id from preferences, plus the title, the body,
				// classId and specialId.
				DhNet net = new DhNet(API.URL_TOPIC_PUBLISH);
				net.addParam("groupId", perference.groupId);
				net.addParam("title", title);
				net.addParam("content", content);
				net.addParam("classId", classId);
				net.addParam("specialId", specialId);
				// A non-empty tag means a photo was chosen, so the request goes through upload
				// with the file under fileName; otherwise a plain GET is made inside a dialog.
				if (image_select_ok.getTag() != null
						&& !StringUtils.isEmpty(image_select_ok.getTag()
								.toString())) {
					File uploadFile = new File(image_select_ok.getTag()
							.toString());
					net.upload("fileName", uploadFile, new NetTask(
							getActivity()) {

						@Override
						public void doInUI(Response response, Integer transfer) {
							// The screen closes only after a successful response whose uploading
							// flag is false.
							if (response.isSuccess()) {
								Boolean uploading = (Boolean) response
										.getBundle("uploading");
								if (!uploading) {
									dialoger.showToastShort(getActivity(),
											response.msg);
									exit();
								}
							}
						}
					});
				} else {
					net.doGetInDialog(new NetTask(getActivity()) {

						@Override
						public void onErray(Response response) {
							super.onErray(response);
							dialoger.showToastShort(getActivity(), "网络访问错误！");
						}

						@Override
						public void doInUI(Response response, Integer transfer) {
							// A refused post keeps the screen and its draft, with the server's message.
							if (!response.isSuccess()) {
								dialoger.showToastShort(getActivity(), response.msg);
								return;
							}
							// Shared photo state is reset before leaving, so the next screen that
							// reads Bimp does not see this post's selection.
							Bimp.bmp.clear();
							Bimp.drr.clear();
							Bimp.max = 0;
							Bimp.act_bool = true;
							image_select_ok.setTag(null);
							image_select_ok.setImageBitmap(null);
							dialoger.showToastShort(getActivity(),
									response.msg);
							exit();
						}
					});
				}
			}
		}

	}

	/**
	 * 从相机获取图片
	 */
	public void photo() {
		// The camera writes straight to a new file named by the current time in milliseconds under
		// ImageUtils.getCamerPath(), so each shot gets its own path.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		cameraFilepath = ImageUtils.getCamerPath() + System.currentTimeMillis()
				+ ".jpg";
		File file = new File(cameraFilepath);
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Acts only on a successful capture with a known path.
			if (resultCode == Activity.RESULT_OK
					&& !StringUtils.isEmpty(cameraFilepath)) {
				try {
					// Resetting Bimp first sets act_bool to true, so the onResume that follows
					// this callback does not replace the camera photo with an older gallery pick.
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
					Bimp.act_bool = true;

					// The capture goes through PhotoUtils.createBitmap with 320 and 320 and is
					// saved again by savePhotoToSDCard. The returned path replaces cameraFilepath
					// and becomes the tag that toPublish uploads.
					Bitmap bitmap = PhotoUtils.createBitmap(cameraFilepath,
							320, 320);
					cameraFilepath = PhotoUtils.savePhotoToSDCard(bitmap);
					image_select_ok.setImageBitmap(null);
					image_select_ok.setTag(cameraFilepath);

					Bitmap camerabitmap = Bimp
							.revitionImageSize(cameraFilepath);
					image_select_ok.setImageBitmap(camerabitmap);
					image_del_iv.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					dialoger.showToastShort(this, "图片设置失败");
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A gallery pick from GetPicActivity shows up here as act_bool false with at least one
		// path in drr. Only the first path, drr.get(0), is used.
		if (!Bimp.act_bool && Bimp.drr.size() > 0) {
			try {
				// The gallery pick replaces any camera photo, so the camera path is dropped.
				cameraFilepath = null;
				image_select_ok.setImageBitmap(null);
				Bitmap bitmap = PhotoUtils.createBitmap(Bimp.drr.get(0),
						320, 320);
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

	@Override
	protected void onDestroy() {
		// Shared static state is reset on leaving, so a later screen starts without this screen's
		// photo.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.act_bool = true;
		image_select_ok.setImageBitmap(null);
		super.onDestroy();
	}

	/**
	 * Full-screen popup offering camera, gallery or cancel. Constructing it shows it at the bottom
	 * of the given parent.
	 */
	@SuppressWarnings("deprecation")
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.dialog_image_select_pop, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// PopupWindow needs a background before outside touches or the back key can dismiss
			// it, so an empty drawable is set alongside setOutsideTouchable.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraBtn = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button photoBtn = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// Each button starts its action and then dismisses the popup.
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			photoBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// drr and bmp are emptied before the picker opens, so onResume only sees paths
					// picked this time.
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Intent intent = new Intent(TopicPublishedActivity.this,
							GetPicActivity.class);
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

	/**
	 * Lets the anonymous NetTask callbacks reach the activity, where this would mean the task.
	 */
	private BaseActivity getActivity() {
		return this;
	}
}
