/*
 * Edits or creates a user profile (name, sex, birthday, height, weight, crowd, work intensity and
 * avatar) and registers it with the server. onCreate fills the form from the local UserDris row
 * that matches the userId extra and the stored groupId. Picker screens and the avatar menu return
 * through onActivityResult, which routes each result by dorpDown_select, by the camera request
 * code or by the shared Bimp gallery state. toSave checks the fields in order and uploads them
 * with the avatar file named in headerIv's tag. It then stores the returned record and a history
 * copy locally, fires "refreshNotice" and closes.
 */
package com.norvatec.nutrition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.Bimp;
import com.norvatec.nutrition.util.DateUtils;
import com.norvatec.nutrition.util.ImageUtils;
import com.norvatec.nutrition.util.PhotoUtils;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.CustomPopupMenu;

import java.io.File;
import java.util.Date;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.util.BeanUtil;
import net.norvatec.fw.util.ViewUtil;

public class RecordsActivity extends BaseActivity {
	/**
	 * Hint texts; initSpannable shrinks the parenthesised unit that starts at index 3.
	 */
	private static final String HEIGHT = "身高 (厘米)";
	private static final String WEIGHT = "体重 (公斤)";

	@Inject
	EventBus bus;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	@Inject
	NutritionPerference perference;

	@InjectView(click = "toBack", id = R.id.reForm_backIV)
	View record_back_btn;
	@InjectView(id = R.id.register_username_et)
	EditText usernameEt;
	@InjectView(click = "toSave", id = R.id.reForm_cmtIV)
	ImageView record_save_btn;
	@InjectView(click = "toDropDownSelect", id = R.id.register_birth_tv)
	TextView userBirthTv;
	@InjectView(click = "toDropDownSelect", id = R.id.register_people_tv)
	TextView workPropertyTv;
	@InjectView(id = R.id.weight_et)
	EditText weightTv;
	@InjectView(id = R.id.person_height_et)
	EditText heightTv;
	@InjectView(click = "toDropDownSelect", id = R.id.register_stress_tv)
	TextView workStressTv;

	@InjectExtra(name = "userId")
	String userId;

	// 头像
	@InjectView(id = R.id.user_profile_image)
	ImageView headerIv;

	/**
	 * Holds the id of the field whose picker was launched last; onActivityResult reads it to
	 * decide which field a result with code 10 fills.
	 */
	int dorpDown_select;

	// 人群 -- Key
	String peoples_key = "";
	/**
	 * Together with peoples_key, holds the crowd and pregnancy indices sent as "crowd" and
	 * "pregnancy"; both stay empty until they are loaded from the database or picked.
	 */
	String pregnancy_key = "";
	Bitmap photo;
	/**
	 * Path of the pending camera photo, set just before the camera starts; because it is static,
	 * all instances of this class share it.
	 */
	private static String head = "";

	SpannableString mSpannableH;
	SpannableString mSpannableW;

	CustomPopupMenu popupMenu;

	/**
	 * Request code for the camera; any other result that does not carry the picker code 10 falls
	 * through to the gallery branch.
	 */
	private static final int TAKE_PICTURE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_form);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		intialHeaderIv();
		initSpannable();
		// Edit mode applies only when a userId extra is present, and the form is filled from the
		// local row for that user and the current groupId; without one the form stays blank for a
		// new user.
		if (!StringUtils.isEmpty(userId)) {
			UserDris userDris = db.queryFrist(UserDris.class, ":userId = ? and :groupId = ? ", userId,
					perference.groupId);
			if (userDris != null) {
				usernameEt.setText(userDris.getUserName());
				userBirthTv.setText(userDris.getBirthday());
				heightTv.setText(String.valueOf(userDris.getHeight()));
				weightTv.setText(String.valueOf(userDris.getWeight()));
				ViewUtil.bindView(headerIv, API.ROOT+"/upload/"+userDris.getImagepath(),"avator");
				// Any sex value other than "男" counts as 0, the girl option.
				if (userDris.getSex().equals("男")) {
					whichSexChecked =  1;
				} else {
					whichSexChecked =  0 ;
				}
				setSexShow(whichSexChecked);
				if (!StringUtils.isEmpty(userDris.getIntensity())) {
					// Intensity is stored as an index into API.workings, so "2" shows
					// API.workings[2].
					workStressTv.setText(API.workings[Integer.parseInt(userDris.getIntensity())]);
				}
				if (!StringUtils.isEmpty(userDris.getCrow())) {
					peoples_key = userDris.getCrow();
					pregnancy_key = userDris.getPregnancy();

					// A crowd of "1" is labelled from API.pregnancy, indexed by the pregnancy
					// value; any other crowd is labelled from API.crow by its own index.
					if ("1".equals(userDris.getCrow())) {
						workPropertyTv.setText(API.pregnancy[Integer.parseInt(userDris.getPregnancy())]);
					} else {
						workPropertyTv.setText(API.crow[Integer.parseInt(userDris.getCrow())]);
					}
				}
				userId = userDris.getUserId();
			}
		}
	}

	private void initSpannable() {
		mSpannableH = new SpannableString(HEIGHT);
		// The 0.8 size covers index 3 to the end, which is the unit in parentheses; the NORMAL
		// style covers 3 to 4 for height and 3 to 7 for weight.
		mSpannableH.setSpan(new RelativeSizeSpan(0.8f), 3, HEIGHT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannableH.setSpan(new StyleSpan(Typeface.NORMAL), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannableW = new SpannableString(WEIGHT);
		mSpannableW.setSpan(new RelativeSizeSpan(0.8f), 3, WEIGHT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannableW.setSpan(new StyleSpan(Typeface.NORMAL), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		heightTv.setHint(mSpannableH);
		weightTv.setHint(mSpannableW);
	}

	/**
	 * 初始化头像
	 */
	private void intialHeaderIv() {
		headerIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar menu is built on the first tap and reused afterwards.
				if (popupMenu == null) {
					popMenuInit();
				}
				popupMenu.showPopupWindow(v, 0, 0);
			}
		});

	}

	/**
	 * 处理下拉选择及头像图片的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker screens answer with result code 10, and this test comes before the request-code
		// test, so it wins whichever request started the activity.
		if (10 == resultCode) {
			switch (dorpDown_select) {
			case R.id.register_birth_tv:
				String ymd = data.getExtras().getString("result");
				userBirthTv.setText(ymd);
				break;
			case R.id.register_people_tv:
				// A missing extra defaults to 0, and the label shown comes from the picker's
				// "content" string.
				String crow = String.valueOf(data.getIntExtra("crow", 0));
				String pregnancy = String.valueOf(data.getIntExtra("pregnancy", 0));
				String crow_sub = data.getStringExtra("content");
				peoples_key = crow;
				pregnancy_key = pregnancy;
				workPropertyTv.setText(crow_sub);
				break;
			case R.id.register_stress_tv:
				String working = data.getExtras().getString("result");
				workStressTv.setText(working);
				break;
			default:
				break;
			}
		} else if (requestCode == TAKE_PICTURE) {// 拍照获图
			if (resultCode == RESULT_OK) {
				if (!StringUtils.isEmpty(head)) {
					try {

						// Resets the shared gallery state and sets act_bool, so the gallery branch
						// below, which runs only while act_bool is false, ignores stale
						// selections.
						Bimp.bmp.clear();
						Bimp.drr.clear();
						Bimp.max = 0;
						Bimp.act_bool = true;

						// The captured file is decoded at 150 by 200 and saved as a new file; that
						// path replaces head and goes into headerIv's tag, which toSave uploads.
						Bitmap bitmap = PhotoUtils.createBitmap(head, 150, 200);
						String selectFilepath = PhotoUtils.savePhotoToSDCard(bitmap);
						head = selectFilepath;
						Drawable drawable = new BitmapDrawable(bitmap);
						headerIv.setTag(head);
						headerIv.setImageDrawable(drawable);
					} catch (Exception e) {
						dialoger.showToastShort(this, "图片设置失败");
					}
				}
			}
		} else {
			// Any other result, such as the gallery picker started with code 500, uses the first
			// path in Bimp.drr; nothing happens when the list is empty or act_bool is set.
			if (!Bimp.act_bool) {
				if (Bimp.drr.size() > 0) {
					try {
						head = null;
						headerIv.setImageBitmap(null);
						
						// The 320 by 320 copy is saved and its path goes into the tag for upload,
						// while the image shown comes from revitionImageSize on the original path.
						Bitmap bitmap = PhotoUtils.createBitmap(Bimp.drr.get(0), 320, 320);

						String selectFilepath = PhotoUtils.savePhotoToSDCard(bitmap);
						headerIv.setTag(selectFilepath);
						Bitmap camerabitmap = Bimp.revitionImageSize(Bimp.drr.get(0));
						headerIv.setImageBitmap(camerabitmap);
					} catch (Exception e) {
						dialoger.showToastShort(this, "图片设置失败");
					}
				}
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void toDropDownSelect(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.register_birth_tv:
			it.setClass(this, YMDSelectActivity.class);
			startActivityForResult(it, 100);
			break;
		case R.id.register_people_tv:
			// A boy (sex 1) gets no crowd picker; the general crowd, index 0, is set directly.
			if(whichSexChecked==1){
				peoples_key = "0";
				pregnancy_key = "0";
				workPropertyTv.setText(API.crow[0]);
			}else if (whichSexChecked == 0){
				it.setClass(this, CrowSelectActivity.class);
				startActivityForResult(it, 100);
			}
			break;
		case R.id.register_stress_tv:
			it.setClass(this, WorkingSelectActivity.class);
			startActivityForResult(it, 100);
			break;
		default:
			break;
		}
		// The id is recorded after the launch, but the result only arrives later, so
		// onActivityResult still sees this id.
		dorpDown_select = v.getId();
	}

	public void toSave(View v) {
		try {
			// Checking stops at the first failure, which shows a toast and focuses that field; a
			// 16-character name, for example, fails the 15-character limit.
			if (usernameEt.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请输入用户名");
				usernameEt.requestFocus();
			} else if (usernameEt.getText().toString().length() > 15) {
				dialoger.showToastShort(this, "用户名最大长度15个字符");
				usernameEt.requestFocus();
			} else if (userBirthTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请选择出生日期");
				userBirthTv.requestFocus();
			} else if (userBirthTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请选择出生日期");
				userBirthTv.requestFocus();
			} else if (heightTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请按厘米单位输入身高");
				heightTv.requestFocus();
			} else if (weightTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请按公斤单位输入体重");
				weightTv.requestFocus();
			} else if (workPropertyTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请选择人群");
				workPropertyTv.requestFocus();
			} else if (workStressTv.getText().toString().length() == 0) {
				dialoger.showToastShort(this, "请选择劳动强度");
				workStressTv.requestFocus();
			} else {
				DhNet net = new DhNet(API.URL_USERREGISTER);
				net.addParam("userId", userId);
				net.addParam("groupId", perference.groupId);
				net.addParam("latitude", perference.latitude);
				net.addParam("longitude", perference.longitude);
				net.addParam("name", usernameEt.getText());
				// Sex is sent as the visible text of the selected option, not as the 0/1 flag.
				String sex="";
				if (whichSexChecked == 0){
					sex = reForm_girlTV.getText().toString();
				}else if (whichSexChecked == 1){
					sex = reForm_boyTV.getText().toString();
				}
				net.addParam("sex", sex);
				net.addParam("birthday", userBirthTv.getText());
				net.addParam("height", heightTv.getText());
				net.addParam("weight", weightTv.getText());
				net.addParam("crowd", peoples_key);
				net.addParam("pregnancy", pregnancy_key);
				net.addParam("laodongliang", workStressTv.getText());
				// uploadAvator stays null unless a photo was picked or taken in this session,
				// because onCreate shows the stored avatar without setting the tag.
				File uploadAvator = null;
				if (headerIv.getTag() != null) {
					uploadAvator = new File(headerIv.getTag().toString());
				}
				net.upload("fileName", uploadAvator, new NetTask(this) {
					@Override
					public void onErray(Response response) {
						super.onErray(response);
						dialoger.showToastShort(getActivity(), "网络访问错误！");
					}

					@Override
					public void doInBackground(Response response) {
						super.doInBackground(response);
						try {
							UserDris vo = response.modelFromData(UserDris.class);
							// The save time becomes createtime, which, together with userId and
							// groupId, selects the history row below.
							vo.setCreatetime(DateUtils.formatDate(new Date()));
							// An empty userId means a new user: the record and a history copy are
							// inserted, and userId takes the server's id, so a later save on this
							// screen updates instead.
							if (StringUtils.isEmpty(userId)) {
								db.save(vo);

								UserDrisHistory history = new UserDrisHistory();
								BeanUtil.copyBean(vo, history);
								db.save(history);

								userId = vo.getUserId();
								response.addBundle("user", vo);
							} else {
								db.update(vo, ":userId = ? and :groupId = ? ", userId, perference.groupId);

								// An existing user is updated in place; the history row with the
								// same createtime is overwritten if it exists and added otherwise,
								// so each createtime keeps one history entry per user and group.
								UserDrisHistory userHistory = db.queryFrist(UserDrisHistory.class,
										":userId = ? and :groupId = ? and :createtime = ?", vo.userId, perference.groupId,
										vo.createtime);
								if (userHistory == null) {
									UserDrisHistory history = new UserDrisHistory();
									BeanUtil.copyBean(vo, history);

									db.save(history);

								} else {
									BeanUtil.copyBean(vo, userHistory);

									db.update(userHistory, ":userId = ? and :groupId = ? and :createtime = ?", vo.userId,
											perference.groupId, vo.createtime);
								}

								userId = vo.getUserId();
								response.addBundle("user", vo);
							}
							// Only this transfer reaches doInUI as a success; after an exception
							// above the screen stays open and tells the user.
							transfer(response, 100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void doInUI(Response response, Integer transfer) {
						if (transfer == 100) {
							// Listeners of "refreshNotice" receive 3 before the screen closes.
							bus.fireEvent("refreshNotice", 3);
							Toast.makeText(getActivity(), "注册成功！", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							dialoger.showToastShort(getActivity(), "网络访问错误！");
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the activity for use as a context inside the anonymous listeners and the NetTask.
	 */
	public BaseActivity getActivity() {
		return this;
	}

	@SuppressLint("InflateParams")
	private void popMenuInit() {
		View conentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_menu_avator_select, null);

		popupMenu = new CustomPopupMenu(getActivity(), 0.6f);
		popupMenu.init(getActivity(), conentView);

		LinearLayout fromPhoto = (LinearLayout) conentView.findViewById(R.id.fromPhoto);
		LinearLayout fromCamera = (LinearLayout) conentView.findViewById(R.id.fromCamera);

		fromPhoto.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordsActivity.this, GetPicActivity.class);
				startActivityForResult(intent, 500);
				popupMenu.dismiss();
			}
		});

		fromCamera.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera writes to a new timestamped jpg under ImageUtils.getCamerPath(), and
				// head keeps that path for the TAKE_PICTURE result.
				head = ImageUtils.getCamerPath() + String.valueOf(System.currentTimeMillis()) + ".jpg";
				File file = new File(head);
				Uri imageUri = Uri.fromFile(file);

				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
				popupMenu.dismiss();
			}
		});
	}

	public void toPersonNutrtion(View v) {
		// Needs a user id, which exists after onCreate loads a user or after a successful save.
		if (StringUtils.isEmpty(userId)) {
			dialoger.showToastShort(getActivity(), "亲！先申请用户吧！");
		} else {
			Intent it = new Intent();
			it.setClass(this, NutritionDemandActivity.class);
			it.putExtra("userId", userId);
			startActivity(it);
		}
	}

	public void toBack(View v) {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@InjectView(id = R.id.reForm_girlTV, click = "changeSex")
	TextView reForm_girlTV;

	@InjectView(id = R.id.reForm_boyTV, click = "changeSex")
	TextView reForm_boyTV;

	/**
	 * 1 selects boy and 0 selects girl; a new form starts with boy.
	 */
	private int whichSexChecked= 1;
	
	/**
	 * The selected option turns green with white text and the other grey with black; any flag
	 * other than 0 or 1 leaves the colours unchanged.
	 */
	private void setSexShow(int flag){
		if(flag ==0){
			reForm_boyTV.setBackgroundColor(getResources().getColor(R.color.grey));
			reForm_boyTV.setTextColor(Color.BLACK);
			reForm_girlTV.setBackgroundColor(getResources().getColor(R.color.android_green));
			reForm_girlTV.setTextColor(Color.WHITE);
		}
		else if(flag==1){
			reForm_boyTV.setBackgroundColor(getResources().getColor(R.color.android_green));
			reForm_boyTV.setTextColor(Color.WHITE);
			reForm_girlTV.setBackgroundColor(getResources().getColor(R.color.grey));
			reForm_girlTV.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Bound to both sex labels; choosing girl keeps the current crowd.
	 */
	public void changeSex(View view) {
		switch (view.getId()) {
		case R.id.reForm_boyTV:
			whichSexChecked = 1;
			// A boy has only the general crowd, so a crowd picked before is replaced by it.
			if (!StringUtils.isEmpty(peoples_key)) {
				peoples_key = "0";
				pregnancy_key = "0";
				workPropertyTv.setText(API.crow[0]);
			}
			break;
		case R.id.reForm_girlTV:
			whichSexChecked = 0 ;
			break;
		default:
			break;
		}
		setSexShow(whichSexChecked);
	}
}
