/*
 * Runs the user-center screen. It inflates one layout, binds the annotated views and their click
 * handlers into it, and fills in the version text, the check-in state and the group name and
 * avatar. The avatar path goes from a popup menu to the gallery picker or the camera, then through
 * a system crop activity, then on to saving and uploading the cropped bitmap; onActivityResult
 * routes each step by request code. The other handlers open activities, share a web page through
 * IWXAPI, ask the server for a newer version, check in, and clear the image and database caches.
 * Preference values (groupId, provider, version, checkInDate) feed the requests and decide the
 * check-in state.
 */
package com.norvatec.nutrition.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.AboutActivity;
import com.norvatec.nutrition.activity.CollectionActivity;
import com.norvatec.nutrition.activity.CustomizeTemplateActivity;
import com.norvatec.nutrition.activity.DownloadAppActivity;
import com.norvatec.nutrition.activity.FeedbackActivity;
import com.norvatec.nutrition.activity.FoodBasketActivity;
import com.norvatec.nutrition.activity.GroupNameEditActivity;
import com.norvatec.nutrition.activity.MembershipActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.DateUtils;
import com.norvatec.nutrition.util.FileUtils;
import com.norvatec.nutrition.util.PhotoUtils;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.util.UpdateManager;
import com.norvatec.nutrition.view.CustomPopupMenu;
import com.norvatec.nutrition.vo.VersionUpdate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.UUID;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

public class MyCenterFragment extends Fragment {
	@InjectView(click = "toAbout", inView = "fragmentView", id = R.id.system_settings_aboutus_rl)
	private View about_rl;
	@InjectView(inView = "fragmentView", id = R.id.cache_size_tv)
	private TextView cache_size_tv;
	@InjectView(click = "toVersionUpdate", inView = "fragmentView", id = R.id.versionupdate_rl)
	private View versionupdate_rl;
	@InjectView(click = "toShare", inView = "fragmentView", id = R.id.share_rl)
	private View share;
	@InjectView(click = "toClearCache", inView = "fragmentView", id = R.id.clear_cache_rl)
	private View clear_cache_ll;
	@InjectView(inView = "fragmentView", id = R.id.user_group_name_tv, click = "toGroupNameEdit")
	private TextView user_group_name_tv;
	@InjectView(inView = "fragmentView", id = R.id.user_group_avator_iv, click = "toSelectAvator")
	private ImageView user_group_avator_iv;
	@InjectView(inView = "fragmentView", id = R.id.version_desc_tv)
	private TextView version_tv;
	@InjectView(inView = "fragmentView", id = R.id.add_special_iv, click = "toCheckIn")
	private TextView add_special_iv;
	@InjectView(inView = "fragmentView", id = R.id.member_ship_rl, click = "toSelect")
	private View member_ship_rl;
	@InjectView(inView = "fragmentView", id = R.id.custom_template_rl, click = "toSelect")
	private View custom_template_rl;
	@InjectView(inView = "fragmentView", id = R.id.collection_rl, click = "toSelect")
	private View collection_rl;
	@InjectView(inView = "fragmentView", id = R.id.foodbasket_rl, click = "toSelect")
	private View foodbasket_rl;
	@InjectView(inView = "fragmentView", id = R.id.feedback_rl, click = "toSelect")
	private View feedback_rl;
	@InjectView(inView = "fragmentView", id = R.id.download_rl, click = "toSelect")
	private View download_rl;
	@InjectView(inView = "fragmentView", id = R.id.includeLayoutNothingTitleTv)
	private TextView titlebarTitleTv;

	/**
	 * Supplies groupId, provider, version and checkInDate, and a successful check-in writes
	 * checkInDate back through commit.
	 */
	@Inject
	NutritionPerference perference;
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	/**
	 * Used only by toVersionUpdate, to show the download notice when the server reports a higher
	 * version.
	 */
	UpdateManager mUpdateManager = new UpdateManager();

	View fragmentView;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentView = inflater.inflate(R.layout.fragment_my_center, container, false);
		// Inflate before injecting. Every @InjectView here names "fragmentView" as its inView, so
		// views are looked up inside this field, and it must already hold the layout.
		InjectUtil.inject(this);
		// The same numeric version is compared with the server's value in toVersionUpdate; here it
		// is only displayed.
		version_tv.setText("当前版本V" + perference.version);

		// toCheckIn stores the current date string after a successful check-in. A match here means
		// today's check-in is done, so the button starts disabled.
		if (DateUtils.getCurentDate().equals(perference.checkInDate)) {
			add_special_iv.setText("今日签到完成");
			add_special_iv.setEnabled(false);
		} else {
			add_special_iv.setText("签到");
			add_special_iv.setEnabled(true);
		}

		// The request is asynchronous, so the name and avatar views show their layout defaults
		// until doInUI binds the response.
		getGroupInfo();
		return fragmentView;
	}

	/**
	 * Loads the group's name and avatar file name for perference.groupId. A network error shows
	 * the server message as a toast.
	 */
	public void getGroupInfo() {
		try {
			DhNet net = new DhNet(API.URL_GET_USER_BLOG_INFO);
			net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
			net.addParam("groupId", perference.groupId);
			net.doGet(new NetTask(getActivity()) {
				@Override
				public void onErray(Response response) {
					super.onErray(response);
					dialoger.showToastShort(getActivity(), response.msg);
				}

				@Override
				public void doInBackground(Response response) {
					super.doInBackground(response);
					// Tags the response with 100. doInUI acts only on that tag, which keeps the
					// JSON parsing and view binding on the UI side.
					transfer(response, 100);
				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					if (transfer == 100) {
						JSONObject joo = response.jSONFrom("data");
						// An empty image name leaves the current avatar in place. Otherwise the
						// URL is API.ROOT + "/upload/" + the name. The group name is bound in
						// either case.
						if (!StringUtils.isEmpty(JSONUtil.getString(joo, "fimalyimage"))) {
							ViewUtil.bindView(user_group_avator_iv, API.ROOT + "/upload/" + JSONUtil.getString(joo, "fimalyimage"));
						}
						ViewUtil.bindView(user_group_name_tv, JSONUtil.getString(joo, "fimalyname"));
					}
				}

			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/* 以下为头像处理 */

	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE_IMAGEFOLDER = 2;
	private static final int RESIZE_REQUEST_CODE_CAMERA = 3;
	protected static final int TAKE_BIG_PICTURE = 4;
	/**
	 * Fixed once per class load, so the camera's output file and the later crop of that same file
	 * resolve to one path through getImageUri.
	 */
	private static final String HEADER_NAME = UUID.randomUUID() + "header.jpg";
	CustomPopupMenu popupMenu;
	/**
	 * Holds the most recent cropped bitmap taken from the crop result extras.
	 */
	Bitmap photo;

	@SuppressLint("InflateParams")
	private void popMenuInit() {
		View conentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_menu_avator_select, null);
		popupMenu = new CustomPopupMenu(getActivity(), 0.6f);
		popupMenu.init(getActivity(), conentView);
		LinearLayout fromPhoto = (LinearLayout) conentView.findViewById(R.id.fromPhoto);
		LinearLayout fromCamera = (LinearLayout) conentView.findViewById(R.id.fromCamera);

		fromPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				try {
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				popupMenu.dismiss();
			}
		});

		fromCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size photo into the header file instead of returning
				// a thumbnail, which is why the TAKE_BIG_PICTURE branch expects null data.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
				cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				startActivityForResult(cameraIntent, TAKE_BIG_PICTURE);
				popupMenu.dismiss();
			}
		});
	}

	/**
	 * Builds the popup on first use only and reuses it on later taps.
	 */
	public void toSelectAvator(View view) {
		if (popupMenu == null) {
			popMenuInit();
		}
		popupMenu.showPopupWindow(view, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery chain: IMAGE_REQUEST_CODE, then resizeImage, then
		// RESIZE_REQUEST_CODE_IMAGEFOLDER, then showResizeImage. Camera chain: TAKE_BIG_PICTURE,
		// then cropImageUri, then RESIZE_REQUEST_CODE_CAMERA, then showResizeImage.
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (null != data && null != data.getData()) {
				resizeImage(data.getData());
			}
			break;
		case CAMERA_REQUEST_CODE:
			cropImageUri(getImageUri());
			break;
		// With EXTRA_OUTPUT set, a taken photo with a null data intent leads to cropping the file the
		// camera was told to write. A cancelled camera, or a result carrying data, returns here
		// without reaching super.onActivityResult.
		case TAKE_BIG_PICTURE:
			if (resultCode == Activity.RESULT_OK && data == null) {
				cropImageUri(getImageUri());
				break;
			}
			return;
		case RESIZE_REQUEST_CODE_IMAGEFOLDER:
			if (null != data) {
				showResizeImage(data);
			}
			break;
		case RESIZE_REQUEST_CODE_CAMERA:
			if (null != data) {
				showResizeImage(data);
			}
			break;
		// 60 is the request code that toGroupNameEdit uses. The edited name comes back in the
		// "result" extra and replaces the displayed name.
		case 60:
			if (null != data) {
				user_group_name_tv.setText(data.getStringExtra("result"));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a 1:1 crop at 100x100 with return-data true, so the bitmap
	 * comes back in the result extras under "data" for showResizeImage.
	 */
	public void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);

		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE_IMAGEFOLDER);
	}

	/**
	 * Shows the cropped bitmap at once, then saves it to the SD card and uploads the saved file
	 * only if that path exists.
	 */
	private void showResizeImage(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			user_group_avator_iv.setImageDrawable(drawable);
			String fileName = PhotoUtils.savePhotoToSDCard(photo);
			File uploadFile = new File(fileName);
			if (uploadFile.exists()) {
				uploadFile(uploadFile);
			}
		}
	}

	private Uri getImageUri() {
		return Uri.fromFile(new File(PhotoUtils.IMAGE_PATH, HEADER_NAME));
	}

	/**
	 * Crops the camera file at 1:1 and 150x150. It writes the JPEG back over the same URI and also
	 * returns the bitmap as "data", which showResizeImage reads.
	 */
	private void cropImageUri(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE_CAMERA);
	}

	/**
	 * Posts the file as the "fileName" part together with groupId. The upload can report while
	 * still in progress.
	 */
	public void uploadFile(File file) {
		DhNet net = new DhNet(API.URL_USERAVATORUPLOAD);
		net.addParam("groupId", perference.groupId);
		net.upload("fileName", file, new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					Boolean uploading = (Boolean) response.getBundle("uploading");
					// A false "uploading" flag marks the finished upload. Only then are the files
					// under PhotoUtils.IMAGE_PATH deleted and the server message shown.
					if (!uploading) {
						FileUtils.delAllFile(PhotoUtils.IMAGE_PATH);
						dialoger.showToastShort(getActivity2(), response.msg);
					}
				}
			}
		});
	}

	/* 以上为头像处理 */
	public void toGroupNameEdit(View view) {
		Intent it = new Intent();
		it.setClass(getActivity(), GroupNameEditActivity.class);
		it.putExtra("groupName", user_group_name_tv.getText());
		// The current name goes along as "groupName", and the result is read back in the case 60
		// branch of onActivityResult.
		startActivityForResult(it, 60);
	}

	public void toSelect(View view) {
		Intent it = new Intent();
		// Six rows share this handler, and the clicked view's id picks which activity to open.
		switch (view.getId()) {
		case R.id.foodbasket_rl:
			it.setClass(getActivity(), FoodBasketActivity.class);
			break;
		case R.id.member_ship_rl:
			it.setClass(getActivity(), MembershipActivity.class);
			break;
		case R.id.custom_template_rl:
			it.setClass(getActivity(), CustomizeTemplateActivity.class);
			break;
		case R.id.collection_rl:
			it.setClass(getActivity(), CollectionActivity.class);
			break;
		case R.id.feedback_rl:
			it.setClass(getActivity(), FeedbackActivity.class);
			break;
		case R.id.download_rl:
			it.setClass(getActivity(), DownloadAppActivity.class);
			break;
		}
		startActivity(it);
	}

	public void toAbout(View view) {
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		startActivity(intent);
	}

	public void toShare(View view) {
		try {
			// Registers with API.WEIXINAPPID, then sends a web-page message that links to
			// API.WEIXINSHAREHTML, using the timeline scene set below. Failures are only printed.
			IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), API.WEIXINAPPID);
			api.registerApp(API.WEIXINAPPID);
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			// 填写网页的url
			webpage.webpageUrl = API.WEIXINSHAREHTML;
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "分享给大家一个智能营养配餐的APP，快来试试吧";
			msg.description = "分享给大家一个智能营养配餐的APP，快来试试吧";
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送到微信朋友圈
			api.sendReq(req);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * For example, "webpage" gives "webpage" followed by the current millisecond count. A null
	 * type gives the count alone.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Sends the provider to the version endpoint. In the background it tags the response 100 if a
	 * newer version exists and 200 otherwise, and doInUI turns those tags into the update dialog
	 * or the "already latest" toast.
	 */
	public void toVersionUpdate(View view) {
		try {
			DhNet net = new DhNet(API.URL_VERSIONUPDATE);
			net.addParam("provider", perference.provider);
			net.doGet(new NetTask(getActivity()) {
				@Override
				public void onErray(Response response) {
					super.onErray(response);
					dialoger.showToastShort(getActivity(), "网络访问错误！");
				}

				@Override
				public void doInBackground(Response response) {
					super.doInBackground(response);
					VersionUpdate vo = response.modelFromData(VersionUpdate.class);
					if (vo != null) {
						// With a local version of 3 and a server version of 4, the VersionUpdate
						// is stored under "versionvo" and tagged 100. An equal or lower server
						// version, or an unparsed one, gets 200.
						if (perference.version < vo.getVersion()) {
							response.addBundle("versionvo", vo);
							transfer(response, 100);
						} else {
							transfer(response, 200);
						}
					} else {
						transfer(response, 200);
					}
				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					if (transfer == 100) {
						VersionUpdate vo = (VersionUpdate) response.getBundle("versionvo");
						mUpdateManager.showNoticeDialog(getActivity(), API.ROOT + vo.getApklocation(), vo.getDescription());
					} else if (transfer == 200) {
						dialoger.showToastShort(getActivity(), "亲！已经是最新版本了");
					}
				}

			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Asks the server to record today's check-in for the group. Only a successful response gets
	 * tag 100.
	 */
	public void toCheckIn(View view) {
		try {
			DhNet net = new DhNet(API.URL_USERCHECKIN);
			net.addParam("groupId", perference.groupId);
			net.doGet(new NetTask(getActivity2()) {
				@Override
				public void onErray(Response response) {
					super.onErray(response);
					dialoger.showToastShort(getActivity(), "网络访问错误！");
				}

				@Override
				public void doInBackground(Response response) {
					super.doInBackground(response);
					String coin = JSONUtil.getString(response.jSON(), "data");
					response.addBundle("coin", coin);
					// A refused check-in, such as a second one the same day, keeps code 0.
					if (response.isSuccess()) {
						transfer(response, 100);
					}
				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					if (transfer == 100) {
						// Stores today's date and commits it, so onCreateView disables the button
						// again on any later visit the same day.
						perference.checkInDate = DateUtils.getCurentDate();
						dialoger.showToastShort(getActivity(), "谢谢！您的金币增加1个");
						perference.commit();
						add_special_iv.setText("今日已经签到");
						add_special_iv.setEnabled(false);
					} else {
						dialoger.showToastShort(getActivity(), response.msg);
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the ImageLoader memory and disc caches and empties the cache table in the injected
	 * database. It then re-measures the cache directory so the label updates.
	 */
	public void toClearCache(View view) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		db.getDb().execSQL("delete from cache");
		setCacheSize();
		dialoger.showToastShort(getActivity(), "缓存清除完成");
	}

	private void setCacheSize() {
		// Measures the nutrition/cache directory under external storage and shows the size
		// formatted by FileUtils.
		long totalCacheSize = FileUtils.getDirSize(new File(Environment.getExternalStorageDirectory() + "/nutrition/cache"));

		cache_size_tv.setText(FileUtils.formatFileSize(totalCacheSize));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume, so the label reflects changes made while the fragment was
		// hidden.
		setCacheSize();
	}

	/**
	 * NetTask in toCheckIn takes the host as a FragmentActivity, and the upload toast receives
	 * this same cast.
	 */
	private FragmentActivity getActivity2() {
		return (FragmentActivity) getActivity();
	}
}
